/*
 * Saves edits from a TimeSliceDialog2 to an existing time slice. When inheritKeyBindings returns
 * no current slice, the dialog is only disposed. Otherwise the range slice must pass validateSlice
 * before the dialog closes, and a failure leaves the dialog open.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.TimeSlicesDataItem;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TimeSlice;

final class SaveTimeSliceAction implements ActionListener {
	private final TimeSliceDialog tool;
	private TimeSliceDialog2 dialog;

	SaveTimeSliceAction(TimeSliceDialog owner, TimeSliceDialog2 dialog2) {
		this.tool = owner;
		this.dialog = dialog2;
	}

	public synchronized final void actionPerformed(ActionEvent event) {
		TimeSlice current = this.dialog.inheritKeyBindings();
		if (null == current) {
			synchronized (this.dialog) {
				this.dialog.dispose();
			}
			return;
		}
		TimeSlice slice = this.dialog.getTimeSliceForRange();
		if (!this.tool.validateSlice(slice)) {
			return;
		}
		this.dialog.dispose();

		if (null != current) {
			// When flag 4 or flag 8 is set on the current slice, the save is queued on the
			// CommandQueue with a document-store tracker and a detail dialog. Otherwise a plain
			// TimeSlicesDataItem runs directly through MainFrame.runCommand.
			if (current.hasData(4)
                || current.hasData(8)) {
				TimeSlicesDataItem cmd = new TimeSlicesDataItem(
						current, true);
				cmd.setTracker(MainFrame.getInstance()
                        .getDocumentStore()
                        .addItem());
                this.tool.showDetailDialog(
                        cmd.getTracker(),
						Messages.getMessages().getString(
								"Saving_TimeSlice"), //$NON-NLS-1$
						Messages.getMessages().getString(
								"Saving_TimeSlice...")); //$NON-NLS-1$
				CommandQueue.getInstance().submit(cmd);
				this.tool.detailDialog.setVisible(true);
				this.tool.detailDialog.repaint();
			} else {
				Command cmd = new TimeSlicesDataItem(current);
				MainFrame.runCommand(cmd);
			}
		}
	}
}
