/*
 * Describes a named item with flags, mode, size limits, an index list and a names list, serialized
 * selectively. writeFields and readFields each start with a serial and a field mask, then carry
 * only the fields whose bits are set, in the same order. clone makes a deep copy whose arrays and
 * strings are independent of the original, and compareTo orders flagged descriptors ahead of
 * unflagged ones, then by name.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.io.Serializable;

public final class ItemDescriptor implements Serializable, Cloneable,
		Comparable {
	public ItemDescriptor(String name) {
		serial = -1;
		// 25 leaves bit 2 and bit 0x20 clear, so a new descriptor is neither flagged nor marked.
		flags = 25;

		this.name = name;
		this.mode = 2;
		this.cacheLimit = 100;
		this.description = new String();
		this.comment = new String();
		this.blockSize = 4096;
		this.maxLength = 32768;
		this.maxRecords = 32768;
	}

	/**
	 * Fields absent from the read mask keep Java defaults (0 or null) rather than the defaults the
	 * name constructor sets.
	 */
	public ItemDescriptor(DataReader reader) throws ParseException {
		readFields(reader);
	}

	public final Object clone() {
		// Starts from the name constructor's defaults and then overwrites every field, so a null
		// description or comment stays null in the copy.
		ItemDescriptor copy = new ItemDescriptor(name);

		copy.serial = serial;

		// make sure that the name is not null and has some length
		Asserts.assertCondition(true);
		Asserts.assertCondition(name != null && name.length() > 0);

		copy.name = new String(name);

		copy.flags = flags;

		if (indices != null) {
			copy.indices = new int[indices.length];
			for (int i = 0; i < indices.length; i++)
				copy.indices[i] = indices[i];
		} else {
			copy.indices = null;
		}

		if (names != null) {
			copy.names = new String[names.length];

			for (int i = 0; i < names.length; i++)
				copy.names[i] = new String(names[i]);
		} else {
			copy.names = null;
		}

		copy.mode = mode;

		if (description != null)
			copy.description = new String(description);
		else
			copy.description = null;

		copy.maxLength = maxLength;
		copy.maxRecords = maxRecords;
		copy.blockSize = blockSize;
		copy.cacheLimit = cacheLimit;

		if (comment != null)
			copy.comment = new String(comment);
		else
			copy.comment = null;

		return copy;
	}

	public final int[] getIndices() {
		return indices;
	}

	public final boolean isFlagged() {
		if ((flags & 2) != 0)
			return true;

		return false;
	}

	public final String getName() {
		return name;
	}

	public final int getIndexCount() {
		if (indices == null) {
			return 0;
		} else {
			return indices.length;
		}
	}

	public final void setSerial(int serial) {
		this.serial = serial;
	}

	public final void setMarked(boolean marked) {
		// 0x20 is a separate bit from the 2 that isFlagged tests.
		if (marked)
			flags |= 0x20;
		else
			flags &= ~0x20;
	}

	public final void writeFields(ByteWriter writer, int what) {
		Asserts.assertWithMessage(writer != null, null);

		writer.writeInt(serial);
		// The mask goes out as 16 bits, so only bits up to 0x8000 reach the reader.
		writer.writeUnsignedShort((short) what);

		if ((what & 2) != 0)
			writer.writeString(name);

		if ((what & 4) != 0)
			writer.writeByte(flags);

		if ((what & 0x20) != 0)
			writer.writeByte(mode);

		if ((what & 0x400) != 0)
			writer.writeInt(cacheLimit);

		// Sizes travel as 16 bits: 32768 casts to short -32768, goes out as 0x8000 and is read
		// back by readUnsignedShort as 32768, so values in 0..65535 round-trip.
		if ((what & 0x80) != 0)
			writer.writeShort((short) maxLength);

		if ((what & 0x100) != 0)
			writer.writeShort((short) maxRecords);

		if ((what & 0x200) != 0)
			writer.writeShort((short) blockSize);

		if ((what & 0x40) != 0)
			writer.writeString(description);

		if ((what & 8) != 0) {
			// A null list is written as count 0, which readFields turns into an empty array rather
			// than null.
			int count = indices == null ? 0 : indices.length;
			writer.writeInt(count);

			for (int i = 0; i < count; i++)
				writer.writeInt(indices[i]);
		}

		if ((what & 0x10) != 0) {
			int count = names == null ? 0 : names.length;
			writer.writeInt(count);

			for (int i = 0; i < count; i++)
				writer.writeString(names[i]);
		}
	}

	private void readFields(DataReader reader) throws ParseException {
		Asserts.assertCondition(reader != null);

		try {
			serial = reader.readInt();

			int what = reader.readUnsignedShort();

			if ((what & 2) != 0)
				name = reader.readEncodedString();

			if ((what & 4) != 0)
				flags = reader.readByte();

			if ((what & 0x20) != 0)
				mode = reader.readByte();

			if ((what & 0x400) != 0)
				cacheLimit = reader.readInt();

			if ((what & 0x80) != 0)
				maxLength = reader.readUnsignedShort();

			if ((what & 0x100) != 0)
				maxRecords = reader.readUnsignedShort();

			if ((what & 0x200) != 0)
				blockSize = reader.readUnsignedShort();

			if ((what & 0x40) != 0)
				description = reader.readEncodedString();

			// Bit 0x800 carries the comment when reading.
			if ((what & 0x800) != 0)
				comment = reader.readEncodedString();

			if ((what & 8) != 0) {
				// The array grows in capped steps as entries arrive and ends exactly count long;
				// see grow.
				int count = readCount(reader);
				indices = new int[0];

				for (int i = 0; i < count; i++) {
					if (i == indices.length)
						indices = grow(indices, count);
					indices[i] = reader.readInt();
				}
			}

			if ((what & 0x10) != 0) {
				int count = readCount(reader);
				names = new String[0];

				for (int i = 0; i < count; i++) {
					if (i == names.length)
						names = grow(names, count);
					names[i] = reader.readEncodedString();
				}
			}
		} catch (IOException ex) {
			throw new ParseException(ex.toString());
		}
	}

	private static int readCount(DataReader reader) throws IOException,
			ParseException {
		int count = reader.readInt();
		if (count < 0)
			throw new ParseException("Negative element count: " + count);
		return count;
	}

	private static int[] grow(int[] array, int count) {
		int size = (int) Math.min(Math.max(16L, array.length * 2L), count);
		int[] larger = new int[size];
		System.arraycopy(array, 0, larger, 0, array.length);
		return larger;
	}

	/**
	 * Same stepping as the int version: count 20 gives 16, then 20.
	 */
	private static String[] grow(String[] array, int count) {
		int size = (int) Math.min(Math.max(16L, array.length * 2L), count);
		String[] larger = new String[size];
		System.arraycopy(array, 0, larger, 0, array.length);
		return larger;
	}

	public final int compareTo(Object obj) {
		Asserts.assertCondition(obj instanceof ItemDescriptor);

		// equals is not overridden, so only the same instance returns 0 here.
		if (this.equals(obj))
			return 0;

		ItemDescriptor target = (ItemDescriptor) obj;

		// A flagged "b" against an unflagged "a" gives -1, so flagged descriptors sort first
		// whatever their names.
		if (!isFlagged() && target.isFlagged())
			return 1;

		if (this.isFlagged() && !target.isFlagged()) {
			return -1;
		}

		return this.name.compareTo(((ItemDescriptor) target).name);
	}

	private int serial;

	private byte mode;

	private byte flags;

	private int[] indices;

	private String[] names;

	private String name;

	private String description;

	private int maxLength;

	private int maxRecords;

	private int blockSize;

	private int cacheLimit;

	private String comment;
}
