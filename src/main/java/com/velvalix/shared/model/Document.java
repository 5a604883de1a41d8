/*
 * Holds one document's fields, each loaded on demand and tied to a bit: location 8, disclosure 4,
 * topics 16, title 32, link 64, text 128, summary 256, date 512, original document 1024, MIME type
 * 2048, length 4096. The stream constructor reads only the fields whose bits are set in a leading
 * mask. writeTo writes the same mask and fields in the same order, so the two must change
 * together. Each getter requests its field when it is neither loaded nor held, then waits on that
 * bit. Each setter stores the value, marks the bit, wakes waiting threads and notifies observers.
 * A separate flags word holds local marks.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.ItemArrayMessage;
import com.velvalix.shared.message.PairedIntArrayRequest;
import com.velvalix.shared.ui2.Asserts;
import java.awt.Point;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class Document extends DataItem {
    /**
     * Labels that getSnippet bolds inside the summary, searched in this array order.
     */
    private static String[] fieldLabels = { "Document ID:", "Assignees:", "Title:", "Filing Date:", "Issue Date:", "Abstract:", "Application Date:", "Publication Date:" };

    private ItemRef topics[];
    private int disclosure = -1;
    private String title, text, link, summary;
    private Point location;
    private Date date;
    private DocumentDataSource originalDocument;

    /**
     * Local marks changed through setFlag, kept apart from the data mask; any nonzero value makes
     * hasChanges return false.
     */
    private int flags = 0;
    /**
     * Stays -1 until clearLoaded stores a value; reset does not touch it.
     */
    private int sequence = -1;
    private static int timeZoneOffset;

    static {
	// ZONE_OFFSET is the default zone's raw offset in milliseconds at class load, without daylight
	// saving; the stream constructor subtracts it from every date it reads.
	GregorianCalendar today = new GregorianCalendar();
	timeZoneOffset = today.get(Calendar.ZONE_OFFSET);
    }

    public Document(int id, DataItemCollection owner) {
	super(id, owner);
    }

    /**
     * Reads a uid int and a short field mask, then only the masked fields; an IOException becomes
     * a ParseException whose message is the exception's toString text.
     */
    public Document(DataReader reader) throws ParseException {
	try {
	    // read the id; the other fields are loaded conditionally
	    setUid(reader.readInt());

	    // decode the embedded mask
	    int mask = reader.readShort();
	    // Bits are tested in stream order, not numeric order, and each set bit means that field's
	    // bytes come next. Example: mask 8|32 = 40 reads two unsigned shorts for x and y, then one
	    // encoded title.
	    boolean masked = (mask & 8) == 8;
	    if (masked) {
		int x = reader.readUnsignedShort();
		int y = reader.readUnsignedShort();
		setLocation2(new Point(x, y));
	    }

	    masked = (mask & 4) == 4;
	    if (masked) {
		setDisclosure2(reader.readUnsignedShort());
	    }

	    masked = (mask & 32) == 32;
	    if (masked) {
                String temp = reader.readEncodedString();
		// Only the title passes through collapseNewlines; every other string is stored as read.
		setTitle2(collapseNewlines(temp));
	    }

	    masked = (mask & 16) == 16;
	    if (masked) {
	        // read and store the number of topics
		int countTopics = reader.readUnsignedByte();
		// The count came from one unsigned byte, so at most 255 topics, each an int id followed by
		// a byte kind. They go straight to storeTopics, so duplicate labels from the stream are
		// kept.
		ItemRef arrTopics[] = new ItemRef[countTopics];
		// read the topics
		for (int bucket = 0; bucket < countTopics; bucket++) {
		    arrTopics[bucket] = new ItemRef(reader.readInt(), reader.readByte());
		}
		// store the topics in the item
		storeTopics(arrTopics);
	    }

	    masked = (mask & 256) == 256;
	    if (masked) {
		setSummary(reader.readEncodedString());
	    }

	    masked = (mask & 512) == 512;
	    if (masked) {
		// Seconds become milliseconds, then the zone offset is subtracted. Example: 100 with an
		// offset of 3600000 gives 100000 - 3600000 = -3500000 ms.
		long timeMillis = reader.readLong() * 1000L - (long)timeZoneOffset;
		setDate(new Date(timeMillis));
	    }

	    masked = (mask & 64) == 64;
	    if (masked) {
		setLink(reader.readEncodedString());
	    }

	    masked = (mask & 128) == 128;
	    if (masked) {
		setText2(reader.readEncodedString());
	    }

	    masked = (mask & 1024) == 1024;
	    if (masked) {
		DocumentDataSource dds = new DocumentDataSource(reader);

		// Only a source of type 1 has getLocalFile called before the source is stored.
		if (dds.getSourceType() == 1) {
		    dds.getLocalFile();
		}

		setOriginalDocument(dds);
	    }

	    masked = (mask & 2048) == 2048;
	    if (masked) {
		setMimeType(reader.readEncodedString());
	    }

	    masked = (mask & 4096) == 4096;
	    if (masked) {
		setDocumentLength(reader.readInt());
	    }
	} catch (IOException ioEx) {
	    throw new ParseException(ioEx.toString());
	}
    }

    public final int getFlags() {
	return flags;
    }

    /**
     * Flags 2 and 4 are bits of the local flags word, not of the data mask, even where their
     * numbers match field bits.
     */
    public final boolean hasFlagTwo() {
	return hasFlag(2);
    }

    public final void setFlagTwo(boolean onOff) {
	setFlag(2, onOff);
    }

    public final boolean hasFlagFour() {
	return hasFlag(4);
    }

    public final void setFlagFour(boolean onOff) {
	setFlag(4, onOff);
    }

    public final int getSequence() {
	return this.sequence;
    }

    /**
     * Only stores the sequence number; no loaded or data bit changes here.
     */
    public final void clearLoaded(int sequence) {
	this.sequence = sequence;
    }

    public final boolean hasTopicsFlag() {
	return hasFlag(16);
    }

    public final void setTopicsFlag(boolean onOff) {
	setFlag(16, onOff);
    }

    public final boolean hasLocationFlag() {
	return hasFlag(8);
    }

    public final void setLocationFlag(boolean onOff) {
	setFlag(8, onOff);
    }

    public final boolean hasTitleFlag() {
	return hasFlag(32);
    }

    public final void setTitleFlag(boolean onOff) {
	setFlag(32, onOff);
    }

    // --------------------------------------------- DataItem abstracts ---------------------------------------------

    /*
     * Resets the object's properties to default values.
     */
    public final synchronized void reset() {
	// After the superclass reset, every field goes back to its constructor default: disclosure -1,
	// flags 0, length 0 and null elsewhere.
	super.reset();
	disclosure = -1;
	title = null;
	location = null;
	text = null;
	summary = null;
	date = null;
	link = null;
	topics = null;
	originalDocument = null;
	mimeType = null;
	documentLength = 0;
	flags = 0;
    }

    // --------------------------------------------- Document data access ---------------------------------------------

    public final synchronized Point getLocation() {
	// Every getter follows this pattern: refresh the state key, call requestFields only when the
	// bit is neither loaded nor held, then always call waitFor on that bit before reading the
	// field. The whole sequence runs under this object's lock.
	refreshStateKey();
	if (!isLoaded(8) && !hasData(8)) {
	    requestFields(8);
	}
	waitFor(8);
	return location;
    }

    private synchronized void setLocation2(Point point) {
	// Every setter asserts its value is present, refreshes the state key, stores the value, marks
	// the bit, calls notifyAll so threads waiting on this object's monitor wake, and only then
	// notifies observers with the same bit.
	Asserts.assertWithMessage(point != null, getClass().getName() + ".setLocation()::Attemp to set location to null. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.location = point;
	markData(8);
	notifyAll();
	// notify any listeners
	notifyObservers(8, this);
    }

    public final synchronized int getDisclosure() {
	if (!isLoaded(4) && !hasData(4)) {
	    requestFields(4);
	}
	waitFor(4);
	return disclosure;
    }

    private synchronized void setDisclosure2(int disclosure) {
	// readUnsignedShort yields 0 to 65535, so disclosures from the stream always pass this check.
	Asserts.assertWithMessage(disclosure > -1, getClass().getName() + ".setDisclosure()::Attempt to assign negative disclosure");
	this.disclosure = disclosure;
	markData(4);
	notifyAll();
	// notify any listeners
	notifyObservers(4, this);
    }

    /**
     * The MIME type and length have private accessors that follow the same load and wait pattern;
     * set() uses them when copying from another document.
     */
    private String mimeType;
    private synchronized String getMimeType() {
	if (!isLoaded(2048) && !hasData(2048)) {
	    requestFields(2048);
	}
	waitFor(2048);
	return mimeType;
    }

    private synchronized void setMimeType(String mimeType) {
	this.mimeType = mimeType;
	markData(2048);
	notifyAll();
	// notify any listeners
	notifyObservers(2048, this);
    }

    private int documentLength;
    private synchronized int getDocumentLength() {
	if (!isLoaded(4096) && !hasData(4096)) {
	    requestFields(4096);
	}
	waitFor(4096);
	return documentLength;
    }

    private synchronized void setDocumentLength(int leng) {
	this.documentLength = leng;
	markData(4096);
	notifyAll();
	// notify any listeners
	notifyObservers(4096, this);
    }

    public final synchronized String getLink() {
	refreshStateKey();
	if (!isLoaded(64) && !hasData(64)) {
	    requestFields(64);
	}
	waitFor(64);
	return link;
    }

    private synchronized void setLink(String link) {
	// make sure we don't get mixed data
	refreshStateKey();
	this.link = link;
	markData(64);
	notifyAll();
	// notify any listeners
	notifyObservers(64, this);
    }

    public final synchronized String getTitle() {
	refreshStateKey();
	if (!isLoaded(32) && !hasData(32)) {
	    requestFields(32);
	}
	waitFor(32);
	return title;
    }

    private synchronized void setTitle2(String title) {
	Asserts.assertWithMessage(title != null, getClass().getName() + ".setTitle()::Attempt to set title to a null value. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.title = title;
	markData(32);
	notifyAll();
	// notify any listeners
	notifyObservers(32, this);
    }

    public final synchronized String getText() {
	refreshStateKey();
	if (!isLoaded(128) && !hasData(128)) {
	    requestFields(128);
	}
	waitFor(128);
	return text;
    }

    private synchronized void setText2(String text) {
	Asserts.assertWithMessage(text != null, getClass().getName() + ".setText()::Attempt to set text to a null value. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.text = text;
	markData(128);
	notifyAll();
	// notify any listeners
	notifyObservers(128, this);
    }

    public final synchronized String getSummary() {
	refreshStateKey();
	if (!isLoaded(256) && !hasData(256)) {
	    requestFields(256);
	}
	waitFor(256);
	return summary;
    }

    /**
     * getSummary may wait for loading, and its result must be non-null because indexOf is called
     * on it. The returned text always ends with "...".
     */
    public final String getSnippet() {
	String text = getSummary();

	int listMax = fieldLabels.length;
	for (int item = 0; item < listMax; item++) {
	    // Only the first occurrence of each label is bolded, and one found past position 0 also
	    // gets a <BR> in front. Example: "Title: X Abstract: Y" becomes "<B>Title:</B> X
	    // <BR><B>Abstract:</B> Y".
	    int first = text.indexOf(fieldLabels[item]);
	    if (first >= 0) {
		int last = first + fieldLabels[item].length();
		text = text.substring(0, first) + (first > 0 ? "<BR>" : "") + "<B>" + text.substring(first, last) + "</B>" + text.substring(last);
	    }
	}

	return text + "...";
    }

    private synchronized void setSummary(String summary) {
	Asserts.assertWithMessage(summary != null, getClass().getName() + ".setSummary()::Attempt to set summary to null value. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.summary = summary;
	markData(256);
	notifyAll();
	// notify any listeners
	notifyObservers(256, this);
    }

    public final synchronized Date getDate() {
	refreshStateKey();
	if (!isLoaded(512) && !hasData(512)) {
	    requestFields(512);
	}
	waitFor(512);
	return date;
    }

    private synchronized void setDate(Date d) {
	Asserts.assertWithMessage(d != null, getClass().getName() + ".setDate()::Attempt to set Date to null. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.date = d;
	markData(512);
	notifyAll();
	// notify any listeners
	notifyObservers(512, this);
    }

    public final synchronized ItemRef [] getTopics() {
	refreshStateKey();
	if (!isLoaded(16) && !hasData(16)) {
	    requestFields(16);
	}
	waitFor(16);
	return topics;
    }

    /**
     * Keeps the first reference for each label, compared with equals through Vector.contains.
     * Example: labels A, B, A keep references 0 and 1. When nothing is dropped, the caller's own
     * array is stored; otherwise a new, shorter array is built in the original order.
     */
    private synchronized void setTopics2(ItemRef newTopics[]) {
	Asserts.assertCondition(newTopics != null);

	// remove any duplicate topics -- a document should only be categorized with a unique label
	Vector validTopics = new Vector(newTopics.length);
	Vector existingLabels = new Vector(newTopics.length);
	for (int ix = 0; ix < newTopics.length; ix++) {
            Topic t = newTopics[ix].getItem();
	    String lab = t.getLabel();
	    if (!existingLabels.contains(lab)) {
		existingLabels.addElement(lab);
		validTopics.addElement(newTopics[ix]);
	    }
	}

	if (validTopics.size() == newTopics.length) {
	    // no dups were found
	    storeTopics(newTopics);
	} else {
	    ItemRef[] temp = new ItemRef[validTopics.size()];
	    for (int ix = 0; ix < temp.length; ix++) {
		temp[ix] = (ItemRef)validTopics.elementAt(ix);
	    }
	    storeTopics(temp);
	}
    }

    /**
     * Shared by the stream constructor and setTopics2; it makes no duplicate check of its own.
     */
    private synchronized void storeTopics(ItemRef l[]) {
	Asserts.assertWithMessage(l != null, getClass().getName() + ".setTopics()::Attempt to set topics to a null value. ");
	// make sure we don't get mixed data
	refreshStateKey();
	this.topics = l;
	markData(16);
	notifyAll();
	// notify any listeners
	notifyObservers(16, this);
    }

    public final synchronized DocumentDataSource getOriginalDocument() {
	refreshStateKey();
	if (!isLoaded(1024) && !hasData(1024)) {
	    requestFields(1024);
	}
	waitFor(1024);
	return originalDocument;
    }

    private synchronized void setOriginalDocument(DocumentDataSource dds) {
	Asserts.assertWithMessage(dds != null, getClass().getName() + ".setOriginalDocument()::Attempt to set original doc to null.");
	// make sure we don't get mixed data
	refreshStateKey();
	this.originalDocument = dds;
	markData(1024);
	notifyAll();
	// notify any listeners
	notifyObservers(1024, this);
    }

    /**
     * Clears only the text's value and data bit, so the next getText requests it again only if
     * isLoaded(128) is false.
     */
    public final synchronized void clearText(int diffMask) {
	clearData(128);
	text = null;
    }

    // --------------------------------------------- IDataView interface ---------------------------------------------

    public final synchronized void set(DataItem obj, int mask) {
	// Copies each field named in mask from a Document with the same uid. Each value comes through
	// doc's synchronized getter, which may request and wait while this object's lock is held.
	// Topics go through setTopics2, so duplicate labels are dropped on this path.
	Asserts.assertWithMessage(obj instanceof Document, getClass().getName() + ".set()::Attempt to do a set of a non-document. ");
	Document doc = (Document)obj;
	Asserts.assertWithMessage(doc.getUid() == getUid(), getClass().getName() + ".set()::Mismatched ids. ");
	if (hasFlags(8, mask))
	    setLocation2(doc.getLocation());
	if (hasFlags(4, mask))
	    setDisclosure2(doc.getDisclosure());
	if (hasFlags(32, mask))
	    setTitle2(doc.getTitle());
	if (hasFlags(16, mask))
	    setTopics2(doc.getTopics());
	if (hasFlags(64, mask))
	    setLink(doc.getLink());
	if (hasFlags(128, mask))
	    setText2(doc.getText());
	if (hasFlags(256, mask))
	    setSummary(doc.getSummary());
	if (hasFlags(512, mask))
	    setDate(doc.getDate());
	if (hasFlags(1024, mask))
	    setOriginalDocument(doc.getOriginalDocument());
	if (hasFlags(2048, mask))
	    setMimeType(doc.getMimeType());
	if (hasFlags(4096, mask))
	    setDocumentLength(doc.getDocumentLength());
    }

    /**
     * Reads the fields directly, without requesting or waiting, so unloaded fields print as null,
     * 0 or -1; topics print their ids only.
     */
    public final String toString() {
	String output = "";
	output += "Document||";
	output += "id: " + getUid();
	output += " disclosure: " + disclosure;
	output += " location: " + location;
	output += " title: " + title;
	output += " topics: [";
	if (topics != null)
	    for (int ix = 0; ix < topics.length; ix++) {
		output += topics[ix].getId() + ", ";
	    }
	output += "]";
	output += " crl: " + link;
	output += " text: " + text;
	output += " summary: " + summary;
	output += " date: " + date;
	output += " original document: " + originalDocument;
	output += " Mime Type: " + mimeType;
	output += " document length: " + documentLength;

	return output;
    }

    public final synchronized void writeTo(ByteWriter target) {
	// NOTE:: Do not change the order in which the fields are written out.
	target.writeInt(getUid());
	// The mask goes out as a short to match the constructor's readShort, and every bit in use fits
	// below 32768. Example: a document holding only title and date writes mask 32|512 = 544, then
	// the title string, then the date as the long from getTime.
	target.writeShort((short)getDataMask());
	if (hasData(8)) {
	    target.writeUnsignedShort(location.x);
	    target.writeUnsignedShort(location.y);
	}
	if (hasData(4)) {
	    target.writeUnsignedShort(disclosure);
	}
	if (hasData(32)) {
	    target.writeString(title);
	}
	if (hasData(16)) {
	    // write out the number of topics and topic ids
	    target.writeUnsignedByte(topics.length);
	    for (int ix = 0; ix < topics.length; ix++) {
		target.writeInt(topics[ix].getId());
		target.writeByte((byte)topics[ix].getKind());
	    }
	}
	if (hasData(256)) {
	    target.writeString(summary);
	}
	if (hasData(512)) {
	    target.writeLong(date.getTime());
	}
	if (hasData(64)) {
	    target.writeString(link);
	}
	if (hasData(128)) {
	    target.writeString(text);
	}
	if (hasData(1024)) {
	    originalDocument.writeTo(target);
	}
	if (hasData(2048)) {
	    target.writeString(mimeType);
	}
	if (hasData(4096)) {
	    target.writeInt(documentLength);
	}
    }

    public final boolean hasChanges() {
	if (flags != 0) {
	    // a document with any flag set never reports changes
	    return false;
	}

	return super.hasChanges();
    }

    // ------------------------------------------- DataItem abstracts ------------------------------------------

    protected final DataItemRequestMessage createRequest(int uid, int undoMask) {
	// createRequest and createUpdate are the hooks through which the DataItem base builds its
	// fetch and save messages; createUpdate casts, so it accepts only a Document.
	return new PairedIntArrayRequest(uid, undoMask);
    }

    protected final DataItemSaveMessage createUpdate(DataItem c) {
	return new ItemArrayMessage((Document)c);
    }

    // --------------------------------------------- private helpers ---------------------------------------------

    private boolean hasFlag(int mask) {
	// True only when every bit of mask is set in flags.
	if ((flags & mask) == mask) return true;
	return false;
    }

    private void setFlag(int mask, boolean onOff) {
	if (onOff) flags = flags | mask;
	else flags = flags & ~mask;
    }

    /**
     * Each newline becomes at most one space. Leading and trailing newlines are dropped, and a
     * newline with whitespace just before or just after it adds nothing. Only '\n' is handled;
     * '\r' and other characters pass through unchanged.
     */
    private static String collapseNewlines(String body) {
        if (body.indexOf('\n') == -1) {
            return body; // no newlines, do nothing
        }
        int L = body.length();
        // find first and last non-newline chars (trimming whitespace):
        int i = 0;
        while (i < L && body.charAt(i) == '\n')
            i++;
        if (i == L) {
            // the whole string was newlines.  return empty string:
            return "";
        }
        int j = L-1;
        while (j >= 0 && body.charAt(j) == '\n')
            j--;

        // Example: two newlines, "ab", two newlines, "cd", one newline trims to "ab", two
        // newlines, "cd". The first inner newline is skipped because the next character is a
        // newline, which counts as whitespace. The second becomes a space because neither 'b' nor
        // 'c' is whitespace, giving "ab cd". A skipped newline leaves last unchanged.
        StringBuffer ret = new StringBuffer(j - i + 1);
        char last = '\0';
        for (i = i; i <= j; i++) {
            char c = body.charAt(i);
            if (c != '\n') {
                ret.append(c);
                last = c;
                continue;
            } else if ((i > 0 && Character.isWhitespace(last))
                       || (i < (j) && Character.isWhitespace(body.charAt(i+1) ))) {
                // last char was whitespace or next char will be whitespace.
                continue;
            } else {
                // append a single space:
                ret.append(' ');
                last = ' ';
            }
        }
        return ret.toString();
    }
}
