/*
 * A first-in, first-out queue built on Vector, whose enqueue and dequeue are synchronized on the
 * queue object itself.
 */
package app.html;

import java.util.Vector;

final class SyncQueue extends Vector
{
    final synchronized Object enqueue(final Object o) {
        this.addElement(o);
        return o;
    }
    
    /**
     * Returns null when the queue is empty, so a stored null cannot be told apart from an empty
     * queue.
     */
    final synchronized Object dequeue() {
        if (this.size() == 0) {
            return null;
        }
        final Object firstElement = this.firstElement();
        this.removeElementAt(0);
        return firstElement;
    }
}
