/*
 * Each start runs one ten-second sleep on a new thread, then calls MainFrame.openFile with an
 * empty string only if the stored text equals MainFrame.currentPath. stop interrupts the sleep, so
 * the thread returns without calling openFile.
 */
package com.velvalix.shared.framework;

// Clears the status text after ten seconds if it has not changed meanwhile.
final class TimeoutWatcher implements Runnable {
	private Thread thread;
	private String text;
	
	TimeoutWatcher(MainFrame app) {
		text = "";
		thread = null;
	}

	public final void start() {
		// Each start makes a new thread; an earlier thread keeps running unless stop was called
		// first.
		thread = new Thread(this);
		thread.start();
	}

	public final void stop() {
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public final boolean isRunning() {
		if (thread != null && thread.isAlive()) {
			return true;
		}
		return false;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (InterruptedException e) {
			return;
		}
		if (text.equals(MainFrame.currentPath)) {
			MainFrame.openFile("");
		}
	}
}
