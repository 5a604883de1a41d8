package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.await;

import com.velvalix.shared.framework.MainFrame;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page shows a status text in the applet's window and brings it to the front. */
class AppletPageCallsTest {
   private static PublisherApplet applet;

   @BeforeAll
   static void start() throws Exception {
      applet = AppletFixture.start();
   }

   /** It stays until the next status: unlike the map's own messages, no 10 s timer clears it. */
   @Test
   void statusTextFromThePageShowsInTheStatusLine() throws Exception {
      applet.setStatusMessage("Saved 3 documents to the project");
      await("status", () -> status("Saved 3 documents to the project") != null);
   }

   @Test
   void activateBringsTheMapWindowToTheFront() throws Exception {
      // The web page's window covers the map window.
      JFrame page = new JFrame("Web page");
      Rectangle map = MainFrame.getInstance().getBounds();
      Point centre = new Point(map.x + map.width / 2, map.y + map.height / 2);
      SwingUtilities.invokeAndWait(() -> {
         page.getContentPane().setBackground(Color.MAGENTA);
         page.setBounds(map);
         page.setVisible(true);
         page.toFront();
      });
      Robot robot = new Robot();
      await("page in front", () -> Color.MAGENTA.equals(robot.getPixelColor(centre.x, centre.y)));

      applet.activate();
      await("map window in front", () -> !Color.MAGENTA.equals(robot.getPixelColor(centre.x, centre.y)));
      SwingUtilities.invokeAndWait(page::dispose);
   }

   private static JLabel status(String text) {
      return AppletUi.find(MainFrame.getInstance().getContentPane(), JLabel.class, l -> text.equals(l.getText()));
   }
}
