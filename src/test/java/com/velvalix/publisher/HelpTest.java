package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Help > View Help Document opens the page's help page in its help frame. */
class HelpTest {
   @Test
   void theHelpItemShowsTheHelpPage() throws Exception {
      AppletFixture.start();
      AppletFixture.shown.clear();
      AppletUi.clickMenuItem(AppletUi.shared("View_Help_Document"));
      assertTrue(AppletUi.waitFor(() -> !AppletFixture.shown.isEmpty()));
      // applet_help_page and applet_help_target of the page, against its code base.
      assertTrue(AppletFixture.shown.get(0).matches("http://[^ ]*/app/help\\.html help"), AppletFixture.shown.toString());
   }
}
