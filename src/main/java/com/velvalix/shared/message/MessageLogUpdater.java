/*
 * Adds one logged message to the sniffer's two list models, keeping them row-aligned so a request
 * and its response share a row. It captures the sniffer, the message and a key at construction,
 * and run does all the work.
 */
package com.velvalix.shared.message;

final class MessageLogUpdater implements Runnable {

    private TrafficSniffer sniffer;
    private Message message;
    private Object key;

    MessageLogUpdater(TrafficSniffer sniffer, Message message, Object key) {
        this.sniffer = sniffer;
        this.message = message;
        this.key = key;
    }
    
    public final void run() {
    			MessageLogEntry logEntry = new MessageLogEntry(sniffer, message, key);
                // a matching response gets the entry inserted after it, a matching
                //  request gets the entry in its row of the responses list, anything
                //  else is appended as unmatched

                int index = sniffer.responses.indexOf(logEntry);
                // When an equal entry is found among the responses, this one goes in the row right
                // after it, and an arrow string fills the request column at that row.
                if (index != -1) {
                        sniffer.requests.insertElementAt("    --->", index + 1);
                        sniffer.responses.insertElementAt(logEntry, index + 1);
                }
                else {
                        index = sniffer.requests.indexOf(logEntry);
                        if ( index != -1) {

                                // If the response column is too short to reach the request's row,
                                // "..." strings pad it. With responses of size 1 and a match at
                                // index 3, three fillers bring the size to 4, and then index 3 is
                                // replaced.
                                if (sniffer.responses.size() <= index) {
                                        while (sniffer.responses.size() <= index)
                                                sniffer.responses.addElement("...");
                                }
                                sniffer.responses.setElementAt(logEntry, index);
                        }
                        else {
                                // With no match at all, a label string and the entry are appended
                                // together, so both columns still grow by exactly one row.
                                sniffer.requests.addElement("   Unmatched Incoming Msg.");
                                sniffer.responses.addElement(logEntry);
                        }
                }
        }

}
