package com.velvalix.shared.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.ui2.RowUpdateListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The document browser's states move through the back/forward history of the map
 * (Visualization.getCache()), and each state loads its nodes on its own loader thread.
 */
class DocBrowserHistoryTest {

    /** Records the events it is sent, in order. */
    private static final class Events implements RowUpdateListener {
        final List<Integer> ids = new ArrayList<>();
        final List<Object> data = new ArrayList<>();

        public synchronized void update(int id, Object o) {
            ids.add(id);
            data.add(o);
            notifyAll();
        }

        synchronized void awaitCount(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (ids.size() < count && System.currentTimeMillis() < end) {
                wait(100);
            }
        }
    }

    /** A context that is loaded from the start and lists the given document ids. */
    private static ChildProvider docs(final int... ids) {
        return new ChildProvider(4, true) {
            @Override
            public ChildEntry[] getChildren() {
                ChildEntry[] entries = new ChildEntry[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    entries[i] = new ChildEntry(ids[i], (byte) 0, 0);
                }
                return entries;
            }
        };
    }

    /** A state that leaves rendering alone on activation, as states selected in the background do. */
    private static ParentPanel state(ChildProvider context) {
        ParentPanel state = new ParentPanel(context);
        state.setActive(false);
        return state;
    }

    private static int[] ids(ChildEntry[] nodes) {
        int[] ids = new int[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            ids[i] = nodes[i].getId();
        }
        return ids;
    }

    @Test
    void selectedStateGoesBackAndForward() {
        DocBrowserHistory history = new DocBrowserHistory(100);
        Events events = new Events();
        history.attachListener(events);
        ParentPanel first = state(docs(5, 6));
        ParentPanel second = state(docs(9));

        history.select(first);
        assertArrayEquals(new int[] {5, 6}, ids(first.getNodes()));
        history.select(second);
        assertSame(second, history.current());
        assertTrue(history.hasPrevious());
        assertFalse(history.hasNext());

        // Back, as the Back command does it: the state left is deactivated, the one reached activated.
        assertSame(first, history.back());
        second.setActivated(false);
        first.setActivated(true);
        assertSame(first, history.current());
        assertTrue(history.hasNext());
        // Leaving the first state dropped its nodes, so they load again on a fresh loader thread.
        assertArrayEquals(new int[] {5, 6}, ids(first.getNodes()));

        assertSame(second, history.forward());
        assertSame(second, history.current());
        assertFalse(history.hasNext());
        assertNull(history.forward());
        assertEquals(List.of(1, 1), events.ids);
    }

    @Test
    void stateWithEmptyContextLeavesTheHistoryWhenAnotherIsSelected() {
        DocBrowserHistory history = new DocBrowserHistory(100);
        ParentPanel kept = state(docs(1));
        ParentPanel cleared = state(new EmptyChildProvider(1));
        ParentPanel next = state(docs(2));

        history.select(kept);
        history.select(cleared);
        history.select(next);

        assertSame(kept, history.back());
        assertFalse(history.hasPrevious());
        assertSame(next, history.forward());
    }

    @Test
    void aFullHistoryDropsItsOldestState() {
        // The history holds 100 states.
        DocBrowserHistory history = new DocBrowserHistory(100);
        ParentPanel second = state(docs(2));
        history.select(state(docs(1)));
        history.select(second);
        for (int i = 3; i <= 101; i++) {
            history.select(state(docs(i)));
        }

        for (int i = 0; i < 98; i++) {
            history.back();
        }
        assertSame(second, history.back());
        assertFalse(history.hasPrevious());
        assertNull(history.back());
    }

    @Test
    void queuedRequestorGetsTheNodesOnceThenTheCachedList() throws InterruptedException {
        ParentPanel state = state(docs(3, 4, 7));
        Events events = new Events();

        state.requestNodes(events);
        events.awaitCount(1);
        assertEquals(List.of(1), events.ids);
        assertArrayEquals(new int[] {3, 4, 7}, ids((ChildEntry[]) events.data.get(0)));

        // The loader has finished and removed the requestor; a second request is answered at once.
        state.requestNodes(events);
        assertEquals(List.of(1, 1), events.ids);
        assertSame(events.data.get(0), events.data.get(1));
    }
}
