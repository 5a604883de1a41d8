/*
 * Declares writing and reading a range of a byte buffer, plus readCount, each of which may throw
 * IOException.
 */
package com.velvalix.shared.model;

import java.io.IOException;

public interface ByteStream {
  void writeBytes(byte[] buffer, int offset, int length) throws IOException;
  int readCount() throws IOException;
  void readBytes(byte[] buffer, int offset, int length) throws IOException;
}
