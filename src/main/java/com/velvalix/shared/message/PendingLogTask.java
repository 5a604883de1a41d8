/*
 * Runnable that, when run, appends a new MessageLogEntry to the log's requests and a "Pending..."
 * placeholder to its responses, so the two lists stay at matching positions.
 */
package com.velvalix.shared.message;

final class PendingLogTask implements Runnable {

    PendingLogTask(TrafficSniffer l, Message msg, Object data) {
        log = l;
        message = msg;
        this.data = data;
    }

    public final void run() {
        MessageLogEntry entry = new MessageLogEntry(log, message, data);
        log.requests.addElement(entry);
        log.responses.addElement("Pending...");
    }

    private TrafficSniffer log;
    private Message message;
    private Object data;
}
