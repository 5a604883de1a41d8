/*
 * Data item with four lazily loaded fields, each tied to a bit in a field mask: location 8,
 * disclosure 4, label type 16, text 128. Getters request a missing field with requestFields and
 * then block in waitFor; the private setters store the value, mark its bit, notifyAll and notify
 * observers with that bit. The same bits decide what writeTo emits and what the DataReader
 * constructor reads back, and set copies the flagged fields from another label with the same uid.
 * Fetches and saves use the messages built by createRequest and createUpdate.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeThreeMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.ItemsRequestMsg;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Point;
import java.io.IOException;

public final class Label2 extends DataItem {
    private Point location;
    private int disclosure;
    private String text;
    private byte labelType = -1;

    /**
     * The owner is registered as an observer with mask 128, the text bit.
     */
    public Label2(int id, LabelCollection owner) {
        super(id, owner);
        if (owner != null) {
            this.addObserver(owner, 128);
        }

    }

    /**
     * Reads uid, then the mask as an unsigned short, then only the fields whose bits are set, in
     * writeTo's order: location, disclosure, label type, text. A mask of 136 (8 and 128) reads x,
     * y, then the text.
     */
    public Label2(DataReader reader) throws ParseException {
        try {
            this.setUid(reader.readInt());
            int mask = reader.readUnsignedShort();
            if ((mask & 8) != 0) {
                int x = reader.readUnsignedShort();
                int y = reader.readUnsignedShort();
                this.setLocation3(new Point(x, y));
            }

            if ((mask & 4) != 0) {
                this.setDisclosure(reader.readUnsignedShort());
            }

            if ((mask & 16) != 0) {
                this.setLabelType(reader.readByte());
            }

            if ((mask & 128) != 0) {
                this.setText3(reader.readEncodedString());
            }

        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
    }

    /**
     * A request goes out only if the field is neither loaded nor present; waitFor runs in either
     * case.
     */
    public final synchronized Point getLocation() {
        this.refreshStateKey();
        if (!this.isLoaded(8) && !this.hasData(8)) {
            this.requestFields(8);
        }

        this.waitFor(8);
        return this.location;
    }

    /**
     * Coordinates are written by writeTo as unsigned shorts, so only values 0 to 65535 survive a
     * write and read.
     */
    private synchronized void setLocation3(Point location) {
        Asserts.assertWithMessage(location != null, this.getClass().getName() + ".setLocation()::Attempt to set location to null.");
        this.refreshStateKey();
        this.location = location;
        this.markData(8);
        this.notifyAll();
        this.notifyObservers(8, this);
    }

    public final synchronized int getDisclosure() {
        if (!this.isLoaded(4) && !this.hasData(4)) {
            this.requestFields(4);
        }

        this.waitFor(4);
        return this.disclosure;
    }

    /**
     * Must be non-negative; written as an unsigned short, so values up to 65535 round-trip.
     */
    private synchronized void setDisclosure(int disclosure) {
        Asserts.assertWithMessage(disclosure >= 0, this.getClass().getName() + ".setDisclosure()::Attempt to set disclosure to negative. ");
        this.disclosure = disclosure;
        this.markData(4);
        this.notifyAll();
        this.notifyObservers(4, this);
    }

    public final synchronized String getText() {
        this.refreshStateKey();
        if (!this.isLoaded(128) && !this.hasData(128)) {
            this.requestFields(128);
        }

        this.waitFor(128);
        return this.text;
    }

    public final synchronized void setText3(String text) {
        Asserts.assertWithMessage(text != null, this.getClass().getName() + ".setText()::Attempt to set text to null.");
        this.refreshStateKey();
        this.text = text;
        this.markData(128);
        this.notifyAll();
        this.notifyObservers(128, this);
    }

    public final synchronized byte getLabelType() {
        this.refreshStateKey();
        if (!this.isLoaded(16) && !this.hasData(16)) {
            this.requestFields(16);
        }

        this.waitFor(16);
        return this.labelType;
    }

    /**
     * Accepts only 0 to 4; the field is -1 until a type is set.
     */
    private synchronized void setLabelType(byte labelType) {
        Asserts.assertWithMessage(labelType == 1 || labelType == 2 || labelType == 3 || labelType == 4 || labelType == 0, this.getClass().getName() + ".setLabelType()::Attempt to set to invalid label type.");
        this.refreshStateKey();
        this.labelType = labelType;
        this.markData(16);
        this.notifyAll();
        this.notifyObservers(16, this);
    }

    /**
     * Each copied field is read through the other label's getter, which may itself fetch and block
     * on that field.
     */
    @Override
    public final synchronized void set(DataItem item, int flags) {
        Asserts.assertWithMessage(item instanceof Label2, this.getClass().getName() + ".set()::Attempt to do a set with a non-label. ");
        Label2 other = (Label2)item;
        Asserts.assertWithMessage(other.getUid() == this.getUid(), "Mismatched ids in Label.set() ");
        if (hasFlags(8, flags)) {
            this.setLocation3(other.getLocation());
        }

        if (hasFlags(4, flags)) {
            this.setDisclosure(other.getDisclosure());
        }

        if (hasFlags(16, flags)) {
            this.setLabelType(other.getLabelType());
        }

        if (hasFlags(128, flags)) {
            this.setText3(other.getText());
        }

    }

    /**
     * Reads fields directly without loading, so unloaded ones show their defaults: 0, null or -1.
     */
    @Override
    public final String toString() {
        String ret = "";
        ret = ret + "Label" + "|";
        ret = ret + "|";
        ret = ret + "id: " + this.getUid();
        ret = ret + " label type: " + this.labelType;
        ret = ret + " disclosure: " + this.disclosure;
        ret = ret + " location: " + this.location;
        ret = ret + " text: " + this.text;
        return ret;
    }

    /**
     * The mask written is getDataMask, and only fields with data follow, matching the DataReader
     * constructor's reading order.
     */
    @Override
    public final void writeTo(ByteWriter w) {
        w.writeInt(this.getUid());
        w.writeUnsignedShort(this.getDataMask());
        if (this.hasData(8)) {
            w.writeUnsignedShort(this.location.x);
            w.writeUnsignedShort(this.location.y);
        }

        if (this.hasData(4)) {
            w.writeUnsignedShort(this.disclosure);
        }

        if (this.hasData(16)) {
            w.writeByte(this.labelType);
        }

        if (this.hasData(128)) {
            w.writeString(this.text);
        }

    }

    @Override
    protected final DataItemRequestMessage createRequest(int id, int mask) {
        return new DataItemRequestTypeThreeMessage(id, mask);
    }

    @Override
    protected final DataItemSaveMessage createUpdate(DataItem item) {
        return new ItemsRequestMsg((Label2)item);
    }
}
