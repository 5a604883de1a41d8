package com.velvalix.shared.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.framework.MainFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Undo/Redo job (Edit menu): the framework's queue runs each submitted command on its worker
 * thread, keeps the undoable ones in its history, and undo/redo call unexecute/execute on them.
 */
class CommandQueueTest {
   /** Records what the queue does with it. It stays pending, as commands do until they finish. */
   static final class Recorder extends Command {
      private final List<String> log;
      private final String name;
      private final boolean undoable;
      Command blocked;
      Recorder(List<String> log, String name, boolean undoable) {
         this.log = log;
         this.name = name;
         this.undoable = undoable;
      }
      public void execute() { log.add(name + " run"); }
      public void unexecute() { log.add(name + " undo"); }
      public void cancel() { log.add(name + " cancel"); }
      public boolean blocks(Command other) { return other == blocked; }
      public boolean isUndoable() { return undoable; }
      public String getName() { return name; }
   }

   private final List<String> log = new ArrayList<>();
   private CommandQueue queue;

   @BeforeAll
   static void startFramework() throws Exception {
      AppletFixture.start();
   }

   @BeforeEach
   void emptyQueue() {
      queue = MainFrame.getCommands();
      queue.clear();
   }

   @AfterEach
   void dropRecorders() {
      queue.clear();
   }

   @Test
   void undoesNewestFirstAndRedoesInOrder() throws InterruptedException {
      Recorder first = new Recorder(log, "first", true);
      Recorder second = new Recorder(log, "second", true);
      queue.submit(first);
      queue.submit(second);
      queue.undo();
      assertSame(first, queue.peekUndo());
      queue.undo();
      // Undoing the oldest command leaves nothing to undo, and redo replays it first.
      assertFalse(queue.canUndo());
      assertTrue(queue.canRedo());
      assertSame(first, queue.peekNext());
      queue.redo();
      assertSame(second, queue.peekNext());
      queue.redo();
      assertFalse(queue.canRedo());
      assertSame(second, queue.peekUndo());
      assertEquals(List.of("first run", "second run", "second undo", "first undo", "first run", "second run"), log);
   }

   @Test
   void onlyUndoableCommandsEnterTheHistory() throws InterruptedException {
      Recorder zoom = new Recorder(log, "zoom", true);
      queue.submit(zoom);
      queue.submit(new Recorder(log, "help", false));
      queue.undo();
      assertEquals(List.of("zoom run", "help run", "zoom undo"), log);
      assertFalse(queue.canUndo());
   }

   @Test
   void aNewCommandAfterUndoingEverythingDropsTheRedoHistory() throws InterruptedException {
      queue.submit(new Recorder(log, "first", true));
      queue.undo();
      Recorder next = new Recorder(log, "next", true);
      queue.submit(next);
      queue.undo();
      queue.redo();
      assertFalse(queue.canRedo());
      assertSame(next, queue.peekUndo());
      assertEquals(List.of("first run", "first undo", "next run", "next undo", "next run"), log);
   }

   @Test
   void aBlockingCommandCancelsThePendingCommandItBlocks() throws InterruptedException {
      Recorder search = new Recorder(log, "search", false);
      Recorder query = new Recorder(log, "query", false);
      query.blocked = search;
      queue.submit(search);
      queue.submit(query);
      // undo first waits for the worker to finish the last command; here nothing is undoable.
      queue.undo();
      assertEquals(List.of("search run", "search cancel", "query run"), log);
      assertSame(query, queue.findCommand(Recorder.class));
      queue.removeCommand(query);
      assertFalse(queue.hasPending());
      assertNull(queue.findCommand(Recorder.class));
   }
}
