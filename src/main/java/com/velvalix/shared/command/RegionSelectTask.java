package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

/**
 * Runs a document selection with a circular query region based on the given
 * document.
 * <p>
 *
 * @see SelectDocumentCommand
 */
public final class RegionSelectTask extends Command {
	private Document document; //the document the selection is based on
	private int      mode; 	   // the select document mode
	private Visualization options = null; // the current project

	/**
	 * RegionSelectTask constructor
	 */
	public RegionSelectTask(Document document, int selectOptions) {
		// document must not be null.
		Asserts.assertWithMessage(document != null, null);
		this.document = document;
		this.mode = selectOptions;
		// Takes the project current at construction, and execute queries that project.
		options = MainFrame.getProject();
	}

	/**
	 * Runs a non-persistent document selection with a circular query and
	 * renders the result if this command is persistent.
	 */
	@Override
	public final void execute() {
		// The circle is built from the layout's selection at the time execute runs, not at
		// construction.
		QueryCircle query = new QueryCircle((options.getLayout().getAnchor()));
		SelectDocumentCommand worker = new SelectDocumentCommand(document, query);
		worker.setMode(mode);
		// The worker is not persistent and shares this tracker. Only this command renders and
		// removes itself from the queue, and only when it is persistent.
		worker.setPersistent(false);

		worker.tracker = this.tracker;
		worker.execute();
		if (persistent) {
			MainFrame.getInstance().render();
			CommandQueue.getInstance().removeCommand(this);
		}
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void unexecute() {
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void cancel() {
	}

	/**
	 * Returns false; this command blocks no other command.
	 */
	@Override
	public final boolean blocks(Command Command) {
		return false;
	}

	/**
	 * Returns the name of this command.
	 */
	@Override
	public final String getName() {
		return Messages.getMessages().getString("Select_Region_Base_Document");
	}

	/**
	 * Returns false; this command cannot appear on the undo stack.
	 */
	@Override
	public final boolean isUndoable(){
		return false;
	}
}
