/*
 * Log row for one message. The constructor snapshots the message's name, description, uid and
 * type, and the string form of the data, so later changes to either are not reflected.
 */
package com.velvalix.shared.message;

final class MessageLogEntry {

    MessageLogEntry(TrafficSniffer l, Message msg, Object data) {
        log = l;
        selected = false;
        name = msg.getName2();
        description = msg.toString();
        uid = msg.getUid();
        type = msg.getType();
        value = data == null ? "null" : data.toString();
    }

    @Override
    public final String toString() {
        // Shows the name and uid, prefixed by <S> when selected, e.g. "<S>
        // ExplicitQueryMessage:7".
        String s = "";
        if (selected)
            s += "<S> ";
        s += name;
        s += ":" + uid;
        return s;
    }

    @Override
    public final boolean equals(Object o) {
        // Two entries with the same uid are equal, whatever their other fields hold.
        if (o instanceof MessageLogEntry)
            if (((MessageLogEntry) o).uid == uid) {
            return true;
        }
        return false;
    }

    public int uid;
    public String name;
    public int type;
    public String value;
    public String description;
    public boolean selected;
    final TrafficSniffer log;
}
