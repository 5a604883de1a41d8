package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Rectangle;
import java.io.File;
import java.text.MessageFormat;

/**
 * command class for rendering a snapshot to an image file
 */
public final class SnapshotCommand extends Command {
	boolean cancelled = false;
	int mode;
	File file;
	Rectangle selectionBounds;
	Rectangle visibleBounds;

	private SessionThread worker;

	/**
	 * create a new snapshot command for the given mode and file
	 */
	public SnapshotCommand(int mode, File file) {
		// The public constructor always passes null bounds.
		this(mode, file, null, null);
	}

	/**
	 * private constructor; the given bounds are not used
	 */
	private SnapshotCommand(int mode, File file, Rectangle selection, Rectangle visible) {
		// Only modes 0 and 1 are accepted. The file must be non-null because getName reads its
		// name.
		Asserts.assertWithMessage((mode == 1) || (mode == 0), null);
		Asserts.assertWithMessage(file != null, null);

		this.mode = mode;
		this.file = file;
		selectionBounds = null;
		visibleBounds = null;
	}

	/**
	 * render the snapshot to an image file.
	 */
	@Override
	public final void execute() {
		/* spawn the worker thread to generate the file */
		ProgressItem item = null;
		// The tracker is optional. Without one, the worker gets a null progress item.
		if (tracker != null)
			item = tracker.createChild(0.9);
		worker = new SnapshotCommand2(this, item);

		if (tracker != null)
			tracker.advance(0.1);
		// This command's progress is completed before the worker starts, so it never waits for the
		// file to be written.
		if (tracker != null)
			tracker.complete();
		worker.start();
	}

	@Override
	public final void unexecute() { }

	/**
	 * try to stop rendering, but it's probably too late
	 */
	@Override
	public final void cancel() {
		// This only sets the flag. No thread is interrupted or joined.
		cancelled = true;
	}

	/** determine if this command blocks the given command */
	@Override
	public final boolean blocks(Command a) {
		Asserts.assertWithMessage(a != null, null);
		return false;
	}

	/**
	 * Answer the name of this command, showing the name of the file
	 * the snapshot is rendered to.
	 */
	@Override
	public final String getName() {
		return MessageFormat.format(Messages.getMessages().getString("Snapshot_to_file"), new Object[]{file.getName()});
	}

	/**
	 * Return false since this command is not undoable.
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}
}
