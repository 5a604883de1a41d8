/*
 * Refreshes a TimeSliceDialog after the selection state of one time slice changes. For a flagged
 * slice, it enables the edit, remove and new-group buttons when needed, scrolls the table to the
 * slice's row, and sets the status label. For an unflagged slice, it disables those buttons and
 * shows the no-selection message. The table model is reset and repainted in both cases.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.TimeZone;

import com.velvalix.shared.model.TimeSlice;

final class SelectionRefresher implements Runnable {
	private final TimeSliceDialog tool;
	private TimeSlice timeSlice;
    

	SelectionRefresher(TimeSliceDialog timeSliceTool, TimeSlice slice) {
		this.tool = timeSliceTool;
		this.timeSlice = slice;
	}

	public final void run() {
        Rectangle rect;
        boolean observing ;
        
        if (this.timeSlice.isFlagged()) {
			// The buttons are switched on only when edit is currently disabled and the slice set
			// has at least one element; repeated runs leave buttons that are already enabled
			// alone.
			if (!this.tool.editButton.isEnabled() && this.tool.sliceSet.getElements().hasMoreElements()) {
				this.tool.editButton.setEnabled(true);
				this.tool.removeButton.setEnabled(true);
				this.tool.newGroupButton.setEnabled(true);
			}
			rect = this.tool.table.getCellRect(this.tool.table.toViewRow(this.tool.table
            .indexOfItem(this.timeSlice)), 1,
					true);
            // A row at or below the top of the viewport is scrolled into view. A row above the top
            // becomes the new view position, so scrolling upward puts that row first.
            if (rect.y >= this.tool.scrollPane.getViewport()
                    .getViewPosition().y)
            {
    			this.tool.scrollPane.getViewport().scrollRectToVisible(rect);
            }
            else
            {
                this.tool.scrollPane.getViewport().setViewPosition(
                        new Point(rect.x, rect.y));
            }
            // The result decides between showing the slice in the label now and requesting the
            // dates, whose arrival the dialog turns into a TimeSliceLabelUpdater.
            observing = this.timeSlice.observeIfMissing(12, this.tool);
            if (observing)
            {
				// Uses the short date style in the application's locale, with the zone fixed to
				// GMT so the slice times are not shifted into the local zone.
				DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
						Application.getLocale());
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
                this.tool.statusLabel
                .setText(Messages.getMessages()
                        .getString(
                                "Currently_Displaying:_") //$NON-NLS-1$
                        + this.timeSlice.getLabel()
                        + "(" //$NON-NLS-1$
                        + format.format(
                                this.timeSlice.getStartTime())
                        + " - " //$NON-NLS-1$
                        + format.format(
                                this.timeSlice.getEndTime())
                        + ")"); //$NON-NLS-1$
            }
            else
            {
                this.timeSlice.requestFields(12);
            }
		} else {
			this.tool.editButton.setEnabled(false);
			this.tool.removeButton.setEnabled(false);
			this.tool.newGroupButton.setEnabled(false);
			this.tool.statusLabel.setText(Messages.getMessages().getString(
					"No_TimeSlices_selected.")); //$NON-NLS-1$
		}
		this.tool.table.resetModel();
		this.tool.table.repaint();
	}
}
