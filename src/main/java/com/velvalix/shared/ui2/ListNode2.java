package com.velvalix.shared.ui2;

/**
 * A singly linked node holding one value. The Queue argument is never stored.
 */
final class ListNode2 {
    Object value;
    ListNode2 next;

    // The link argument is not used; a new node always starts unlinked.
    ListNode2(Queue q, Object value, ListNode2 next) {

        this.value = null;
        this.next = null;
        this.value = value;
        this.next = null;
    }
}
