/*
 * Worker thread that refreshes each owner view, recomputes each canvas tile, then repaints the
 * canvas, advancing the document's progress when a document exists. If requestRefresh is called
 * during a pass, that pass stops at the next view or layer and a new pass starts from the top.
 * cancelAndWait stops the loop and blocks until the finally block marks the thread finished. The
 * notifyAll calls wake threads waiting on this object, including awaitFinish.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.Messages;
import com.velvalix.shared.contour.BaseLayer;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.InterruptibleThread;

import java.text.MessageFormat;
import java.util.Enumeration;

final class RefreshThread extends InterruptibleThread {
	/**
	 * Starts true so the first pass runs without a request.
	 */
	private boolean refreshPending = true;

	private boolean verbose = false;

	private boolean finished = false;

	private boolean cancelled = false;

	private MainFrame owner;

	public RefreshThread(final MainFrame owner, boolean dirty) {
		this.owner = owner;
		// The dirty flag is stored on the owner, not in this thread.
		owner.repaintNeeded = dirty;
		setName("Refresh Thread");
	}

	public final void run() {
		try {
			while (refreshPending) {
				refreshPending = false;
				synchronized (this) {
					notifyAll();
				}

				Enumeration enumVecViews = owner.views.elements();
				while (enumVecViews.hasMoreElements() && !cancelled && !refreshPending) {
					Tool view = (Tool) enumVecViews.nextElement();
					if (verbose) {
						MainFrame.openFile(
								MessageFormat.format(Messages.getMessages().getString("Refreshing_this..."), //$NON-NLS-1$
										new Object[] { view.getName() }));
					}
					if(MainFrame.getDocument() != null) MainFrame.getDocument().advance(.05);
					view.refresh();
				}

				BaseLayer layers[] = MainFrame.canvas.getTiles();
				int cntLayers = MainFrame.canvas.getTileCount();
				for (int jLayer = 0; jLayer < cntLayers && !cancelled && !refreshPending; jLayer++) {
					if (verbose) {
						MainFrame.openFile(
								MessageFormat.format(Messages.getMessages().getString("Refreshing_this..."), //$NON-NLS-1$
										new Object[] { layers[jLayer].getName() }));
					}
					// Views add 0.05 each, and the layers together add 1 (for example, 4 layers
					// add 0.25 each).
					if(MainFrame.getDocument() != null) MainFrame.getDocument().advance(1F / cntLayers);
					layers[jLayer].recompute();
				}
				if (verbose) {
					MainFrame.openFile(""); //$NON-NLS-1$
				}

				if (!cancelled && !refreshPending) {
					MainFrame.canvas.repaint();
				}
				
				// renderThread is cleared only when a document exists.
				if(MainFrame.getDocument() != null) {
					MainFrame.getDocument().complete();
					owner.renderThread = null;
				}
			}
		} catch (final Exception error) {
			System.out.println("Exception during Refresh loop: " + error); //$NON-NLS-1$
			error.printStackTrace();
		} finally {
			finished = true;

			synchronized (this) {
				notifyAll();
			}

			// Checks the owner's pending flag, not this thread's, so a cancelled run still
			// repaints if the owner wants a refresh.
			if (cancelled && owner.refreshPending) {
				MainFrame.canvas.repaint();
			}
		}
	}

	public final synchronized void requestRefresh() {
		refreshPending = true;
	}

	/**
	 * Waits in 100 ms slices and rechecks finished, so it does not rely on a single notify.
	 */
	public final synchronized void cancelAndWait() {
		cancelled = true;
		while (!finished) {
			try {
				this.wait(100L);
			} catch (final Exception ignored) {
				// nothing
			}
		}
	}

	public final synchronized void awaitFinish() {
		while (!finished) {
			try {
				this.wait();
			} catch (final Exception ignored) {
				// nothing
			}
		}
	}

	public final void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public final boolean isFinished() {
		return finished;
	}
}
