package com.velvalix.shared.ui2;

/**
 * A Queue data structure.
 */

public final class Queue { 

	/**
	 * Both are null when the queue is empty. Only head is checked to decide emptiness.
	 */
	private ListNode2 head = null, tail = null;
	
	public Queue() { 
		head = tail = null;
	}

	/**
	 * Appends at the tail. On an empty queue the new node becomes both head and tail.
	 */
	public final synchronized void enqueue( Object value) {
		ListNode2 newitem = new ListNode2( this, value, null);
		if( head == null) { 
			head = tail = newitem;
		} else {
			/*
			 * We need to enqueue value at the end of the queue which is 
			 * at the tail of the list.
			 */
			tail.next = newitem;
			tail = newitem;
		} 
	}
	
	public final synchronized Object dequeue() {
		/*
		 * We assume that the queue is empty when head is null.  The user
		 * should check isEmpty() before calling dequeue, else null will
		 * be returned upon failure to dequeue.
		 * Note that we return a null value on failure which is not good practice
		 * as we will not be able to differentiate between a successful and 
		 * unsuccessful dequeue operation.
		 */
		if( head != null) { 
			/*
			 * We need to dequeue the data at the head of the linked list.
			 */
			ListNode2 newhead = head;
			// tail is left pointing at the removed node when the queue empties. enqueue checks
			// head, so that stale tail is never followed.
			head = head.next;
			return newhead.value;
		} else {
			// Queue is empty, return null.
			return null;
		}
	}
	
	//This method isn't really safe still (sync issues)
	public final boolean isEmpty() {
		if( head == null) {
			return true;
		} else {
			return false;
		}
	}
}
