/*
 * Ends a Layout's loading state when the thread runs: it clears the flag and the link, sets the
 * default cursor through setCursorOnAll, then repaints.
 */
package com.velvalix.shared.ui2;

final class LoadThread extends Thread {
   private Layout text;

   LoadThread(Layout text) {
      this.text = text;
   }

   public final void run() {
      this.text.loading = false;
      this.text.clearLink();
      this.text.setCursorOnAll(Layout.defaultCursor);
      this.text.repaint();
   }
}
