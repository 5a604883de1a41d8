package com.velvalix.shared.framework;

import java.util.Observable;

/**
 * A status bar can be the observer of this class to automatically display
 * progress messages as they come in. The publish/subscribe pattern keeps
 * the progress readout and status bar decoupled.
 */
public final class StatusNotifier extends Observable {
	/**
	 * setChanged must come first; otherwise notifyObservers sends nothing.
	 */
	public final void publish(String progress) {
		setChanged();
		notifyObservers(progress);
	}
}
