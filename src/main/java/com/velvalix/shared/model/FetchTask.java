/*
 * Thread whose run notifies the given group's observers with code 16 and the group.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.InterruptibleThread;

final class FetchTask extends InterruptibleThread
{
	private DocGroup m_group;
	
	FetchTask (DocGroup g) {
		m_group = g;
	}
	
	public final void run () {
		m_group.notifyObservers(16, m_group);
	}
}
