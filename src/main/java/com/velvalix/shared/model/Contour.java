/*
 * Holds one contour item whose fields arrive lazily and are tracked bit by bit in the DataItem
 * load and data masks. The parsing constructor reads a uid, a field mask and then only the fields
 * whose bits are set, in a fixed order that writeTo mirrors, so the two must change together.
 * Public getters request a missing field from the item's collection and block in waitFor until the
 * matching private setter marks it present. Each setter then wakes waiting threads and notifies
 * observers registered for that field bit, and set copies selected fields from another Contour
 * with the same uid.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.IdRangeRequestMsg;
import com.velvalix.shared.message.ObjectBatchMessage;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;

// Field bits: 4 disclosure, 8 coordinates, 16 elevation, 32 parent id,
// 64 child ids, 128 label, 256 slope.
public final class Contour extends DataItem {

    /**
     * Polygon vertices; each coordinate is written and read as an unsigned 16-bit value, so only
     * 0..65535 round-trips.
     */
    private Polygon coordinates;
    private int disclosure;
    /**
     * Read from one unsigned byte, so parsed values lie in 0..255.
     */
    private short elevation;
    private String label;
    /**
     * Starts at -1, the value writeTo asserts against when bit 32 is present.
     */
    private int parentId = -1;
    /**
     * Starts as an empty array rather than null; parsed arrays end exactly as long as the count
     * read.
     */
    private int[] childIds = new int[0];
    private boolean slope = false;

    public Contour(int uid, DataItemCollection source) {
        super(uid, source);
    }

    /**
     * A mask of 4 | 128 = 132 makes it read only a disclosure and a label; every absent field
     * keeps its initial value and its bits stay clear in both masks.
     */
    public Contour(DataReader reader) throws ParseException {
        try {
            // The uid comes first and unconditionally, before the mask; setUid also marks bit 2.
            setUid(reader.readInt());
            int mask = reader.readUnsignedShort();

            if ((mask & 4) != 0)
                setDisclosure(reader.readUnsignedShort());

            if ((mask & 16) != 0)
                setElevation((short) reader.readUnsignedByte());

            if ((mask & 128) != 0)
                setLabel(reader.readEncodedString());

            if ((mask & 32) != 0)
                setParentId(reader.readInt());

            if ((mask & 64) != 0) {
                // Elements are read one at a time and the array grows in steps, so a large count
                // is not allocated before the data behind it has been read.
                int entries = readCount(reader);
                int[] ids = new int[0];

                for (int i = 0; i < entries; i++) {
                    if (i == ids.length)
                        ids = grow(ids, entries);
                    ids[i] = reader.readInt();
                }

                setChildIds(ids);
            }

            if ((mask & 8) != 0) {
                int points = readCount(reader);
                int[] xPoints = new int[0];
                int[] yPoints = new int[0];

                for (int i = 0; i < points; i++) {
                    if (i == xPoints.length) {
                        xPoints = grow(xPoints, points);
                        yPoints = grow(yPoints, points);
                    }
                    xPoints[i] = reader.readUnsignedShort();
                    yPoints[i] = reader.readUnsignedShort();
                }

                // After the loop both arrays are exactly points long (see grow), and a count of 0
                // gives a polygon with no vertices.
                setCoordinates(new Polygon(xPoints, yPoints, points));
            }

            if ((mask & 256) != 0)
                setSlope(reader.readUnsignedByte() == 1);

        } catch (IOException ex) {
            throw new ParseException(ex.toString());
        }
    }

    /**
     * Rejects negative counts before they reach the loops; zero is allowed and yields an empty
     * result.
     */
    private static int readCount(DataReader reader) throws IOException, ParseException {
        int count = reader.readInt();
        if (count < 0)
            throw new ParseException("Negative element count: " + count);
        return count;
    }

    private static int[] grow(int[] array, int count) {
        // With count 40 the sizes go 16, 32, then 40: each step doubles, starting from at least
        // 16, and is capped at count, so once all elements are read the length equals count. The
        // long arithmetic keeps array.length * 2 from overflowing.
        int size = (int) Math.min(Math.max(16L, array.length * 2L), count);
        int[] larger = new int[size];
        System.arraycopy(array, 0, larger, 0, array.length);
        return larger;
    }

    public final synchronized Polygon getCoordinates() {
        refreshStateKey();

        // Requests only when the field is neither in flight nor present; requestFields marks it
        // loaded, so repeated calls while waiting send no duplicate request.
        if (!isLoaded(8)
                && !hasData(8))
            requestFields(8);

        // Blocks, re-checking after each timed wait of 100, until a setter marks bit 8 as data,
        // even when no request was sent because one is already in flight.
        waitFor(8);

        return coordinates;
    }

    private synchronized void setCoordinates(Polygon coordinates) {
        // Null is refused because getBounds and writeTo dereference the polygon.
        Asserts.assertWithMessage(
                coordinates != null,
                getClass().getName() + ".setCoordinates()::Attempt to set to a null value. ");

        refreshStateKey();
        this.coordinates = coordinates;

        // Marking both bits is what ends the loop in waitFor; notifyAll wakes the threads blocked
        // there.
        markLoaded(8);
        markData(8);

        notifyAll();

        // Observers registered for bit 8 are told only after the value is stored, so they see the
        // new polygon.
        notifyObservers(8, this);
        
        notifyAll();
    }

    public final synchronized int getDisclosure() {
        if (!isLoaded(4)
                && !hasData(4))
            requestFields(4);

        waitFor(4);

        return disclosure;
    }

    private synchronized void setDisclosure(int disclosure) {
        Asserts.assertWithMessage(
                disclosure >= 0,
                getClass().getName()
                        + ".setDisclosure()::Attempt to set to a negative disclosrue.");
        this.disclosure = disclosure;

        markLoaded(4);
        markData(4);

        notifyAll();

        notifyObservers(4, this);
    }

    public final synchronized short getElevation() {
        refreshStateKey();

        if (!isLoaded(16)
                && !hasData(16))
            requestFields(16);

        waitFor(16);

        return elevation;
    }

    private synchronized void setElevation(short elevation) {
        refreshStateKey();

        this.elevation = elevation;

        markLoaded(16);
        markData(16);

        notifyAll();

        notifyObservers(16, this);
    }

    public final synchronized String getLabel() {
        refreshStateKey();

        if (!isLoaded(128)
                && !hasData(128))
            requestFields(128);

        waitFor(128);

        return label;
    }

    private synchronized void setLabel(String label) {
        Asserts.assertWithMessage(label != null,
                getClass().getName()
                        + ".setLabel()::Attempt to set label to null. ");

        refreshStateKey();

        this.label = label;

        markLoaded(128);
        markData(128);

        notifyAll();

        notifyObservers(128, this);
    }

    public final synchronized int getParentId() {
        refreshStateKey();

        if (!isLoaded(32)
                && !hasData(32))
            requestFields(32);

        waitFor(32);

        return parentId;
    }

    private synchronized void setParentId(int parentId) {
        refreshStateKey();

        this.parentId = parentId;

        markLoaded(32);
        markData(32);

        notifyAll();

        notifyObservers(32, this);
    }

    /**
     * Returns the stored array itself, so callers share it with this item.
     */
    public final synchronized int[] getChildIds() {
        refreshStateKey();

        if (!isLoaded(64)
                && !hasData(64))
            requestFields(64);

        waitFor(64);

        return childIds;
    }

    private synchronized void setChildIds(int[] childIds) {
        refreshStateKey();

        this.childIds = childIds;

        markLoaded(64);
        markData(64);

        notifyAll();

        notifyObservers(64, this);
    }

    private synchronized void setSlope(boolean slope) {
        this.slope = slope;

        markLoaded(256);
        markData(256);

        notifyAll();

        notifyObservers(256, this);
    }

    public final synchronized boolean getSlope() {
        if (!isLoaded(256)
                && !hasData(256))
            requestFields(256);

        waitFor(256);

        return slope;
    }

    /**
     * Reads coordinates directly without requesting or waiting, so bit 8 must already be present.
     */
    public final synchronized Rectangle getBounds() {
        return coordinates.getBounds();
    }

    @Override
    public final synchronized void set(DataItem object, int fieldMask) {
        Asserts.assertWithMessage(object instanceof Contour, getClass()
                .getName() + ".set()::WRong type sent to set()");

        Contour that = (Contour) object;

        Asserts.assertWithMessage(that.getUid() == this.getUid(),
                "Mismatched ids in Contour.set() ");

        if (hasFlags(4, fieldMask))
            setDisclosure(that.getDisclosure());

        if (hasFlags(16, fieldMask))
            setElevation(that.getElevation());

        if (hasFlags(128, fieldMask))
            setLabel(that.getLabel());

        if (hasFlags(32, fieldMask))
            setParentId(that.getParentId());

        if (hasFlags(64, fieldMask))
            setChildIds(that.getChildIds());

        if (hasFlags(8, fieldMask))
            setCoordinates(that.getCoordinates());
        
        if(hasFlags(256, fieldMask))
            setSlope(that.getSlope());
    }

    @Override
    public final String toString() {
        String out = "";

        out += "Contour||";
        out += "id: " + getUid();
        out += " disclosure: " + disclosure;
        out += " elevation: " + elevation;
        out += " label: " + label;
        out += " parent id: " + parentId;
        out += " child ids: " + childIds;
        out += " coordinates: " + coordinates;
        // Slope prints as null until bit 256 is present, since its false default would otherwise
        // look like a real value.
        out += " slope: " + (hasData(256) ? ""
                + slope : "null");

        return out;
    }

    @Override
    public final synchronized void writeTo(ByteWriter writer) {
        writer.writeInt(getUid());
        // The data mask includes bit 2 from setUid; the parsing constructor ignores that bit
        // because it reads the uid unconditionally.
        writer.writeUnsignedShort(getDataMask());

        // Fields go out in the order the parsing constructor reads them: 4, 16, 128, 32, 64, 8,
        // 256.
        if (hasData(4)) {
            Asserts.assertCondition(disclosure != -1);
            writer.writeUnsignedShort(disclosure);
        }

        if (hasData(16)) {
            Asserts.assertCondition(elevation != -1);
            writer.writeUnsignedByte(elevation);
        }

        if (hasData(128)) {
            Asserts.assertCondition(label != null);
            writer.writeString(label);
        }

        if (hasData(32)) {
            Asserts.assertCondition(parentId != -1);
            writer.writeInt(parentId);
        }

        if (hasData(64)) {
            Asserts.assertCondition(childIds != null);
            // Length prefix then each id, matching readCount and the child loop in the
            // constructor.
            writer.writeInt(childIds.length);

            for (int i = 0; i < childIds.length; i++)
                writer.writeInt(childIds[i]);
        }

        if (hasData(8)) {
            writer.writeInt(coordinates.npoints);

            for (int i = 0; i < coordinates.npoints; i++) {
                writer.writeUnsignedShort(coordinates.xpoints[i]);
                writer.writeUnsignedShort(coordinates.ypoints[i]);
            }
        }

        if (hasData(256))
            writer.writeUnsignedByte(slope ? 1 : 0);
    }

    @Override
    protected final DataItemRequestMessage createRequest(int uid, int dataMask) {
        // Used by requestFields to fetch the missing bits for this uid.
        return new IdRangeRequestMsg(uid, dataMask);
    }

    @Override
    protected final DataItemSaveMessage createUpdate(DataItem data) {
        // Used by saveModifiedData; the cast requires the pending copy to be a Contour.
        return new ObjectBatchMessage((Contour) data);
    }
}
