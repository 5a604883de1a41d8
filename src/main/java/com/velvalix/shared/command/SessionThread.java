package com.velvalix.shared.command;

import com.velvalix.shared.model.ProgressItem;

/**
 * Thread that carries the progress item it reports to.
 */
public class SessionThread extends Thread {
	/**
	 * May be null; ExportTask checks it before every advance or complete call.
	 */
	private ProgressItem session;

	public SessionThread(ProgressItem session) {
		this.session = session;
	}

	public final ProgressItem getSession() {
		return session;
	}
}
