/*
 * Copies every byte of a ByteStream into one array at construction, then serves DataInput reads
 * from that array. Each read first calls consumeBytes, which checks the bytes left, advances
 * position and returns the start offset, so a short read throws EOFException before any data is
 * touched. Numbers are big-endian. Strings carry a variable-length byte count, and without a
 * configured encoding they are decoded as alternating UTF-8 and ISO-8859-1 runs.
 */
package com.velvalix.shared.model;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class DataReader implements DataInput {

	private byte buffer[];
	private int baseOffset;
	private String encoding;

	/**
	 * position plus remaining stays equal to buffer.length, since consumeBytes and skipBytes move
	 * the same amount between them.
	 */
	private int position;
	private int remaining;

	public DataReader(int baseOffset, ByteStream source, String encoding)
			throws IOException {

		this.encoding = encoding;
		this.baseOffset = baseOffset;

		position = 0;
		// The byte count is asked for once, before the read, and sizes the buffer exactly.
		remaining = source.readCount();
		buffer = new byte[remaining];
		source.readBytes(buffer, position, remaining);

	}

	public void readFully(final byte[] b) throws EOFException {
		readRaw( b, 0, b.length );
	}

	public void readFully(final byte[] b, final int off, final int len)
			throws EOFException {
		readRaw( b, off, len );
	}

	/**
	 * consumeBytes runs before the copy, so on EOFException neither b nor position changes.
	 */
	public void readRaw(byte[] b, int off, int len) throws EOFException {
		final int s = consumeBytes( len );
		System.arraycopy( buffer, s, b, off, len );
	}

	public boolean readBoolean() throws EOFException {
		if (readByte() != 0)

			return true;

		return false;
	}

	public byte readByte() throws EOFException {
		final int base = consumeBytes( 1 );
		return buffer[ base ];
	}

	public int readUnsignedByte() throws EOFException {
		final int base = consumeBytes( 1 );
		return buffer[ base ] & 0xFF ;
	}

	public short readShort() throws EOFException {
		int base = consumeBytes( 2 );
		// The first byte keeps its sign: bytes 0xFF 0x10 give 0xFFFFFF10, cast to the short -240.
		return (short) ((buffer[ base++ ] << 8) | (buffer[ base ] & 0x000000FF));
	}

	public char readChar() throws EOFException {
		return (char) readUnsignedShort();
	}

	/**
	 * Both bytes are masked, so the result lies in 0..65535: bytes 0xFF 0x10 give 65296.
	 */
	public int readUnsignedShort() throws EOFException {
		int base = consumeBytes( 2 );
		return ((buffer[ base++ ] & 0x000000FF) << 8)
				| (buffer[ base ] & 0x000000FF);
	}

	public int readInt() throws EOFException {
		int base = consumeBytes( 4 );

		return (int) ((buffer[ base++ ] << 24)
				| ((buffer[ base++ ] & 0x000000FF) << 16)
				| ((buffer[ base++ ] & 0X000000FF) << 8) | (buffer[ base ] & 0x000000FF));
	}

	public long readLong() throws EOFException {
		int base = consumeBytes( 8 );

		// The first byte is sign-extended to long, but the 56-bit shift pushes the extension out,
		// so only its 8 bits stay.
		return (long) ( ((long)buffer[ base++ ] << 56L)
				| (((long)buffer[ base++ ] & 0XFF) << 48L)
				| (((long)buffer[ base++ ] & 0XFF) << 40L)
				| (((long)buffer[ base++ ] & 0XFF) << 32L)
				| (((long)buffer[ base++ ] & 0XFF) << 24L)
				| (((long)buffer[ base++ ] & 0XFF) << 16L)
				| (((long)buffer[ base++ ] & 0X000000FF) << 8L) | ((long)buffer[ base ] & 0x000000FF));
	}

	/**
	 * Reads a length-prefixed string exactly as readEncodedString does; no line terminator is
	 * looked for.
	 */
	public String readLine() throws EOFException, UnsupportedEncodingException {
		return readEncodedString();
	}

	/**
	 * Reads a varint byte count and decodes that many bytes as UTF-8, whatever encoding was
	 * configured.
	 */
	public String readUTF() throws EOFException, UnsupportedEncodingException {
		return readStringWithEncoding( "UTF8" );
	}

	public String readEncodedString() throws EOFException,
			UnsupportedEncodingException {

		if (encoding != null) {
			return readStringWithEncoding( encoding );
		}

		final int length;
		// The whole span is reserved at once, so S is its absolute start in buffer and E is one
		// past its end.
		final int S = consumeBytes( length = readVarInt() );
		final int E = S + length;

		/*
		 * Marks the bytes that form valid UTF8 sequences
		 */
		final BitSet bytes = new BitSet( length );

		int c;
		int c2;

		// Marks each byte belonging to a 1-, 2-, 3- or 4-byte UTF-8 pattern; the p < E - n checks
		// keep lookahead inside the span, and only lead and continuation bit patterns are tested.
		// For bytes 0x41 0xE9 0x42, 0xE9 is at the second-last position so its 3-byte test fails
		// and its bit stays clear.
		for (int p = S; p < E; p++) {

			c = buffer[ p ] & 0XFF;

			if ((c & 0X80) == 0) {
				bytes.set( p - S );
			} else if (p < E - 1 && c >> 5 == 6
					&& (((c2 = buffer[ p + 1 ] & 0XFF) >> 6) == 2)) {
				bytes.set( p++ - S );
				bytes.set( p - S );
			} else if (p < E - 2 && c >> 4 == 14
					&& (((c2 = buffer[ p + 1 ] & 0XFF) >> 6) == 2)
					&& (((int) (buffer[ p + 2 ] & 0XFF) >> 6) == 2)) {
				bytes.set( p++ - S );
				bytes.set( p++ - S );
				bytes.set( p - S );
			} else if (p < E - 3 && c >>> 3 == 30
					&& ((c2 = buffer[ p + 1 ] & 0XFF) >> 6) == 2
					&& (((int) (buffer[ p + 2 ] & 0XFF) >> 6) == 2)
					&& (((int) (buffer[ p + 3 ] & 0XFF) >> 6) == 2)) {
				bytes.set( p++ - S );
				bytes.set( p++ - S );
				bytes.set( p++ - S );
				bytes.set( p - S );
			}
		}
		StringBuilder sb = new StringBuilder();

		int ne = 0;

		boolean complete = false;

		int start = 0;

		/*
		 * Alternate between UTF8 runs and ISO-8859-1 runs
		 */
		while (complete == false) {

			// nextClearBit ends the current UTF-8 run; for 0x41 0xE9 0x42 the first pass appends
			// "A", then 0xE9 becomes a one-byte ISO-8859-1 run, then "B" follows.
			if ((ne = bytes.nextClearBit( start )) == -1 || ne >= length) {
				ne = length;
				complete = true;
			}

			if (ne > start)
				sb.append( new String( buffer, S + start, ne - start, "UTF8" ) );

			if (complete) {
				break;
			}

			start = ne;

			// nextSetBit gives -1 when no UTF-8 byte follows, so the rest of the span is decoded
			// as ISO-8859-1.
			if ((ne = bytes.nextSetBit( start )) == -1 || ne >= length) {
				ne = length;
				complete = true;
			}

			if (ne > start)
				sb.append( new String( buffer, S + start, ne - start, "ISO-8859-1" ) );

			start = ne;

		}
		return sb.toString();
	}

	private String readStringWithEncoding(final String encoding)
			throws EOFException, UnsupportedEncodingException {

		// The count comes from readVarInt, then consumeBytes checks it against what is left before
		// decoding.
		final int l = readVarInt();

		final int c = consumeBytes( l );

		return new String( buffer, c, l, encoding );
	}

	/**
	 * Unlike the read methods this never throws: n is clamped to what is left and the clamped
	 * count is returned.
	 */
	public int skipBytes(int n) {
		if (n > remaining) {
			n = remaining;
		}

		position += n;
		remaining -= n;

		return n;
	}

	/**
	 * Unimplemented.
	 */
	public float readFloat() throws IOException {

		throw new IOException( "readFloat not yet implemented" );
	}

	/**
	 * Unimplemented.
	 */
	public double readDouble() throws IOException {
		throw new IOException( "readDouble not yet implemented" );
	}

	/**
	 * Each byte adds 7 bits below the earlier ones while its high bit is set: bytes 0x81 0x05 give
	 * 1 << 7 | 5 = 133. A truncated sequence throws EOFException from consumeBytes.
	 */
	private final int readVarInt() throws EOFException {
		int l = 0;
		int base = consumeBytes( 1 );

		l = buffer[ base ] & 0x7F;
		while ((buffer[ base ] & 0x80) != 0) {
			base = consumeBytes( 1 );
			l = l << 7 | (buffer[ base ] & 0x7F);
		}
		return l;
	}

	private int consumeBytes(int c) throws EOFException {
		if (c > remaining) {
			throw new EOFException( "Amount of data left " + remaining
					+ " too small." );
		}
		final int off = position;
		position += c;

		remaining -= c;

		return off;
	}

	/**
	 * Returned as given to the constructor; reads always index from the start of buffer, not from
	 * this offset.
	 */
	public final int getBaseOffset() {
		return baseOffset;
	}
}
