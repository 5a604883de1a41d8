package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.PrintSnapshotCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Print Map… reaches the print dialog (there is no printer here, so it ends
 * as cancelled), and File > Take Snapshot… saves the map as a GIF or JPEG file.
 */
class SnapshotPrintTest {
   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
   }

   /** Answers the print dialog, or the JDK's "no print service" notice, by closing it. */
   private static void dismissPrintDialog() throws Exception {
      JDialog dialog = window(JDialog.class, d -> true);
      AbstractButton cancel = find(dialog.getContentPane(), AbstractButton.class, b -> "Cancel".equals(b.getText()));
      click(cancel != null ? cancel : button(dialog.getContentPane(), "OK"));
   }

   @Test
   void printMapEndsCancelledWithoutAPrinter() throws Exception {
      clickLater(awaitMenuItem(Messages.getMessages().getString("Print_Map...")));
      dismissPrintDialog();
      awaitStatus(Messages.getMessages().getString("Print_cancelled."));

      // Without print_feature the page's File > Print… runs the same through the command queue.
      MainFrame.runCommand(new PrintSnapshotCommand());
      dismissPrintDialog();
      awaitStatus(Messages.getMessages().getString("Print_cancelled."));
      AppletFixture.awaitQueue();
   }

   /** Takes a snapshot in this format into this file. */
   private static void takeSnapshot(String format, File file) throws Exception {
      clickLater(awaitMenuItem(Messages.getMessages().getString("Take_Snapshot...")));
      JDialog question = window(JDialog.class, d -> true);
      SwingUtilities.invokeAndWait(() -> find(question.getContentPane(), JComboBox.class, x -> true).setSelectedItem(format));
      click(button(question.getContentPane(), "OK"));
      chooseFile(file);
   }

   private static File snapshot(String format, String name) throws Exception {
      File file = Files.createTempDirectory("snapshot").resolve(name).toFile();
      takeSnapshot(format, file);
      awaitStatus(MessageFormat.format(Messages.getMessages().getString("Snapshot_saved_to_file"), name));
      return file;
   }

   @Test
   void snapshotSavesTheMapAsGifOrJpeg() throws Exception {
      int width = MainFrame.getCanvas().getWidth();
      int height = MainFrame.getCanvas().getHeight();
      File gif = snapshot("Compuserve GIF", "map.gif");
      assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "ISO-8859-1"));
      BufferedImage image = ImageIO.read(gif);
      assertEquals(width, image.getWidth());
      assertEquals(height, image.getHeight());

      File jpeg = snapshot("JPEG", "map.jpg");
      byte[] bytes = Files.readAllBytes(jpeg.toPath());
      assertEquals(0xFF, bytes[0] & 0xFF);
      assertEquals(0xD8, bytes[1] & 0xFF);
      assertEquals(width, ImageIO.read(jpeg).getWidth());
   }

   @Test
   void aSnapshotIntoAMissingDirectoryIsRefused() throws Exception {
      File dir = Files.createTempDirectory("snapshot").resolve("missing").toFile();
      takeSnapshot("JPEG", new File(dir, "map.jpg"));
      JDialog warning = window(JDialog.class, d -> true);
      JOptionPane pane = find(warning.getContentPane(), JOptionPane.class, x -> true);
      assertEquals(MessageFormat.format(Messages.getMessages().getString("The_directory_does_not_exist"), dir.getPath()), pane.getMessage());
      click(button(warning.getContentPane(), "OK"));
      assertFalse(dir.exists());
   }
}
