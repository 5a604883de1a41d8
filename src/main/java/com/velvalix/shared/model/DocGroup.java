/*
 * Holds one document group whose fields arrive lazily, each field owning one bit of the inherited
 * data mask. A field getter requests its bit when the field is neither loaded nor held and then
 * waits for it. A field setter stores the value, marks the bit, wakes waiting threads and, apart
 * from setIds, notifies observers for that bit. The parsing constructor and writeTo share one
 * layout: the uid, a 16-bit presence mask, then the present fields in a fixed order. mergeFrom and
 * set bring in updates from another group, and invalidate drops the ids, raw data and document
 * count.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.BatchMessage;
import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeTwoMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class DocGroup extends DataItem {
    //local data
    private String name;
    /**
     * active and position have no mask bit and are neither parsed nor written; they live only on
     * this object, and position goes back to -1 when the group is deactivated.
     */
    private boolean active;
    private int position = -1;

    // bits
    private Vector tags;
    private Vector keywords;
    private int []ids;
    private byte[] rawData;
    /**
     * The -1, null and boolean defaults stand until a value arrives; whether a getter fetches is
     * decided by the data mask, not by these values.
     */
    private byte groupType = -1;
    private int numDocs = -1;
    private Date startTime = null;
    private Date endTime = null;
    private String queryString = null;
    private byte rank = -1;
    private boolean published = false;
    private boolean enabled = true;

    public DocGroup(int uid, DataItemCollection parent) {
        super(uid, parent);
    }
    
    /**
     * Every value read goes through its setter, so it is marked in the data mask and announced as
     * it is read; a set bit 4 therefore also starts a FetchTask through setIds.
     */
    public DocGroup(DataReader in) throws ParseException {
        try {
            setUid(in.readInt());

            // Bits used throughout: 2 tags, 3 keywords, 4 ids, 5 name, 6 group type, 7 document
            // count, 8 start time, 9 end time, 10 enabled, 11 query string, 12 published, 13 rank,
            // 14 raw data. Fields are read in a fixed order that is not bit order, and writeTo
            // must keep exactly the same order.
            int present = in.readUnsignedShort();
            if ((present & (0x1 << 6)) != 0) {
                setGroupType((byte) in.readUnsignedByte());
            }
            if ((present & (0x1 << 5)) != 0) {
                setName(in.readEncodedString());
            }

            if ((present & (0x1 <<11)) != 0) {
                setQueryString(in.readEncodedString());
            }

            if ((present & (0x1 << 4)) != 0) {
                int count = readCount(in);
                // The array starts at most 1024 long and doubles only as ints are actually read,
                // so a large declared count is not allocated up front. For count 3000 it grows
                // 1024, 2048, then min(3000, 4096) = 3000, ending exactly count long. The long
                // multiplication keeps the doubling from overflowing int.
                int[] ids = new int[Math.min(count, 1024)];
                for (int i = 0; i < count; i++) {
                    if (i == ids.length) {
                        ids = Arrays.copyOf(ids, (int) Math.min((long) count, ids.length * 2L));
                    }
                    ids[i] = in.readInt();
                }
                setIds(ids);
            }

            if ((present & (0x1 << 14)) != 0) {
                int count = readCount(in);
                // Same growth scheme for raw bytes, starting at no more than 4096.
                byte[] rawData = new byte[Math.min(count, 4096)];
                for (int i = 0; i < count; i++) {
                    if (i == rawData.length) {
                        rawData = Arrays.copyOf(rawData, (int) Math.min((long) count, rawData.length * 2L));
                    }
                    rawData[i] = in.readByte();
                }
                setRawData(rawData);
            }

            if ((present & (0x1 << 2)) != 0) {
                int count = readCount(in);
                // Vectors grow per element, so the declared count is never used as a capacity.
                Vector tags = new Vector();
                for (int i = 0; i < count; i++) {
                    tags.addElement(in.readEncodedString());
                }
                setTags(tags);
            }
            if ((present & (0x1 << 3)) != 0) {
                int count = readCount(in);
                Vector keywords = new Vector();
                for (int i = 0; i < count; i++) {
                    keywords.addElement(in.readEncodedString());
                }
                setKeywords(keywords);
            }
            if ((present & (1 << 7)) !=0) {
                setNumDocs(in.readInt());
            }
            if ((present & (1 << 9)) != 0) {
                // Times travel as whole seconds and are turned back into milliseconds, so a stored
                // 90 becomes Date(90000).
                setEndTime(new Date(in.readLong() * 1000));
            }
            if ((present & (1 << 8)) != 0) {
                setStartTime(new Date(in.readLong() * 1000));
            }
            if ((present & (1 << 13)) != 0) {
                setRank((byte) in.readUnsignedByte());
            }
            if ((present & (1 << 12)) != 0) {
                // Only the byte value 1 reads as true; any other byte reads as false.
                setPublished(in.readUnsignedByte() == 1);
            }
            if ((present & (1 << 10)) != 0) {
                setEnabled(in.readUnsignedByte() == 1);
            }
        } catch (IOException wrapper) {
            throw new ParseException(wrapper.toString());
        }
    }

    /**
     * Zero is accepted and yields an empty array or vector; a negative value stops parsing with a
     * ParseException.
     */
    private static int readCount(DataReader in) throws IOException {
        int count = in.readInt();
        if (count < 0) {
            throw new ParseException("Invalid element count: " + count);
        }
        return count;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        name = null;
        active = false;
        position = -1;
        tags = null;
        keywords = null;
        ids = null;
        groupType = -1;
    }

    @Override
    public void writeTo(ByteWriter out) {
        out.writeInt(getUid());
        // The mask is narrowed to 16 bits; any bit above 15 is not transmitted.
        short present = (short) getDataMask();
        out.writeUnsignedShort(present);

        if (hasData(1 << 6)) {
            out.writeByte(groupType);
        }
        if (hasData(1 << 5)) {
            out.writeString(name);
        }
        if (hasData(1 << 11)) {
            out.writeString(queryString);
        }
        if (hasData(1 << 4)) {
            out.writeInt(ids.length);
            for (int i = 0; i < ids.length; i++) {
                out.writeInt(ids[i]);
            }
        }
        if (hasData(1 << 14)) {
            out.writeInt(rawData.length);
            for (int i = 0; i < rawData.length; i++) {
                out.writeByte(rawData[i]);
            }
        }
        if (hasData(1 << 2)) {
            out.writeInt(tags.size());
            for (int i = 0; i < tags.size(); i++) {
                String tag = (String) tags.elementAt(i);
                out.writeString(tag);
            }
        }
        if (hasData(1 << 3)) {
            out.writeInt(keywords.size());
            for (int i = 0; i < keywords.size(); i++) {
                String keyword = (String) keywords.elementAt(i);
                out.writeString(keyword);
            }
        }
        if (hasData(1 << 7)) {
            out.writeInt(numDocs);
        }
        if (hasData(1 << 9)) {
            // Milliseconds are divided down to seconds, dropping the remainder: a Date of 1999 ms
            // is written as 1 and reads back as 1000 ms.
            out.writeLong(endTime.getTime()/1000);
        }
        if (hasData(1 << 8)) {
            out.writeLong(startTime.getTime()/1000);
        }
        if (hasData(1 << 13)) {
            out.writeByte(rank);
        }
        if (hasData(1 << 12)) {
            out.writeByte(isPublished() ? (byte)1 : (byte)0);
        }
        if (hasData(1 << 10)) {
            out.writeByte(isEnabled() ? (byte)1 : (byte)0);
        }
    }
    /**
     * Pattern shared by each mask-backed getter: refresh the state key, request only this bit when
     * it is neither loaded nor already held, then waitFor the bit before returning the field.
     */
    public final synchronized String getName() {
        refreshStateKey();
        if (!(isLoaded(1 << 5) || hasData(1 << 5))) {
            requestFields(1 << 5);
        }
        waitFor(1 << 5);
        return name;
    }
    public synchronized String getQueryString() {
        refreshStateKey();
        if (!(hasData(1 << 11) || isLoaded(1 << 11))) {
            requestFields(1 << 11);
        }
        waitFor(1 << 11);
        return queryString;
    }
    /**
     * isActive and getPosition read local state and never request or wait.
     */
    public final synchronized boolean isActive() {
        refreshStateKey();
        return active;
    }
    public final synchronized int getPosition() {
        return position;
    }
    public synchronized byte getGroupType() {
        refreshStateKey();
        if (!(isLoaded(1 << 6) || hasData(1 << 6))) {
            requestFields(1 << 6);
        }
        waitFor(1 << 6);
        return groupType;
    }
    public synchronized byte getRank() {
        refreshStateKey();
        if (!(isLoaded(1 << 13) || hasData(1 << 13))) {
            requestFields(1 << 13);
        }
        waitFor(1 << 13);
        return rank;
    }
    public synchronized int[] getIds() {
        refreshStateKey();
        if (!(isLoaded(1 << 4) || hasData(1 << 4))) {
            requestFields(1 << 4);
        }
        waitFor(1 << 4);
        return ids;
    }
    public final synchronized byte[] getRawData() {
        refreshStateKey();
        if (!(isLoaded(1 << 14) || hasData(1 << 14))) {
            requestFields(1 << 14);
        }
        waitFor(1 << 14);
        return rawData;
    }
    public synchronized Vector getKeywords() {
        refreshStateKey();
        if (!(isLoaded(1 << 3) || hasData(1 << 3))) {
            requestFields(1 << 3);
        }
        waitFor(1 << 3);
        return keywords;
    }
    /**
     * Private, yet set calls it on the other group being copied, which Java allows within the same
     * class.
     */
    private synchronized Vector getTags() {
        refreshStateKey();
        if (!(isLoaded(1 << 2) || hasData(1 << 2))) {
            requestFields(1 << 2);
        }
        waitFor(1 << 2);
        return tags;
    }
    public synchronized int getNumDocs() {
        refreshStateKey();
        if (!(isLoaded(1 << 7) || hasData(1 << 7))) {
            requestFields(1 << 7);
        }
        waitFor(1 << 7);
        return numDocs;
    }
    public final synchronized Date getStartTime() {
        refreshStateKey();
        if (!(isLoaded(1 << 8) || hasData(1 << 8))) {
            requestFields(1 << 8);
        }
        waitFor(1 << 8);
        return this.startTime;
    }
    public final synchronized Date getEndTime() {
        refreshStateKey();
        if (!(isLoaded(1 << 9) || hasData(1 << 9))) {
            requestFields(1 << 9);
        }
        waitFor(1 << 9);
        return this.endTime;
    }
    public synchronized boolean isPublished() {
        refreshStateKey();
        if (!(isLoaded(1 << 12) || hasData(1 << 12))) {
            requestFields(1 << 12);
        }
        waitFor(1 << 12);
        return published;
    }
    public synchronized boolean isEnabled() {
        refreshStateKey();
        if (!(isLoaded(1 << 10) || hasData(1 << 10))) {
            requestFields(1 << 10);
        }
        waitFor(1 << 10);
        return this.enabled;
    }

    /**
     * Pattern shared by the field setters: store the value, markData the bit, notifyAll inside the
     * lock so threads waiting on this object can re-check, then notify observers with the same
     * bit.
     */
    public final synchronized void setName(String name) {
        refreshStateKey();
        this.name = name;
        markData(1 << 5);
        notifyAll();
        notifyObservers(1 << 5, this);
    }
    public synchronized void setQueryString(String queryString) {
        refreshStateKey();
        this.queryString = queryString;
        markData(1 << 11);
        notifyAll();
        notifyObservers(1 << 11, this);
    }
    /**
     * Acts only on an actual change; going inactive resets position to -1, and observers get bit
     * 15, which no field marks in the data mask.
     */
    public final synchronized void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (!this.active) {
                this.position = -1;
            }
            notifyObservers(1 << 15, this);
        }
    }
    public final synchronized void setPosition(int position) {
        this.position = position;
    }
    /**
     * Only group types 1 and 2 pass the assertion; the parsing constructor routes the wire byte
     * through here as well.
     */
    public final synchronized void setGroupType(byte groupType) {
        Asserts.assertWithMessage(2 == groupType ||
                                  1 == groupType,
                                  "Invalid Group Type");
        refreshStateKey();
        this.groupType = groupType;
        markData(1 << 6);
        notifyAll();
        notifyObservers(1 << 6, this);
    }
    public synchronized void setRank(byte rank) {
        refreshStateKey();
        this.rank = rank;
        markData(1 << 13);
        notifyAll();
        notifyObservers(1 << 13, this);
    }
    /**
     * Stores the array as given and marks bit 4. Instead of an observer event it starts a new
     * FetchTask on this group, one per call, including calls made while parsing and from set.
     */
    public synchronized void setIds(int []ids) {
        refreshStateKey();
        this.ids = ids;
        markData(1 << 4);
        notifyAll();
        // Start a background task for the new ids.
        FetchTask fetchTask = new FetchTask(this);
        fetchTask.start();
    }

    private synchronized void setRawData(byte []rawData) {
        refreshStateKey();
        this.rawData = rawData;
        markData(1 << 14);
        notifyAll();
        notifyObservers(1 << 14, this);
    }
    /**
     * Clears only the mask bits for raw data, document count and ids, leaving the old values in
     * the fields, then notifies observers once per bit.
     */
    public final synchronized void invalidate() {
        refreshStateKey();
        clearData((1 << 14) | (1 << 7) | (1 << 4));
        notifyObservers(1 << 4, this);
        notifyObservers(1 << 14, this);
        notifyObservers(1 << 7, this);
    }
    private synchronized void setKeywords(Vector keywords) {
        refreshStateKey();
        this.keywords = keywords;
        markData(1 << 3);
        notifyAll();
        notifyObservers(1 << 3, this);
    }
    private synchronized void setTags(Vector tags) {
        refreshStateKey();
        this.tags = tags;
        markData(1 << 2);
        notifyAll();
        notifyObservers(1 << 2, this);
    }
    public final synchronized void setStartTime(Date startTime) {
        refreshStateKey();
        this.startTime = startTime;
        markData(1 << 8);
        notifyAll();
        notifyObservers(1 << 8, this);
    }
    public final synchronized void setEndTime(Date endTime) {
        refreshStateKey();
        this.endTime = endTime;
        markData(1 <<9);
        notifyAll();
        notifyObservers(1 <<9, this);
    }
    public synchronized void setPublished(boolean published) {
        refreshStateKey();
        this.published = published;
        markData(1 << 12);
        notifyAll();
        notifyObservers(1 << 12, this);
    }
    public synchronized void setEnabled(boolean enabled) {
        refreshStateKey();
        this.enabled = enabled;
        markData(1 << 10);
        notifyAll();
        notifyObservers(1 << 10, this);
    }
    /**
     * notifyAll comes before markData here, but woken threads cannot resume until this
     * synchronized method returns, so they see the bit set.
     */
    public final synchronized void setNumDocs(int numDocs) {
        refreshStateKey();
        this.numDocs = numDocs;
        notifyAll();
        markData(1 << 7);
        notifyObservers(1 << 7, this);
    }

    @Override
    protected final synchronized void mergeFrom(DataItem data, int update) {
        int originalMask = getDataMask();
        super.mergeFrom(data, update);
        clearData(1 << 8);
        if (hasFlags(1 << 11, update)) {
            clearData((1 << 14) | (1 << 7) | (1 << 4));
        }
        // A new id list drops raw data and the document count as well.
        if (hasFlags(1 << 4, update)) {
            clearData((1 << 14) | (1 << 7));
        }

        //invoke requestFields here to ensure that we continue to get
        //all of the data fields that we have been keeping uptodate
        //before the group set() method was invoked
        int removed = originalMask & ~getDataMask();
        requestFields(removed);
    }

    @Override
    public synchronized void set(DataItem dataItem, int updateMask) {
        DocGroup group = (DocGroup) dataItem;
        // Both groups must share one uid; this is checked before any field is copied.
        Asserts.assertWithMessage(group.getUid() == getUid(), "Mismatched ids in Group.set() ");

        if (hasFlags(1 << 5, updateMask)) {
            setName(group.getName());
        }
        if (hasFlags(1 << 11, updateMask)) {
            setQueryString(group.getQueryString());
        }
        if (hasFlags(1 << 6, updateMask)) {
            setGroupType(group.getGroupType());
        }
        if (hasFlags(1 << 4, updateMask)) {
            setIds(group.getIds());
        }
        if (hasFlags(1 << 14, updateMask)) {
            setRawData(group.getRawData());
        }
        if (hasFlags(1 << 2, updateMask)) {
            setTags(group.getTags());
        }
        if (hasFlags(1 << 3, updateMask)) {
            setKeywords(group.getKeywords());
        }
        if (hasFlags(1 << 7, updateMask)) {
            setNumDocs(group.getNumDocs());
        }
        if (hasFlags(1 << 9, updateMask)) {
            setEndTime(group.getEndTime());
        }
        if (hasFlags(1 << 13, updateMask)) {
            setRank(group.getRank());
        }
        if (hasFlags(1 << 12, updateMask)) {
            setPublished(group.isPublished());
        }
        if (hasFlags(1 << 10, updateMask)) {
            setEnabled(group.isEnabled());
        }
        if (hasFlags(1 << 8, updateMask)) {
            setStartTime(group.getStartTime());
        }
    }

    @Override
    public String toString() {
        String result = name + " " + active;
        result += " ids[";
        if (null != ids) {
            for (int i = 0; i < ids.length; i++) {
                result += " " + ids[i];
            }
        } else {
            result += "null";
        }
        result += "] ";
        result += "numdocs: " + numDocs;
        result += " grouptype: " + groupType;
        result += " querystring: " + queryString;
        if (null != tags) {
            result += " " + tags;
        }
        if (null != keywords) {
            result += " " + keywords;
        }

        return result;
    }

    @Override
    protected final DataItemRequestMessage createRequest(final int uid, final int fields) {
        return new DataItemRequestTypeTwoMessage(uid, fields);
    }

    @Override
    protected final DataItemSaveMessage createUpdate(DataItem item) {
        return new BatchMessage((DocGroup) item);
    }
}
