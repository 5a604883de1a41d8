/*
 * Runnable that calls updateLabels on the time slice tool given at construction.
 */
package com.velvalix.shared.ui;

public final class ViewRepaintRunnable implements Runnable {
	private TimeSliceTool timeSliceTool;

  public ViewRepaintRunnable(TimeSliceTool timeslicetool)
  {
    timeSliceTool = timeslicetool;
  }

  public final void run()
  {
    timeSliceTool.updateLabels();
  }
}
