/*
 * Creates time slices from a TimeSliceDialog2 and submits them on the CommandQueue while the
 * owning TimeSliceDialog shows a progress display. It uses the single slice from
 * getTimeSliceForRange when there is one, and the dialog's automatic slices otherwise. Every slice
 * must pass validateSlice before the dialog is disposed. A failure returns with the dialog still
 * open and nothing submitted.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.TimeSlicesDataItem;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TimeSlice;

final class CreateTimeSliceAction implements ActionListener {
	private final TimeSliceDialog tool;
	private TimeSliceDialog2 dialog;

	CreateTimeSliceAction(TimeSliceDialog owner, TimeSliceDialog2 dialog2) {
		this.tool = owner;
		this.dialog = dialog2;
	}

	public synchronized final void actionPerformed(ActionEvent event) {
		TimeSlicesDataItem command;
        TimeSlice slice = this.dialog.getTimeSliceForRange();
        if (null != slice)
        {
            if (!this.tool.validateSlice(slice))
            {
                return;
            }
            this.dialog.dispose();
            slice.clearData(192);
            command = new TimeSlicesDataItem(slice, true);
        }
        else
        {
            // In the automatic path, a failing slice stops the loop, but the slices that passed
            // before it already have clearData(192) applied.
            Vector slices = this.dialog.getAutomaticSlices();
            for (Enumeration en = slices.elements();
                 en.hasMoreElements();
                )
            {
                TimeSlice in = (TimeSlice) en.nextElement();
                if (!this.tool.validateSlice(in))
                {
                    return;
                }
                in.clearData(192);
            }
            this.dialog.dispose();
            command = new TimeSlicesDataItem(slices);
        }

		// The tracker from the document store must be set before showDetailDialog reads it back
		// and before the command is queued.
		command.setTracker(
                MainFrame.getInstance().getDocumentStore()
                .addItem());
        this.tool.showDetailDialog(command.getTracker(),
				Messages.getMessages().getString("Creating_TimeSlice"), //$NON-NLS-1$
				Messages.getMessages().getString("Creating_TimeSlice...")); //$NON-NLS-1$
        CommandQueue.getInstance().submit(command);
		this.tool.detailDialog.setVisible(true);
		this.tool.detailDialog.repaint();
	}
}
