/*
 * Carries a progress value and optional results text into the load-status dialog when run. The bar
 * always gets the value, and non-null text replaces the results area's content, which is then
 * scrolled back to the top.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Point;
import java.io.StringReader;

final class LoadResultsRunnable
		implements Runnable {

	private int progress;

	private String results;

	private LoadStatusDialog dialog;

	LoadResultsRunnable(LoadStatusDialog adaptee, int progress, String results) {
		dialog = adaptee;
		this.progress = progress;
		this.results = results;
	}

	public final void run() {
		dialog.progressBar.setValue(progress);
		dialog.progressBar.repaint();
		if (results != null) {
			dialog.resultsArea.revalidate();
			try {
				dialog.resultsArea.read(new StringReader(results), null);
			} catch (Exception ex) {
				// A read failure only prints a message; the view is still reset to the top.
				System.out.println("Error while setting the load results.");
			}
			dialog.resultsScroll.getViewport().setViewPosition(new Point(0, 0));
		}
	}
}
