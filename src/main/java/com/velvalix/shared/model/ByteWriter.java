package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A wrapper class around a {@link ByteStream ByteStream} that provides methods for writing the
 * various different data elements representable in a stream (byte, short, int, long, String).
 * Strings are written with a leading encoded length.
 *
 * <p>The data is collected in a growable buffer and appended to the output stream when
 * {@link #finish()} is called.</p>
 */
public class ByteWriter {
  private ByteStream output;
  private byte[] buffer;
  private int length;
  /**
   * Spare capacity past length, so buffer.length == length + remaining whenever buffer is
   * non-null.
   */
  private int remaining;
  private int type;
  private String charset;

  /**
   * Creates the ByteWriter for the given stream and type.
   * @param type the type of this block of data
   * @param output the stream to which the data will be appended on completion
   * @param charset the charset defining how strings are converted to binary
   */
  public ByteWriter(int type, ByteStream output, String charset) {
    this.charset = charset;
    this.type = type;
    this.output = output;
    // Payload writes begin at index 3, so the first three bytes of the buffer are left for the
    // type and length header.
    length = 1 + 2; // the type, length
    // With no spare room, the first reserve of one or more bytes always allocates the buffer.
    remaining = 0; // start off with no memory
  }

  /**
   * Writes bytes to the stream. The entire array will be written
   * in its entirety.
   * @param src the source byte array
   */
  public final void writeBytes(byte[] src) {
    writeBytes(src, 0, src.length);
  }

  /**
   * Writes count bytes to the stream from the given buffer, starting
   * at offset.
   * @param src the source byte array
   * @param offset the offset into src to start reading from
   * @param count the number of bytes to write
   */
  public void writeBytes(byte[] src, int offset, int count) {
    int ix = reserve(count);
    System.arraycopy(src, offset, buffer, ix, count);
  }

  /**
   * Writes a single byte to the stream.
   * @param val the byte to write
   */
  public void writeByte(byte val) {
    int ix = reserve(1);
    buffer[ix] = val;
  }

  /**
   * Writes an unsigned byte (0..255) to the stream.
   * @param val the value to write. Must be in range [0, 255]
   */
  public void writeUnsignedByte(int val) {
    Asserts.assertWithMessage(val >= 0 && val <= 0xFF, "Writing out of range unsigned byte value.");
    int ix = reserve(1);
    buffer[ix] = (byte)val;
  }

  /**
   * Writes a short value to the stream, most significant byte first.
   * @param val the value to write
   */
  public void writeShort(short val) {
    int ix = reserve(2);
    buffer[ix++] = (byte)(val >>> 8);
    buffer[ix] = (byte)val;
  }

  /**
   * Writes an unsigned short value to the stream, most significant byte first.
   * @param val the value to write. Must be in range [0, 65535]
   */
  public void writeUnsignedShort(int val) {
    Asserts.assertWithMessage(val >= 0 && val <= 0xFFFF, "Writing out of range unsigned short.");
    int ix = reserve(2);
    buffer[ix++] = (byte)(val >>> 8);
    buffer[ix] = (byte)val;
  }

  /**
   * Writes an int value to the stream, most significant byte first.
   * @param val the value to write
   */
  public void writeInt(int val) {
    int ix = reserve(4);
    // An arithmetic shift is fine for the top byte because the cast keeps only the low eight bits.
    buffer[ix++] = (byte)(val >> 24);
    buffer[ix++] = (byte)(val >>> 16);
    buffer[ix++] = (byte)(val >>> 8);
    buffer[ix] = (byte)(val);
  }

  /**
   * Writes a long value to the stream, most significant byte first.
   * @param val the value to write
   */
  public void writeLong(long val) {
    int ix = reserve(8);
    buffer[ix++] = (byte)(val >>> 56);
    buffer[ix++] = (byte)(val >>> 48);
    buffer[ix++] = (byte)(val >>> 40);
    buffer[ix++] = (byte)(val >>> 32);
    buffer[ix++] = (byte)(val >>> 24);
    buffer[ix++] = (byte)(val >>> 16);
    buffer[ix++] = (byte)(val >>> 8);
    buffer[ix] = (byte)(val);
  }

  /**
   * Writes a string to the stream as a length-prefixed byte array in the given charset.
   * @param val the string to write
   * @param charset the charset to encode the string with
   */
  private void writeStringWithCharset(String val, String charset) {
    byte[] sbytes = null;
    try {
      // The prefix counts encoded bytes, not characters; in UTF-8, "é" is one character but two
      // bytes.
      sbytes = val.getBytes(charset);
    } catch(UnsupportedEncodingException e) {
      // Fall back to the platform default charset
      sbytes = val.getBytes();
    }

    int sz = sbytes.length;
    // The length prefix must come before the bytes so a reader knows how many to consume.
    writeLengthPrefix(sz);
    int ix = reserve(sz);
    System.arraycopy(sbytes, 0, buffer, ix, sz);
  }

  public void writeString(String val) {
      if(charset != null) {
          writeStringWithCharset(val, charset);
      } else {
          // A null charset falls back to "UTF8", which is Java's alias for UTF-8.
          writeStringWithCharset(val, "UTF8");
      }
  }

  /**
   * Returns the number of bytes currently stored in this writer.
   * @return the number of bytes used
   */
  public final int getLength() {
    return length;
  }

  /**
   * Returns the buffer used to store the data.
   * @return the buffer
   */
  public final byte[] getBuffer() {
    // This is the internal array. Its size may exceed getLength(), and only the first getLength()
    // bytes are meaningful. It is null before the first write and after finish().
    return buffer;
  }

  /**
   * Complete the message and write out the generated bytes to the output.
   *
   * @exception IOException if unable to write to the output
   */
  public final void finish() throws IOException {
    // After this the writer holds no output and no buffer. A second call throws
    // NullPointerException.
    output.writeBytes(buffer, 0, length);
    output = null;
    length = remaining = 0;
    buffer = null;
  }

  /**
   * Returns the type of this stream.
   */
  public final int getType() {
    return type;
  }

  /**
   * Write an encoded length integer to the stream, in MSB 7 order.
   */
  private void writeLengthPrefix(int val) {
    // First, calculate the number of significant bytes in the original value
    int len = 1;
    int tmp = val;
    // Count the 7-bit groups: values 0..127 take one byte and 128..16383 take two.
    while ((tmp >>>= 7) > 0) {
      ++len;
    }

    // Reserve enough space and write the bytes
    int ix = reserve(len) + len;
    // Only the last byte has its top bit clear; every earlier byte carries 0x80 as a continuation
    // flag. For example, 300 is written as 0x82 0x2C, which is the group 2 followed by the group
    // 44.
    buffer[--ix] = (byte)(val & 0x7F);
    while ((val >>>= 7) > 0) {
      buffer[--ix] = (byte)(val | 0x80);
    }
  }

  /**
   * Ensure that the specified number of bytes will fit in the buffer, and return
   * the index at which they may be found.
   * @param bytes the number of bytes to reserve.
   */
  private int reserve(int bytes) {
    int ix = length;
    length += bytes;

    if (bytes > remaining) {
      // Capacity is the smallest power of two, at least 64, that holds the new length. For
      // example, reserving 10 at length 60 allocates 128 bytes and leaves 58 spare.
      int newsz = 64;
      while (newsz < length) {
        newsz <<= 1;
      }

      byte[] newbuf = new byte[newsz];
      if (buffer != null) {
        // Only the ix bytes already written are copied into the larger buffer.
        System.arraycopy(buffer, 0, newbuf, 0, ix);
      }
      buffer = newbuf;
      remaining = newsz - length;
    }
    else {
      remaining -= bytes;
    }
    return ix;
  }

}
