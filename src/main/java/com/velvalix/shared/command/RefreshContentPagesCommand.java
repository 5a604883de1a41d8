package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.model.TermRegistry;
import com.velvalix.shared.ui2.ImageCache;

/**
 * command to refresh the content pages.
 */
public final class RefreshContentPagesCommand extends Command {
	/** the query text to use as the new heading */
	private String title = null;

	/** the list of content pages. */
	private ContentPage[] pages = null;

	/** the explorable object state to restore */
	private ImageCache pageOptions = null;

	/** constructor with a title and no pages */
	public RefreshContentPagesCommand(String title) {
		this.title = title;
	}

	/** constructor saved content pages and the state to restore. */
	public RefreshContentPagesCommand(String title, ContentPage[] pages, ImageCache pageOptions) {
		this.title = title;
		this.pages = pages;
		this.pageOptions = pageOptions;
	}

	/** change the new content page set and the display state */
	@Override
	public final void execute() {
		/* update the ui */
		MainFrame.openFile(Messages.getMessages().getString("Refreshing_content_pages..."));

		/* clear and reset everything */
		TermRegistry model = MainFrame.getProject().getTitle();

		/* clear the loaded content pages before adding the new ones. */
		try {
			// The class is resolved by name. Any failure is only printed, so the reset and refill
			// below still run.
			MainFrame.getProject().getSummary().filterHistory(Class.forName("com.velvalix.shared.model.ContentPage"));
		} catch (Exception eee) {
			System.out.println("Exception while clearing content pages: " + eee);
		}
		// Reset comes before the query text and pages are set, so the registry ends up holding
		// only the pages passed in.
		model.reset();
		model.setQueryText(title);

		/* restore each page in turn... */
		if (pages != null) {
			// Pages are added in array order. Null pages leave the registry empty after the reset.
			for (int i = 0; i < pages.length; i++)
				model.addTerm(pages[i]);
		}

		/* change the current page option, if any */
		if (pageOptions != null)
			model.setTermSet(pageOptions);

		/* refresh the display, clear the status bar, and go home. */
		MainFrame.getInstance().render();
		// The tracker is optional here.
		if (tracker != null)
			tracker.complete();
		MainFrame.openFile("");
		// This command removes itself at the end of execute, so it never waits for an update.
		CommandQueue.getInstance().removeCommand(this);
	}

	@Override
	public final void unexecute() { }


	@Override
	public final void cancel() {
	}

	@Override
	public final boolean blocks(Command a) {
		return false;
	}

	/**
	 * Answer the name of this command.
	 */
	@Override
	public final String getName() {
		return Messages.getMessages().getString("Refresh_content_Pages");
	}

	/**
	 * Return false since this command is not undoable.
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}
}
