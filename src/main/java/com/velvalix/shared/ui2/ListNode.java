package com.velvalix.shared.ui2;

/**
 * A doubly linked node of HistoryList: prev points to the older entry, next to the newer one. The
 * HistoryList argument is not stored.
 */
final class ListNode {
    Object data;
    ListNode prev;
    ListNode next;

    ListNode(HistoryList list, Object data, ListNode prev, ListNode next) {
        this.data = data;
        this.prev = prev;
        this.next = next;
    }
}
