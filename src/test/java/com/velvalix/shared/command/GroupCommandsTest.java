package com.velvalix.shared.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ComponentHolder;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ParentPanel;

import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Groups job: the combination mode buttons of the group window change how the selected groups
 * combine, record a group-context state in the document browser history, and can be undone.
 */
class GroupCommandsTest {
   @BeforeAll
   static void startFramework() throws Exception {
      AppletFixture.start();
   }

   @Test
   void aCombinationModeChangeIsRecordedAndUndone() throws InterruptedException {
      GroupCollection groups = MainFrame.getProject().getDataSource();
      CommandQueue queue = MainFrame.getCommands();
      queue.clear();
      groups.setCombinationMode(0, false);

      MainFrame.runCommand(new ChangeGroupCombinationModeCommand(2, false));
      AppletFixture.awaitQueue();
      assertEquals(2, groups.getCombinationMode());
      ParentPanel state = (ParentPanel) MainFrame.getProject().getCache().current();
      assertEquals(0, state.getContextMode());
      assertEquals(2, ((ComponentHolder) state.getContext()).getSortMode());
      assertSame(ChangeGroupCombinationModeCommand.class, queue.peekUndo().getClass());

      queue.undo();
      assertEquals(0, groups.getCombinationMode());
   }

   /** The Groups window asks isEmpty() on each refresh; in Union mode that must not give the intersection. */
   @Test
   void aUnionOfTwoGroupsHoldsTheDocumentsOfEither() {
      GroupCollection groups = MainFrame.getProject().getDataSource();
      groups.setCombinationMode(2, false);
      Set<Integer> union = new TreeSet<>();
      for (Enumeration e = groups.getElements(); e.hasMoreElements();) {
         DocGroup group = (DocGroup) e.nextElement();
         if (group.getUid() >= 0 && ("battery".equals(group.getName()) || "Offshore projects".equals(group.getName()))) {
            for (int id : group.getIds()) {
               union.add(id);
            }
            groups.selectItem(group.getUid());
         }
      }
      try {
         assertFalse(groups.isEmpty());
         Set<Integer> shown = new TreeSet<>();
         for (int id : groups.getIds()) {
            shown.add(id);
         }
         assertEquals(union, shown);
      } finally {
         groups.scheduleCleanup();
         groups.setCombinationMode(0, false);
      }
   }
}
