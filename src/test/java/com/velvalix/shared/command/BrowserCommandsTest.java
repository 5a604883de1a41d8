package com.velvalix.shared.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.publisher.command.DocumentSelectionFactory;
import com.velvalix.publisher.selection.IdArrayRequest;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.IdSourceArray;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.ui.DocBrowserTool;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Document viewer job: the commands behind its Back/Forward buttons, its tabs and its window
 * toggle move the document browser state, run through the framework's command queue.
 */
class BrowserCommandsTest {
   private DocBrowserHistory history;

   @BeforeAll
   static void startFramework() throws Exception {
      AppletFixture.start();
   }

   @BeforeEach
   void emptyHistory() {
      history = MainFrame.getProject().getCache();
      history.clear();
   }

   private static void run(Command command) throws InterruptedException {
      MainFrame.runCommand(command);
      AppletFixture.awaitQueue();
   }

   @Test
   void backAndForwardMoveThroughTheHistory() throws InterruptedException {
      ParentPanel first = new ParentPanel(new IdSourceArray(null));
      ParentPanel second = new ParentPanel(new IdSourceArray(null));
      history.select(first);
      history.select(second);

      run(new NavigateCommand(0));
      assertSame(first, history.current());
      assertTrue(history.hasNext());
      // At the oldest state there is nothing to go back to, and the queue goes on.
      run(new NavigateCommand(0));
      assertSame(first, history.current());
      run(new NavigateCommand(1));
      assertSame(second, history.current());
      assertFalse(history.hasNext());
   }

   @Test
   void publisherBackAndForwardKeepTheHistoryWhenTheSelectionIsUnchanged() throws InterruptedException {
      // A selection-context state whose ids are the current (empty) selection needs no command;
      // other contexts are left to NavigateCommand.
      ParentPanel selection = new ParentPanel(new IdArrayRequest(new int[0]));
      ParentPanel alert = new ParentPanel(new IdSourceArray(null));
      history.select(selection);
      history.select(alert);

      run(new DocumentSelectionFactory(0));
      assertSame(selection, history.current());
      run(new DocumentSelectionFactory(1));
      assertSame(alert, history.current());
   }

   @Test
   void theTabsSwitchTheDisplayModeOfTheCurrentState() throws InterruptedException {
      ParentPanel state = new ParentPanel(new IdSourceArray(null));
      history.select(state);

      run(new ChangeDisplayModeCommand(1));
      assertEquals(1, state.getDisplayMode());
      run(new ChangeDisplayModeCommand(0));
      assertEquals(0, state.getDisplayMode());
   }

   @Test
   void choosingADocumentInTheListMakesItCurrentAndTheMapFilter() throws InterruptedException {
      ParentPanel state = new ParentPanel(new IdSourceArray(null));
      history.select(state);

      run(new ChangeCurrentDocCommand(42));
      assertEquals(42, state.getCurrentDoc());
      assertSame(MainFrame.getProject().getRenderer().getLabel(42), MainFrame.getProject().getFilter());
   }

   @Test
   void theViewerToggleShowsAndHidesTheDocumentViewer() throws Exception {
      DocBrowserTool tool = (DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool");

      run(new ShowDocViewerCommand(true));
      SwingUtilities.invokeAndWait(() -> { });
      assertTrue(tool.getPanel().isVisible());
      assertTrue(tool.getMenuItem().isSelected());

      run(new ShowDocViewerCommand(false));
      SwingUtilities.invokeAndWait(() -> { });
      assertFalse(tool.getPanel().isVisible());
      assertFalse(tool.getMenuItem().isSelected());
   }
}
