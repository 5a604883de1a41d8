package com.velvalix.shared.message;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface MessageListener {

    /** Receives a message. */
    public void onMessage(Message msg);

}
