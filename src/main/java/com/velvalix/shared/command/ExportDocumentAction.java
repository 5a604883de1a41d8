/*
 * Exports an array of document sections as a command. The constructor requires a non-empty array
 * and captures the panel of the registered DocBrowserTool view. execute hands this command and its
 * tracker to a new ExportTask. cancel only completes the tracker when one exists. The command
 * blocks nothing and cannot be undone.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui.DocBrowserTool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HtmlParser;

import java.awt.Component;

public class ExportDocumentAction extends Command {
	/**
	 * One parser instance is shared by every export action.
	 */
	static HtmlParser sharedCache = new HtmlParser();
	Document[] sections;
	int sectionIndex;
	protected Component view = null;

	public ExportDocumentAction(Document[] sections, int sectionIndex) {
		Asserts.assertWithMessage(sections != null && sections.length > 0, null);
		this.sections = sections;
		this.sectionIndex = sectionIndex;
		DocBrowserTool tool;
		// The lookup runs at construction, so the command must be created while a view named
		// DocBrowserTool exists and has a panel.
		Asserts.assertCondition((tool = (DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool")) != null);
		view = tool.getPanel();
		Asserts.assertCondition(view != null);
	}

	@Override
	public void execute() {
		// Execute only starts the task; the export work and tracker progress happen inside
		// ExportTask.
		new ExportTask(this, tracker).start();
	}

	@Override
	public final void unexecute() {
	}

	@Override
	public final void cancel() {
		if (tracker != null) {
			tracker.complete();
		}
	}

	@Override
	public final boolean blocks(Command command) {
		Asserts.assertWithMessage(command != null, null);
		return false;
	}

	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("Export_Document"));
	}

	@Override
	public final boolean isUndoable() {
		return false;
	}
}
