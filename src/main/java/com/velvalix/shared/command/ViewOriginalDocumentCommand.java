package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.ui2.Asserts;

import java.text.MessageFormat;

/**
 * command class for handling displaying the original document
 */
public final class ViewOriginalDocumentCommand extends Command {
	/** has this command been cancelled? */
	boolean cancelled = false;

	/** the document to display. kept for the duration of the command. */
	Document document;

	/**
	 * create a new command using a non-null document
	 */
	public ViewOriginalDocumentCommand(Document doc) {
		// doc must be non-null because execute reads its title.
		Asserts.assertWithMessage(doc != null, null);
		document = doc;
	}


	/** start the viewer thread for the document. */
	@Override
	public final void execute() {

		/* update the UI */
		MainFrame.openFile(MessageFormat.format(
									   Messages.getMessages().getString("Displaying_the_document"),
									   new Object[]{document.getTitle()}));

		/* create the progress tracker */
		ProgressItem item = null;
		// The tracker is optional. The viewer gets 0.8, and the 0.2 advance below brings the total
		// to 1.0.
		if (tracker != null)
			item = tracker.createChild(0.8);

		/* display the document */
		ViewerCommand cmd = new ViewerCommand(this, item);
		// The viewer runs separately. The tracker is completed right after it starts, without
		// waiting for the display.
		cmd.start();

		if (tracker != null) {
			tracker.advance(0.2);
			tracker.complete();
		}
	}

	@Override
	public final void unexecute() { }

	/** try to stop displaying the document, but it's probably too late */
	@Override
	public final void cancel() {
		// This only sets the flag. The viewer command already started is not stopped here.
		cancelled = true;
	}

	/** determine if this command blocks the given command */
	@Override
	public final boolean blocks(Command a) {
		Asserts.assertWithMessage(a != null, null);
		return false;
	}

	/**
	 * Answer the name of this command.
	 */
	@Override
	public final String getName() {
		return new String(Messages.getMessages().getString("View_Original_Document"));
	}

	/**
	 * Return false since this command is not undoable.
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}
}
