package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeOneMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.ObjectBatchReplyMessage;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.util.Date;

// A data item holding a label, start and end time, modification and creation
// dates, a document count, document ids and a published flag.
public final class TimeSlice extends DataItem {
    /** Start time. */
    private Date startTime = null;

    /** End time. */
    private Date endTime = null;

    /** User readable label. */
    private String label = null;

    /**
     * The mask bits are 4 start, 8 end, 16 label, 32 published, 64 mod date, 128 create date, 256
     * document count and 512 document ids. Bit 1024 is only used to notify about the flagged
     * state.
     */
    private Date modDate = null;

    private Date createDate = null;

    private int numDocs = -1;

    private int[] docIds = null;

    /** Flag denoting whether the data is available for viewing. */
    private boolean published = false;

    /** Indicates if the item has been flagged. */
    private boolean flagged = false;

    /**
     * Instantiates the simple TimeSlice object which holds some information on
     * the given DataItem. Attached to the given
     * <CODE>DataItemCollection</CODE> object.
     * 
     * @param id
     *            the id of this DataItem
     * @param con
     *            the owner of this DataItem
     */
    public TimeSlice(int id, DataItemCollection con) {
        super(id, con);
    }

    /**
     * Instantiate a new TimeSlice from the stream of data passed in. A short of
     * flags after the id tells which of the optional fields follow.
     */
    public TimeSlice(DataReader dr) throws ParseException {
        try {
            setUid(dr.readInt());
            // Fields are read in the order label, start, end, mod date, create date, count, ids,
            // published. This is not bit order, and writeTo uses the same sequence.
            short loadflags = dr.readShort();

            if ((loadflags & 16) == 16)
                setLabel(dr.readEncodedString());
            if ((loadflags & 4) == 4)
                setStartTime(new Date(1000L * dr.readLong()));
            if ((loadflags & 8) == 8)
                setEndTime(new Date(1000L * dr.readLong()));
            if ((loadflags & 64) == 64)
                setModDate(new Date(1000L * dr.readLong()));
            if ((loadflags & 128) == 128)
                setCreateDate(new Date(1000L * dr.readLong()));
            // clearLoaded(int) stores this value as the document count.
            if ((loadflags & 256) == 256)
                clearLoaded(dr.readInt());
            if ((loadflags & 512) != 0) {
                int numDocs = dr.readInt();
                // A negative count is rejected before any allocation happens.
                if (numDocs < 0) {
                    throw new ParseException("Invalid document count: " + numDocs);
                }
                // The array starts at no more than 1024 entries and only grows as ids are actually
                // read, so a large count does not allocate its full size up front. A stream that
                // ends early surfaces as a ParseException.
                int[] ids = new int[Math.min(numDocs, 1024)];

                for (int x = 0; x < numDocs; x++) {
                    if (x == ids.length) {
                        // Doubling is done in long so it cannot overflow, and it is capped at
                        // numDocs so the final array is exactly that long. For example, 5000 grows
                        // 1024, 2048, 4096, 5000. A count of 0 gives an empty array.
                        int[] grown = new int[(int) Math.min((long) numDocs, 2L * ids.length)];
                        System.arraycopy(ids, 0, grown, 0, ids.length);
                        ids = grown;
                    }
                    ids[x] = dr.readInt();
                }
                setDocIds(ids);
            }
            if ((loadflags & 32) == 32)
                setPublished(dr.readByte() == 1);
        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
    }

    @Override
    public final synchronized void reset() {
        // Only the label and the two times are cleared here. The other fields keep their values.
        super.reset();

        label = null;
        startTime = null;
        endTime = null;
    }

    /** ****************************** Public Methods ************************************* */
    /**
     * Gets the start time, requesting it if it is not yet loaded.
     * 
     * @return Start time of the Timeslice.
     */
    public final synchronized Date getStartTime() {
        // A field is requested only when it is neither loaded nor present. waitFor is called
        // either way.
        if (!isLoaded(4) && !hasData(4)) {
            requestFields(4);
        }
        waitFor(4);
        return startTime;
    }

    /**
     * Gets the end time, requesting it if it is not yet loaded.
     * 
     * @return End time of the Timeslice.
     */
    public final synchronized Date getEndTime() {
        if (!isLoaded(8) && !hasData(8)) {
            requestFields(8);
        }
        waitFor(8);
        return endTime;
    }

    /**
     * Gets the User readable label.
     * 
     * @return User readable label of this Timeslice.
     */
    public final synchronized String getLabel() {
        if (!isLoaded(16) && !hasData(16)) {
            requestFields(16);
        }
        waitFor(16);
        return label;
    }

    /**
     * Check to see if this TimeSlice is published.
     * 
     * @return True if the TimeSlice is published.
     */
    public final synchronized boolean isPublished() {
        if (!isLoaded(32) && !hasData(32)) {
            requestFields(32);
        }
        waitFor(32);
        return published;
    }

    public final synchronized int getNumDocs() {
        // refreshStateKey is called only before the count, ids and the two dates, not before the
        // start, end, label or published getters.
        refreshStateKey();
        if (!isLoaded(256) && !hasData(256)) {
            requestFields(256);
        }
        waitFor(256);
        return numDocs;
    }

    public final synchronized int[] getDocIds() {
        refreshStateKey();
        if (!isLoaded(512) && !hasData(512)) {
            requestFields(512);
        }
        waitFor(512);
        return docIds;
    }

    public final synchronized Date getModDate() {
        refreshStateKey();
        if (!isLoaded(64) && !hasData(64)) {
            requestFields(64);
        }
        waitFor(64);
        return modDate;
    }

    public final synchronized Date getCreateDate() {
        refreshStateKey();
        if (!isLoaded(128) && !hasData(128)) {
            requestFields(128);
        }
        waitFor(128);
        return createDate;
    }

    /**
     * Merge in the indicated segments of data into this timeslice, then request
     * again any data that is no longer present. The modification date is
     * always cleared, and the document count too when a date was merged in.
     * 
     * @param dItem
     *            The new TimeSlice state
     * @param flags
     *            The segments of data to include in the update.
     */
    @Override
    protected final synchronized void mergeFrom(DataItem dItem, int flags) {
        // The mask is captured before merging so bits lost through the merge and the clears below
        // can be requested again. For example, with 4|64|256 (324) set and a start time merged in,
        // 64 and 256 are cleared and 320 is requested.
        int origFlags = getDataMask();
        super.mergeFrom(dItem, flags);

        clearData(64);// Make sure its always requested.

        // Clear numDocs if either date was merged in.
        if (hasFlags(4, flags) || hasFlags(8, flags)) {
            clearData(256);
        }

        // This leaves only the bits that were set before and are clear now.
        origFlags &= ~getDataMask();

        requestFields(origFlags);

    }

    /**
     * Copy the parts selected by flags from the TimeSlice passed in.
     * <P>
     * 
     * @param dItem
     *            Other TimeSlice to copy and place into this.
     */
    @Override
    public final synchronized void set(DataItem dItem, int flags) {
        // Values are copied through update's getters, which may request fields update does not
        // have yet. Each setter notifies observers separately, so one call can produce several
        // events.
        Asserts.assertWithMessage(dItem instanceof TimeSlice, this.getClass().getName()
                + ".set()::Wrong type of DataItem sent to Timeslice.set(). ");
        TimeSlice update = (TimeSlice) dItem;

        if (hasFlags(4, flags)) {
            setStartTime(update.getStartTime());
        }
        if (hasFlags(8, flags)) {
            setEndTime(update.getEndTime());
        }
        if (hasFlags(16, flags)) {
            setLabel(update.getLabel());
        }
        if (hasFlags(64, flags)) {
            setModDate(update.getModDate());
        }
        if (hasFlags(128, flags)) {
            setCreateDate(update.getCreateDate());
        }
        if (hasFlags(256, flags)) {
            clearLoaded(update.getNumDocs());
        }
        if (hasFlags(512, flags)) {
            setDocIds(update.getDocIds());
        }
        if (hasFlags(32, flags)) {
            setPublished(update.isPublished());
        }
    }

    /**
     * Set the Start Time for the TimeSlice, then fire a simple notification to
     * listeners.
     * 
     * @param sTime
     *            The scenario Start Time.
     */
    public final synchronized void setStartTime(Date sTime) {
        startTime = sTime;
        markData(4);
        // The order of markData and notifyAll does not matter. Any woken thread must reacquire
        // this monitor, which is held until the setter returns.
        notifyAll();
        notifyObservers(4, this);
    }

    /**
     * Set the End Time for the TimeSlice, then fire a simple notification to
     * listeners.
     * 
     * @param sTime
     *            The scenario End Time.
     */
    public final synchronized void setEndTime(Date sTime) {
        endTime = sTime;
        markData(8);
        notifyAll();
        notifyObservers(8, this);
    }

    /**
     * Set the User readable TimeSlice label, then fire a simple notification to
     * listeners.
     * 
     * @param newLabel
     *            User readable TimeSlice label.
     */
    public final synchronized void setLabel(String newLabel) {
        label = newLabel;
        markData(16);
        notifyAll();
        notifyObservers(16, this);
    }

    /**
     * Set the Published flag, then fire a simple notification to listeners.
     * 
     * @param newPublished
     *            Whether the TimeSlice is published.
     */
    public final synchronized void setPublished(boolean newPublished) {
        published = newPublished;
        markData(32);
        notifyAll();
        notifyObservers(32, this);
    }

    /**
     * Set the document count for this timeslice, then fire a simple
     * notification to listeners.
     * 
     * @param newNumDocs
     *            The document count.
     */
    public final synchronized void clearLoaded(int newNumDocs) {
        refreshStateKey();
        numDocs = newNumDocs;
        notifyAll();
        markData(256);
        notifyObservers(256, this);
    }

    /**
     * Set the document ids, then fire a simple notification to listeners.
     * 
     * @param newDocIds
     *            The document ids.
     */
    private synchronized void setDocIds(int[] newDocIds) {
        refreshStateKey();
        docIds = newDocIds;
        notifyAll();
        markData(512);
        notifyObservers(512, this);
    }

    /**
     * Set the modification date, then fire a simple notification to listeners.
     * 
     * @param newModDate
     *            The new modification date.
     */
    public final synchronized void setModDate(Date newModDate) {
        refreshStateKey();
        modDate = newModDate;
        markData(64);
        notifyAll();
        notifyObservers(64, this);
    }

    /**
     * Set the creation date, then fire a simple notification to listeners.
     * 
     * @param newCreateDate
     *            The new creation date.
     */
    public final synchronized void setCreateDate(Date newCreateDate) {
        refreshStateKey();
        createDate = newCreateDate;
        markData(128);
        notifyAll();
        notifyObservers(128, this);
    }

    /** Whether this item has been flagged at the client level for notification. */
    public final synchronized boolean isFlagged() {
        return flagged;
    }

    /**
     * Observers get 1024 only when the value actually changes. The flag is not in the data mask
     * and is not written to the stream.
     */
    public final synchronized void setFlagged(boolean _flag) {
        if (_flag != flagged) {
            flagged = _flag;
            notifyObservers(1024, this);
        }
    }

    /** ******************************* Tools Methods ************************************* */
    /**
     * Write the object out to the stream contained in the parameter. The id and
     * the short of data flags are always written, followed by the optional
     * fields those flags select.
     * 
     * @param bw
     *            ByteWriter to write the data into.
     */
    @Override
    public final void writeTo(ByteWriter bw) {
        bw.writeInt(getUid());
        // The mask is narrowed to 16 bits. Every bit used here is 512 or below, so nothing is
        // lost.
        short flags = (short) getDataMask();
        bw.writeUnsignedShort(flags);

        // Each field is written only when hasData is true, so the getters find it present and make
        // no request.
        if (hasData(16))
            bw.writeString(getLabel());
        if (hasData(4))
            bw.writeLong(getStartTime().getTime() / 1000);
        if (hasData(8))
            bw.writeLong(getEndTime().getTime() / 1000);
        if (hasData(64))
            bw.writeLong(getModDate().getTime() / 1000);
        if (hasData(128))
            bw.writeLong(getCreateDate().getTime() / 1000);
        if (hasData(256))
            bw.writeInt(getNumDocs());
        if (hasData(512)) {
            int[] ids = getDocIds();
            int count = (ids == null) ? 0 : ids.length;
            bw.writeInt(count);
            for (int x = 0; x < count; x++)
                bw.writeInt(ids[x]);
        }
        if (hasData(32))
            bw.writeByte(isPublished() ? (byte) 1 : (byte) 0);
    }

    @Override
    public final String toString() {
        String out = "TimeSlice ||";
        out += " id: " + getUid();
        // Fields are read directly, so toString makes no request.
        out += " label: " + label;

        out += " start: " + startTime;
        out += " end: " + endTime;
        out += " modDate: " + modDate;
        out += " createDate: " + createDate;
        out += " numDocs: " + numDocs;

        out += " isPub: " + published;

        return out;
    }

    /** Creates the request message for the given id and data flags. */
    @Override
    protected final DataItemRequestMessage createRequest(int id, int flags) {
        return new DataItemRequestTypeOneMessage(id, flags);
    }

    @Override
    protected final DataItemSaveMessage createUpdate(DataItem dItem) {
        // dItem must be a TimeSlice.
        return new ObjectBatchReplyMessage((TimeSlice) dItem);
    }
}
