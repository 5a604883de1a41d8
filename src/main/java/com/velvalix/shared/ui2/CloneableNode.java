package com.velvalix.shared.ui2;

/**
 *  Linked list node holding a range and an associated value.
 */
final class CloneableNode
{
	//
	//  Member data.
	//
	
	int start;
	int end;
	Object value;
	CloneableNode next;

	/**
	 *  Deep-copy the object and all subsequent ones.
	 */
	protected final Object clone()
	{
		final CloneableNode node = new CloneableNode();
		node.start = start;
		node.end = end;
		node.value = value;
		// Recursion copies the rest of the chain, one stack frame per node; value is shared.
		node.next = (next != null) ? (CloneableNode)next.clone() : null;
		return node;
	}

}
