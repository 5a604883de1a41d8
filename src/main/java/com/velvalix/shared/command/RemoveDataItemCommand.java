package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DataItem;
import com.velvalix.shared.model.DataItemCollection;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.text.MessageFormat;

/**
 * A framework command to remove one or more data items from a collection.
 */
public abstract class RemoveDataItemCommand extends Command implements RowUpdateListener {
	/** a pointer to one OR MORE data items that need to delete */
	private DataItem[] dataItems;
	/** the collection to remove the items from */
	private DataItemCollection collection;
	/** the number of matching data item updates received */
	private int updateCount = 0;

	/**
	 * create a command for a single data item
	 *
	 * @param data A pointer to the DataItem of the data item that should
	 *             be removed.
	 * @param c    the items collection that holds the data items
	 */
	public RemoveDataItemCommand(DataItem data, DataItemCollection c) {
		// The single item is wrapped in a one-element array so execute and update treat both
		// constructors the same way.
		Asserts.assertWithMessage(data != null && c != null, "RemoveDataItemCommand<init>::DataItem or Collection null");
		dataItems = new DataItem[1];
		dataItems[0] = data;
		collection = c;
	}

	/**
	 * create a command for multiple data items
	 *
	 * @param data An array of some multiple quantity of data items
	 */
	public RemoveDataItemCommand(DataItem[] data, DataItemCollection c) {
		Asserts.assertWithMessage(data != null && c != null, "RemoveDataItemCommand<init>::Null collection or items");
		// An empty array is rejected because update finishes only when updateCount reaches
		// dataItems.length. With no items, no removal update arrives, so the command would never
		// complete.
		Asserts.assertWithMessage(data.length > 0, "RemoveDataItemCommand<init>::Empty array of data items");
		// The caller's array is kept by reference. Changing its elements before execute runs
		// changes which uids are deleted.
		dataItems = data;
		collection = c;
	}


	/**
	 * implement this method to return a presented description of
	 * what's being removed.
	 */
	public abstract String describeItem();

	/**
	 * execute this command. remove the given items from the
	 * collection.
	 */
	@Override
	public void execute() {
		// The tracker is required here, and update also uses it once all removals are confirmed.
		Asserts.assertWithMessage(tracker != null, "RemoveDataItemCmd.execute::Command has no progress..");

		/* update the ui */
		MainFrame.openFile(MessageFormat.format(
									   Messages.getMessages().getString("Removing_data_item"),
									   new Object[]{describeItem()}));
		tracker.advance(0.4);

		/* register with the collection for removal updates */
		collection.addObserver(this, 536870912);

		/* delete the items */
		updateCount = 0;
		// The listener is registered and the counter zeroed before any delete is sent, so updates
		// that arrive during the delete calls are counted. Several items go out as one uid array
		// in dataItems order.
		if(dataItems.length==1) {
			collection.deleteDataItem(dataItems[0].getUid());
		} else {
			int[] ids = new int[dataItems.length];
			for(int i=0;i<ids.length;i++)
				ids[i] = dataItems[i].getUid();
			collection.deleteDataItems(ids);
		}

		/* update the ui */
		MainFrame.openFile(Messages.getMessages().getString("Informing_server_of_removal..."));
		tracker.advance(0.4);
	}

	@Override
	public final void unexecute() {
		// Undo is not supported: isUndoable always returns false, and reaching this method trips
		// the assertion.
		Asserts.assertWithMessage(false, "RemoveDataItemCommand.unexecute()::NotImplemented");
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final boolean blocks(Command a) {
		return false;
	}

	/**
	 * produce a name for this command.
	 */
	@Override
	public final String getName() {
		return new String(MessageFormat.format(Messages.getMessages().getString("Remove_data_item"), new Object[]{describeItem()}));
	}

	/**
	 * Return false since this command is not reversable.
	 *
	 * @return false always
	 */
	@Override
	public final boolean isUndoable() {
		return false;
	}

	/**
	 * something has changed on the collection - check it out.
	 */

	public final void update(int interest, Object payload) {

		if (payload instanceof DataItem) {

			// Removal updates must carry interest 536870912, the interest this command registered
			// in execute.
			Asserts.assertWithMessage(interest == 536870912, "RemoveDataItemCommand<init>::Invalid update");

			/* count this update */
			updateCount += 1;
			// Each DataItem update counts once. Getting more updates than items trips the
			// assertion.
			Asserts.assertWithMessage(updateCount <= dataItems.length, "RemoveDataItemCmd.update()::More updates than groups");

			/* all items removed: stop listening to the collection */
			if (updateCount == dataItems.length) {
				// After the last removal, stop listening under the same interest. Then wait on the
				// tracker under interest 8 so the ProgressItem branch finishes the command.
				collection.removeObserver(this, 536870912);

				MainFrame.openFile(Messages.getMessages().getString("Confirmation_received_Refreshing_framework"));
				tracker.addObserver(this, 8);

				/* refresh to show new state */
				MainFrame.getInstance().setDocument(tracker.createChild(0.2));
				tracker.complete();
				refreshFramework();
				return;
			}

		} else if (payload instanceof ProgressItem) {

			// ProgressItem updates come from the interest 8 registration above. This is the final
			// step: leave the tracker and the queue, and close the framework.
			Asserts.assertWithMessage(interest == 8, "RemoveDataItemCommand.update::Uknown interest");
			if (interest == 8) {
				tracker.removeObserver(this);
				CommandQueue.getInstance().removeCommand(this);
				MainFrame.openFile(Messages.getMessages().getString("Removal_complete."));
				MainFrame.closeFramework();
				return;
			}
		} else {
			Asserts.assertWithMessage(false, "SaveItemCommand.update::Unknown source");
		}
	}

	/**
	 * Called after all data items have been removed. The default
	 * behavior is to render the framework again; subclasses may override.
	 */
	protected void refreshFramework() {
		MainFrame.getInstance().render();
	}
}
