package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemRequestTypeFourMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.OpaqueListMessage;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * Each field is tracked by a data-mask bit: 4 for the label, 8 for the count. Getters load missing
 * fields from the server on demand.
 */
public final class Topic extends DataItem {
	private String label = null; // label for topic

	private int count = -1; // -1 if not set

	/**
	 * Constructs a new Topic with the given id and collection, and no label.
	 * 
	 * @param id
	 *            The unique identifier for this Topic.
	 * @param owner
	 *            The collection that encloses (and manages) this Topic.
	 */
	public Topic(int id, DataItemCollection owner) {
		super(id, owner);
	}

	/**
	 * Constructs a Topic by reading its data from a <code>DataReader</code>.
	 * 
	 * @param r
	 *            reads data from here and places into topic.
	 */
	public Topic(DataReader r) throws ParseException {
		try {
			setUid(r.readInt()); // idNumber
			// The layout must match writeTo: id, unsigned-short mask, then the label if bit 4 is
			// set, then the count if bit 8 is set.
			int mask = r.readUnsignedShort();

			if ((mask & 4) == 4)
				setLabel(r.readEncodedString());

			if ((mask & 8) != 0)
				setCount(r.readInt());
		} catch (IOException e) {
			// Only the exception's text is kept.
			throw new ParseException(e.toString());
		}
	}

	@Override
	public final synchronized void set(DataItem src, int mask) {
		Asserts.assertWithMessage(src instanceof Topic, getClass().getName()
				+ ".set()::Attempt to do a set from a non-topic.");

		Topic topic = (Topic) src;
		// Only a topic with the same id may be copied from, and only the fields flagged in mask
		// are copied.
		Asserts.assertWithMessage(topic.getUid() == getUid(),
				"Different id'd topic being set");

		if (hasFlags(4, mask))
			setLabel(topic.getLabel());

		if (hasFlags(8, mask))
			setCount(topic.getCount());

		refreshStateKey();
	}

	@Override
	public final synchronized void writeTo(ByteWriter w) {
		w.writeInt(getUid());
		// The mask written is the set of fields present, so a reader knows which values follow.
		w.writeUnsignedShort(getDataMask());

		if (hasData(4))
			w.writeString(label);

		if (hasData(8))
			w.writeInt(count);
	}

	@Override
	public final String toString() {
		// Reads the fields directly, so it never triggers a server request. An unset count shows
		// as -1.
		if (label == null)
			return "null";

		return (label + " " + count);
	}

	/**
	 * Set the label for this DataItem and notify any observers.
	 * 
	 * @param s
	 *            The new label for this DataItem.
	 */
	private synchronized void setLabel(String s) {
		Asserts
				.assertWithMessage(s != null, getClass().getName()
						+ ".setLabel()::Attempt to set label to null.");

		// A null label is rejected. notifyAll wakes threads blocked in waitFor for this field.
		refreshStateKey();
		label = s;
		markData(4);
		notifyAll();
		notifyObservers(4, this);
	}

	/**
	 * Retrieve the label for this topic, force a request from the server if the
	 * field is not already loaded and wait for the request to be returned.
	 * 
	 * @return The label set for this topic.
	 */
	public final synchronized String getLabel() {
		refreshStateKey();
		// A request is made only if the field is neither loaded nor present. waitFor then blocks
		// until a setter delivers the value.
		if (!isLoaded(4) && !hasData(4))
			requestFields(4);
		waitFor(4);

		return label;
	}

	/**
	 * Replace and notify any observers on the new count data.
	 * 
	 * @param i
	 *            The new count.
	 */
	private synchronized void setCount(int i) {
		refreshStateKey();
		count = i;
		markData(8);
		notifyAll();
		notifyObservers(8, this);
	}

	/**
	 * Retrieve the count for this topic, force a request from the server if the
	 * field is not already loaded and wait for the request to be returned.
	 * 
	 * @return the count, or -1 if the field has not been set.
	 */
	public final synchronized int getCount() {
		refreshStateKey();
		// Same lazy load as getLabel, using bit 8.
		if (!isLoaded(8) && !hasData(8))
			requestFields(8);
		waitFor(8);

		return count;
	}

	/**
	 * Clears Topic's label and count.
	 */
	@Override
	public final synchronized void reset() {
		// Restores the unset values: a null label and a count of -1.
		label = null;
		count = -1;
	}

	@Override
	protected final DataItemRequestMessage createRequest(int uid, int mask) {
		return new DataItemRequestTypeFourMessage(uid, mask);
	}

	@Override
	protected final DataItemSaveMessage createUpdate(DataItem src) {
		return new OpaqueListMessage((Topic) src);
	}
}
