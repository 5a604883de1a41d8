/*
 * Runs one walk for HtmlProcessor in the background while holding its monitor, moving progress
 * from 15 through 80 to 100, or to state 3 with the exception text on failure.
 */
package com.velvalix.publisher.html;

import java.io.File;

final class ParseThread extends Thread {

	public final void run() {
		synchronized (processor) {
			try {
				File file = new File(path);
				processor.setRootFile(file);
				processor.updateStatus(1, 15, "Reading HTML...");
				processor.parsePage(file, processor.getCurrentPath());
				processor.updateStatus(1, 80, "Done reading HTML...");
				// Clears the shared parser once the whole tree is read.
				processor.parser.reset();
				processor.updateStatus(2, 100, "Done");
			} catch (Exception exception) {
				processor.updateStatus(3, 100, "Exception = "
						+ exception);
			}
		}
	}

	private String path;
	private HtmlProcessor processor;
	ParseThread(HtmlProcessor htmlprocessor, String s) {
		super();
		processor = htmlprocessor;
		path = s;
	}

}
