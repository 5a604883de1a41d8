package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.dialogs.SearchDialog;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.ExplicitQueryCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Topic search: a query typed into the search dialog or the tool bar's explicit query
 * field becomes a new group of its hits, which is selected.
 */
class TopicSearchTest {
   private static final List<Throwable> errors = new CopyOnWriteArrayList<>();

   @BeforeAll
   static void start() throws Exception {
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
      // A page without the web-app search: the tool bar has only the topic search.
      AppletFixture.start("search_feature=false");
   }

   @Test
   void withoutTheWebappSearchTheMapOpensWithoutErrors() throws Exception {
      AppletFixture.awaitQueue();
      AppletUi.flushEvents();
      assertEquals(List.of(), errors);
   }

   @Test
   void enterInTheSearchDialogSelectsTheHitsAsANewGroup() throws Exception {
      AppletUi.onEdt(() -> {
         AppletUi.menuItem("Topic Search").doClick();
         return null;
      });
      SearchDialog dialog = AppletUi.window(SearchDialog.class, w -> true);
      JTextArea query = AppletUi.find(dialog, JTextArea.class, a -> true);
      // The user types "wind" and presses Enter: the area holds the newline when the key is released.
      AppletUi.onEdt(() -> {
         query.setText("wind\n");
         query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
               KeyEvent.VK_ENTER, '\n'));
         return null;
      });
      AppletUi.await("AppletUi.activeGroup(\"wind\") != null", () -> AppletUi.activeGroup("wind") != null);
      DocGroup group = AppletUi.activeGroup("wind");
      assertEquals(2, group.getGroupType());
      assertEquals("wind", query.getText());
      int hits = group.getIds().length;
      assertTrue(hits > 0);
      String status = "Explicit Query Complete. " + hits + " documents found.";
      AppletUi.await("AppletUi.find(dialog, JLabel.class, l -> status.equals(l.getText())) != null", () -> AppletUi.find(dialog, JLabel.class, l -> status.equals(l.getText())) != null);
      // The status text is wider than the dialog; the query area keeps its width all the same.
      assertTrue(AppletUi.onEdt(() -> {
         dialog.validate();
         return query.getWidth() >= query.getPreferredSize().width;
      }));
      AppletUi.onEdt(() -> {
         dialog.setVisible(false);
         return null;
      });
   }

   @Test
   void enterInAnEmptySearchDialogRunsNoQuery() throws Exception {
      AppletUi.onEdt(() -> {
         AppletUi.menuItem("Topic Search").doClick();
         return null;
      });
      SearchDialog dialog = AppletUi.window(SearchDialog.class, w -> true);
      JTextArea query = AppletUi.find(dialog, JTextArea.class, a -> true);
      try {
         AppletFixture.awaitQueue();
         AppletUi.await("no query pending", () -> CommandQueue.getInstance().findCommand(ExplicitQueryCommand.class) == null);
         // The user presses Enter in the empty area: it holds just the newline when the key is released.
         Command queued = AppletUi.onEdt(() -> {
            query.setText("\n");
            query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                  KeyEvent.VK_ENTER, '\n'));
            return CommandQueue.getInstance().findCommand(ExplicitQueryCommand.class);
         });
         // No query is queued.
         assertNull(queued);
      } finally {
         AppletUi.onEdt(() -> {
            dialog.setVisible(false);
            return null;
         });
      }
   }

   @Test
   void theToolBarFieldRunsTheSameQuery() throws Exception {
      JTextField field = AppletUi.find(MainFrame.getInstance(), JTextField.class,
            f -> "Explicit Query".equals(f.getToolTipText()));
      AppletUi.onEdt(() -> {
         field.setText("hydrogen");
         field.postActionEvent();
         return null;
      });
      AppletUi.await("AppletUi.activeGroup(\"hydrogen\") != null", () -> AppletUi.activeGroup("hydrogen") != null);
      AppletFixture.awaitQueue();
      // Single combination mode: the new group replaces the earlier selection.
      assertEquals(1, MainFrame.getProject().getDataSource().getSelectedIds().length);
      assertTrue(AppletUi.activeGroup("hydrogen").getIds().length > 0);
   }
}
