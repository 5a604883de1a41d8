package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Closing the map and destroying the applet as the page calls them: closeMap, then destroy when the page is left. They end the
 * applet, so they run last and in this order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppletCloseTest {
   private static PublisherApplet applet;

   @BeforeAll
   static void start() throws Exception {
      applet = AppletFixture.start();
   }

   @Test
   @Order(1)
   void closeMapEmptiesTheWindowAndDisablesWhatNeedsTheMap() throws Exception {
      applet.closeMap();
      AppletUi.flushEvents();
      assertNull(MainFrame.getProject().getMapInfo());
      assertEquals("ThemePublisher", MainFrame.getInstance().getTitle());
      assertFalse(AppletUi.menuItem(com.velvalix.shared.Messages.getMessages().getString("Print_Map...")).isEnabled());
      assertFalse(AppletUi.menuItem(Messages.getMessages().getString("Publish...")).isEnabled());
   }

   @Test
   @Order(2)
   void destroySendsTheUserSettingsToTheWebApplication() throws Exception {
      assertEquals("", prefs());
      MainFrame window = MainFrame.getInstance();
      applet.destroy();
      assertFalse(window.isDisplayable());
      assertFalse(Application.isDestroying());
      // The page's load_prefs_method now returns what the applet uploaded.
      assertTrue(prefs().contains("SystemPreferences.FRAMEWORK_POSITION="), prefs());
   }

   private static String prefs() throws Exception {
      URL load = new URL("http://127.0.0.1:" + AppletFixture.server.getPort() + "/app/prefs/load");
      try (InputStream in = load.openStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }
}
