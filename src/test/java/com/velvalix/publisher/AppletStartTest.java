package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvalix.shared.framework.MainFrame;

import org.junit.jupiter.api.Test;

/** The page starts the applet, which logs in and opens the map that its parameters name. */
class AppletStartTest {
   @Test
   void initOpensTheMapNamedByThePage() throws Exception {
      AppletFixture.start();
      assertEquals("demo", MainFrame.getProject().getMapInfo().getPath());
      assertEquals("Renewable Energy Research Map", MainFrame.getProject().getMapInfo().getName());
   }
}
