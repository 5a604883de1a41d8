package com.velvalix.shared.command;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lists the files of the chosen export format in the save dialog: .txt for plain text, .csv for
 * the outline, any file for original documents.
 */
final class ExportFilenameFilter implements FilenameFilter {
	private ExportTask task;

	ExportFilenameFilter(ExportTask task) {
		this.task = task;
	}

	public final boolean accept(File dir, String name) {
		if (task.request.sectionIndex == 0) {
			return name.toLowerCase().endsWith(".txt");
		}
		if (task.request.sectionIndex == 3) {
			return name.toLowerCase().endsWith(".csv");
		}
		return true;
	}
}
