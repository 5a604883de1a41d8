package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.dialogs.PublishSetupDialog;
import com.velvalix.publisher.selection.PageSelection;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TempFile;
import com.velvalix.shared.ui2.Layout;

import java.io.BufferedReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Custom feature pages: on the Publish Setup dialog's Features Frame tab a local HTML site
 * is loaded (its report also goes to load_results.txt), and saving stores its pages and images on
 * the server (225, 223, 224), from where a fresh page selection reads them back (218, 214, 216).
 * The tab exists only outside applet mode, which the applet always sets, so the test runs the
 * dialog as a standalone run would.
 */
class FeaturePagesTest {
   static Field debug;
   static boolean hadResults = Files.exists(Paths.get("load_results.txt"));

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
      debug = Application.class.getDeclaredField("debugMode");
      debug.setAccessible(true);
      debug.setBoolean(null, false);
   }

   @AfterAll
   static void restore() throws Exception {
      debug.setBoolean(null, true);
      if (!hadResults) {
         Files.deleteIfExists(Paths.get("load_results.txt"));
      }
   }

   private static String text(String key) {
      return Messages.getMessages().getString(key);
   }

   @Test
   void aLoadedSiteIsSavedToTheServerAndReadBack() throws Exception {
      Path site = Files.createTempDirectory("site");
      Files.writeString(site.resolve("index.html"),
            "<html><head><title>Home</title></head><body><a href=\"more.html\">more</a><img src=\"logo.gif\"></body></html>");
      Files.writeString(site.resolve("more.html"), "<html><head><title>More</title></head><body>Wind</body></html>");
      Files.write(site.resolve("logo.gif"), Files.readAllBytes(Paths.get("src/main/resources/com/velvalix/shared/resources/db_export.gif")));

      clickLater(awaitMenuItem(text("Publish_Setup...")));
      PublishSetupDialog dialog = window(PublishSetupDialog.class, d -> true);
      JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class, x -> true);
      SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(text("Features_Frame"))));
      click(button(dialog.getContentPane(), text("Custom")));
      clickLater(button(dialog.getContentPane(), text("Load...")));
      chooseFile(site.resolve("index.html").toFile());
      JDialog report = window(JDialog.class, d -> text("Load_Status").equals(d.getTitle()));
      awaitEnabled(button(report.getContentPane(), text("Close")));
      click(button(report.getContentPane(), text("Close")));
      assertTrue(Files.readString(Paths.get("load_results.txt")).contains("index.html"));

      // Preview… shows the main page in the preview viewer.
      clickLater(button(dialog.getContentPane(), text("Preview...")));
      JDialog preview = window(JDialog.class, d -> text("Contents_Preview").equals(d.getTitle()));
      Layout page = find(preview.getContentPane(), Layout.class, x -> true);
      for (int i = 0; i < 200 && page.search(0, "more", false, false) == -1; i++) {
         Thread.sleep(50);
      }
      assertTrue(page.search(0, "more", false, false) >= 0);
      SwingUtilities.invokeAndWait(() -> preview.setVisible(false));

      // Export… writes the pages and images to a chosen directory.
      Path copy = Files.createTempDirectory("copy");
      clickLater(button(dialog.getContentPane(), text("Export...")));
      JDialog saveTo = window(JDialog.class, d -> text("Save_To").equals(d.getTitle()));
      JFileChooser chooser = find(saveTo.getContentPane(), JFileChooser.class, x -> true);
      SwingUtilities.invokeAndWait(() -> {
         chooser.setSelectedFile(copy.toFile());
         chooser.approveSelection();
      });
      for (int i = 0; i < 200 && !Files.exists(copy.resolve("logo.gif")); i++) {
         Thread.sleep(50);
      }
      assertEquals(Files.readString(site.resolve("more.html")), Files.readString(copy.resolve("more.html")));
      assertArrayEquals(Files.readAllBytes(site.resolve("logo.gif")), Files.readAllBytes(copy.resolve("logo.gif")));

      click(button(dialog.getContentPane(), text("OK")));
      AppletFixture.awaitQueue();

      // Another client's view of the map: the page list (218 -> 219), then pages and images.
      PageSelection fresh = new PageSelection(MainFrame.getProject());
      fresh.syncPages();
      assertEquals("index.html", fresh.getPageNames()[0]);
      assertEquals(2, fresh.getPageNames().length);
      assertTrue(fresh.getTerms(new String[] { "more.html" })[0] != null);
      assertTrue(fresh.getTermSet().hasImage("logo.gif"));

      // Without a usable temp directory a page read back keeps its text in memory.
      Field tempDir = TempFile.class.getDeclaredField("tempDir");
      tempDir.setAccessible(true);
      Object dir = tempDir.get(null);
      tempDir.set(null, site.resolve("more.html").toFile());
      PageSelection noTemp = new PageSelection(MainFrame.getProject());
      try {
         noTemp.syncPages();
      } finally {
         tempDir.set(null, dir);
      }
      try (Reader more = noTemp.getTerms(new String[] { "more.html" })[0].getReader()) {
         assertTrue(new BufferedReader(more).readLine().contains("Wind"));
      }
   }
}
