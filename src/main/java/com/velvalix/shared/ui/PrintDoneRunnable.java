package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.PagePrinter;

final class PrintDoneRunnable implements Runnable {
  private PrintJobRunnable tool;

  PrintDoneRunnable(PrintJobRunnable job) {
    tool = job;
  }

  public final void run() {
    boolean done = PagePrinter.printMap();
    // The job's progress item takes its second half and completes whether printing finished or
    // was cancelled.
    tool.progressItem.advance(.5);
    tool.progressItem.complete();
    if (done) {
      MainFrame.openFile(Messages.getMessages().getString("Done_printing_map."));
    }
    else {
      MainFrame.openFile(Messages.getMessages().getString("Print_cancelled."));
    }
    // The framework is closed after the message, whatever the outcome.
    MainFrame.closeFramework();
  }
}
