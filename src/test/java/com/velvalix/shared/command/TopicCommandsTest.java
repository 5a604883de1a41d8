package com.velvalix.shared.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Topic index panel job: its "unselect all" button clears the topic selection, which empties the
 * topic index group and takes it out of the group selection.
 */
class TopicCommandsTest {
   @BeforeAll
   static void startFramework() throws Exception {
      AppletFixture.start();
   }

   @Test
   void clearingTheTopicsDeselectsTheTopicGroup() throws InterruptedException {
      DocGroup topics = MainFrame.getProject().getDataSource().getItem(-10);
      MainFrame.getProject().getDataSource().selectItem(-10);

      MainFrame.runCommand(new SelectTopicCommand());
      AppletFixture.awaitQueue();

      assertFalse(topics.isActive());
      assertEquals(0, topics.getIds().length);
      assertEquals(0, MainFrame.getProject().getDataSource().getSelectedIds().length);
   }
}
