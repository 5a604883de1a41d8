/*
 * A document panel that keeps a back-history stack and a forward stack, and creates one slot cache
 * shared by all instances. Before each navigation it snapshots the current frame tree into a queue
 * and pushes it onto history, then clears forward.
 */
package app.html;

import java.util.Stack;

public final class HtmlDocument extends DocumentPanel {
    private Stack history = new Stack ();

    private Stack forward = new Stack ();

    private static SlotCache cache = null;

    public HtmlDocument () {
        // The cache is static, so only the first instance ever creates it; later instances reuse
        // it.
        if (cache == null) {
            cache = new SlotCache (1000000);
        }
    }

    final static SlotCache getCache () {
        return cache;
    }

    @Override
    public final void navigate (String title, String target, String referer) {
        // A snapshot is taken only when the top frame has a base URL, so the blank state before
        // the first page is never recorded.
        if (topFrame.getBaseUrlText().length() >= 1) {
            SyncQueue sq = new SyncQueue ();
            topFrame.emitFrames(sq);
            history.push(sq);
            // A fresh navigation makes any forward entries unreachable, so they are dropped.
            if (!forward.empty()) forward.removeAllElements();
        }
        super.navigate(title, target, referer);
    }
}
