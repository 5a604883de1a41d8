/*
 * Keeps a bounded, doubly linked history of values with a movable cursor for back and forward
 * navigation. Nodes run from tail, the oldest, to head, the newest: next points toward newer
 * nodes, prev toward older ones, and current marks the cursor. add links a new node right after
 * the cursor and makes it both cursor and head, so entries that lay ahead of the cursor drop out.
 * back and forward move the cursor one node and return its value, or null at either end.
 */
package com.velvalix.shared.ui2;

public class HistoryList {

    ListNode current = null;
    ListNode tail = null;
    private ListNode head = null;

    private int capacity = 0;
    /**
     * Position of current counted from tail, starting at 1; add compares it with capacity to
     * decide when to trim.
     */
    private int currentIndex = 0;

    public HistoryList(int capacity) {
        this.capacity = capacity;
        currentIndex = 0;
        head = current = tail = null;
    }

    public final void add(Object value) {
        if (head == null) {
            current = head = tail = new ListNode(this, value, null, null);
            currentIndex = 1;
        } else {
            current.next = new ListNode(this, value, current, null);
            current = head = current.next;
            currentIndex++;
        }

        // Trims the oldest node once the count is over capacity: with capacity 3, adding a, b, c
        // and d raises the index to 4, tail moves from a to b, and the index goes back to 3.
        if (currentIndex > capacity) {
            tail = tail.next;
            tail.prev = null;
            currentIndex--;
        }
    }

    public final void remove(Object value) {
        ListNode toPlay = tail;

        while (toPlay != null) {
            // Matches by identity, not by equals, and keeps scanning so that every node holding
            // this same object is unlinked.
            if (toPlay.data == value) {
                if (toPlay.prev != null)
                    toPlay.prev.next = toPlay.next;
                if (toPlay.next != null)
                    toPlay.next.prev = toPlay.prev;
                if (toPlay == current) {
                    // The cursor moves to the newer neighbour when there is one, and otherwise to
                    // the older one.
                    if (toPlay.next != null)
                        current = toPlay.next;
                    else
                        current = toPlay.prev;
                }
                if (toPlay == tail)
                    tail = toPlay.next;
                if (toPlay == head)
                    head = toPlay.prev;
                currentIndex--;
            }
            // The removed node keeps its own next link, so the walk goes on from it.
            toPlay = toPlay.next;
        }
    }

    public final Object back() {
        if (hasPrevious()) {
            current = current.prev;
            currentIndex--;
            return current.data;
        }
        return null;
    }

    public final Object forward() {
        if (hasNext()) {
            current = current.next;
            currentIndex++;
            return current.data;
        }
        return null;
    }

    public final boolean hasPrevious() {
        return (current != null && current.prev != null ? true : false);
    }

    public final boolean hasNext() {
        return (current != null && current.next != null ? true : false);
    }

    public final Object peekPrevious() {
        return (current.prev != null ? current.prev.data : null);
    }

    public final Object current() {
        return (current != null ? current.data : null);
    }

    public final Object peekNext() {
        return (current.next != null ? current.next.data : null);
    }

    public void clear() {
        head = null;
        tail = null;
        current = null;
        currentIndex = -1;
    }

    public final AdvanceableEnumeration iterator() {
        return new NodeEnumerator(this);
    }

    @Override
    public String toString() {
        String ret= "HistoryList-";
        ret += " head= " + head;
        ret += " tail= " + tail;
        ret += " current= " + current;
        ret += " currentIndex " + currentIndex;
        ret += " [";
        AdvanceableEnumeration en= iterator();
        while (en.hasMoreElements()) {
            Object node= en.nextElement();
            // Elements for which the enumeration reports isFinished are wrapped in parentheses.
            if (en.isFinished())
                ret += "(";
            ret += node;
            if (en.isFinished())
                ret += ")";
            ret += ", ";
        }
        ret += "]";
        return ret;
    }

}
