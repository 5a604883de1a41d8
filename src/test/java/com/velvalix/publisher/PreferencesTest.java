package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.Application;
import com.velvalix.shared.settings.OptionsDialog;
import com.velvalix.shared.settings.SettingsStore;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Preferences: Tools > Options changes a setting, which the applet keeps and, when the page
 * destroys it, uploads to the web application, where the next start loads it from.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreferencesTest {
   /** On a fresh start every page shows the settings in force, so OK without a change changes nothing. */
   @Test
   @Order(1)
   void okWithNoChangeOnAFreshStartKeepsTheSettings() throws Exception {
      AppletFixture.start();
      SettingsStore store = Application.getPreferenceData();
      HashMap before = new HashMap(store.getSettings());
      SwingUtilities.invokeLater(() -> AppletUi.menuItem("Options").doClick());
      OptionsDialog dialog = AppletUi.window(OptionsDialog.class, w -> true);
      assertNull(AppletUi.find(dialog, JComponent.class, c -> c.getClientProperty("NAME") != null
            && store.getSetting((String) c.getClientProperty("NAME")) == null), "a field not filled from the settings");
      AppletUi.click(AppletUi.button(dialog, "OK"));
      AppletFixture.awaitQueue();
      assertEquals(before, new HashMap(store.getSettings()));
   }

   @Test
   void anOptionChangedInTheDialogIsUploadedOnDestroy() throws Exception {
      AppletFixture.start();
      SettingsStore store = Application.getPreferenceData();
      SwingUtilities.invokeLater(() -> AppletUi.menuItem("Options").doClick());
      OptionsDialog dialog = AppletUi.window(OptionsDialog.class, w -> true);
      JCheckBox box = AppletUi.find(dialog, JCheckBox.class, b -> b.getClientProperty("NAME") != null
            && store.getSetting((String) b.getClientProperty("NAME")) != null);
      String key = (String) box.getClientProperty("NAME");
      String before = store.getSetting(key);
      AppletUi.onEdt(() -> {
         box.doClick();
         AppletUi.find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick();
         return null;
      });
      AppletUi.await("!before.equalsIgnoreCase(store.getSetting(key))", () -> !before.equalsIgnoreCase(store.getSetting(key)));
      AppletFixture.awaitQueue();
      String after = store.getSetting(key);
      assertEquals(!Boolean.parseBoolean(before), Boolean.parseBoolean(after));

      AppletFixture.applet.destroy();
      URL load = new URL("http://127.0.0.1:" + AppletFixture.server.getPort() + "/app/prefs/load?");
      String saved;
      try (InputStream in = load.openStream()) {
         saved = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      assertTrue(saved.contains(key + "=" + URLEncoder.encode(after, "UTF-8")), saved);
   }
}
