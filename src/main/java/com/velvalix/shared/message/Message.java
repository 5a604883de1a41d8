/*
 * Base of every message. It holds the type, a uid, flag bits, a reply marker and an optional
 * display name, and writes or reads the header that precedes each body: an unsigned short type, an
 * unsigned short uid, then one byte. Subclasses call decodeHeader first when parsing and
 * encodeHeader first in encode.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;
import java.io.Serializable;

public abstract class Message implements Serializable {

    /**
     * Starts true, so outgoing headers set bit 2 unless a decoded header cleared it.
     */
    private boolean reply = true;
    private int flags;
    private int type;
    private int uid;
    private String name;

    protected Message(int messageType) {
        this(messageType, 1);
    }

    protected Message(int messageType, String messageName) {
        this(messageType, 1, messageName);
    }

    private Message(int messageType, int priority, String messageName) {
        type = messageType;
        flags = priority;
        name = messageName;
    }

    private Message(int messageType, int priority) {
        this(messageType, 1, null);
    }

    public final int getFlags() {
        return flags;
    }

    public final int getType() {
        return type;
    }

    protected final void encodeHeader(ByteWriter out) {
        out.writeUnsignedShort(type);
        out.writeUnsignedShort(uid);
        // With the constructor default of flags 1 and reply true, this byte is 5.
        out.writeUnsignedByte(flags | (reply ? 4 : 0));
    }

    public final void setUid(int u) {
        uid = u;
    }

    public final int getUid() {
        return uid;
    }

    protected final void decodeHeader(DataReader in) throws IOException {
        try {
            // The type short is not read here, so the reader must already be past it.
            uid                    = in.readUnsignedShort();
            // low two bits hold the flags, bit 2 the reply flag
            int i                  = in.readUnsignedByte();
            flags                  = i & 0x3;
            reply                  = ((i & 4) == 4);
        } catch (java.io.EOFException ae) {
            throw new IOException(ae.toString());
        }
    }

    public abstract void encode(ByteWriter out);

    public final String getName2()
    {
            // Without a name, returns the simple class name, e.g. ExplicitQueryMessage for
            // com.velvalix.shared.message.ExplicitQueryMessage.
            if (name == null)
             return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1);
            else
             return name;
    }

    public final boolean getReply() {
            return reply;
    }
}
