package com.velvalix.shared.message;

import com.velvalix.shared.model.IdSelection;

/**
 * Sends its message on construction. getIds then blocks until the reply delivers ids.
 */
public final class ResponseWaiter extends IdSelection implements MessageListener {

    private ResponseWaiter(ServerConnection mc) {
        router = mc;
    }

    public ResponseWaiter(ServerConnection mc, Message toSend) {
        this(mc);
        clearIds();
        router.sendMessage(toSend, this);
    }

    // blocks until a response has delivered the ids
    @Override
    public final synchronized int[] getIds() {
        while (super.getIds() == null) {
            try {
                // An interrupt restores the thread's interrupt status and ends the wait, returning
                // null. The loop also absorbs spurious wakeups.
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return super.getIds();
            }
        }
        return super.getIds();
    }


    public final synchronized void onMessage(Message msgr) {
        // The reply must be an IdResponseMessage, or the cast throws.
        setIds(((IdResponseMessage) msgr).getIds());
        notifyAll();
    }

    private ServerConnection router;
}
