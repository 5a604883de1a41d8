/*
 * Runnable that calls refreshList on the time slice tool given at construction.
 */
package com.velvalix.shared.ui;

public final class ViewRefreshRunnable implements Runnable {
	private TimeSliceTool timeSliceTool;

  public ViewRefreshRunnable(TimeSliceTool timeslicetool)
  {
    timeSliceTool = timeslicetool;
  }

  public final void run()
  {
    timeSliceTool.refreshList();
  }
}
