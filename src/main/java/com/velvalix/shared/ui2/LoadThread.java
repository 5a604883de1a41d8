package com.velvalix.shared.ui2;

final class LoadThread extends Thread {
   private HtmlText text;

   LoadThread(HtmlText text) {
      this.text = text;
   }

   /**
    * The loading flag is cleared before finishLoad; the repaint comes last so the final state is
    * drawn.
    */
   public final void run() {
      this.text.setLoading(false);
      HtmlText.finishLoad(this.text, null);
      this.text.setCursorOnAll(HtmlText.defaultCursor);
      this.text.repaint();
   }
}
