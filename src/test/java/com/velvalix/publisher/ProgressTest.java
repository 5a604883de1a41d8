package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/**
 * The status bar's progress bar follows a running command and falls back to 0 when it is
 * done, also after the commands that start-up and the mode menu items run.
 */
class ProgressTest {
   private static JProgressBar bar(Container root) {
      for (Component c : root.getComponents()) {
         if (c instanceof JProgressBar) {
            return (JProgressBar) c;
         }
         if (c instanceof Container && bar((Container) c) != null) {
            return bar((Container) c);
         }
      }
      return null;
   }

   @Test
   void theBarShowsTheProgressOfAQuery() throws Exception {
      AppletFixture.start();
      JProgressBar bar = bar(MainFrame.getInstance().getContentPane());
      List<Integer> values = new CopyOnWriteArrayList<>();
      bar.addChangeListener(e -> values.add(bar.getValue()));

      AppletUi.clickMenuItem(AppletUi.publisher("Simple_Selection_Mode"));
      AppletUi.clickMenuItem(AppletUi.publisher("Navigation_Mode"));
      // The bar shows the oldest unfinished command; the redraws after the mode changes end first.
      Thread.sleep(2000);
      MainFrame.runCommand(new SelectDocumentCommand(0));
      AppletFixture.awaitQueue();
      assertTrue(AppletUi.waitFor(() -> values.stream().anyMatch(v -> v > 0)), values.toString());
      assertTrue(AppletUi.waitFor(() -> bar.getValue() == 0), values.toString());
      assertEquals(0, bar.getValue());
   }
}
