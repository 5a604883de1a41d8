package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;

/**
 * A request for the implicit links of a document within a radius.
 */
public final class RequestImplicitLinksMessage extends Message {

  /** 
   * The id of the document.
   */
  private int docId = -1;
  
  /**
   * Radius size value for the query.
   */
  private int radius = -1;

  /**
   * Flags
   */
  private int flag = -1;

  /**
   * Reads the message from an input stream.
   *
   * @param input The stream to read from.
   */
  public RequestImplicitLinksMessage(DataReader input) throws ParseException {
    super(137);

    try {
      // The field order must stay flag, docId, radius, matching encode exactly.
      decodeHeader(input);
      // The flag is one unsigned byte, so it holds 0 to 255.
      flag   = input.readUnsignedByte();
      docId  = input.readInt();
      radius = input.readInt();
      
    } catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }

  /**
   * Writes the message to an output stream.
   *
   * @param output The stream to write to.
   */
  @Override
  public final void encode(ByteWriter output) {
    // Writes in the same order decode reads, so a decoded message re-encodes to the same bytes.
    encodeHeader(output);
    output.writeUnsignedByte(flag);
    output.writeInt(docId);
    output.writeInt(radius);
  }
  
  /**
   * Convert to string.
   *
   * @return string representation of this object.
   */
  @Override
  public final String toString() {
    String result;
    
    result = "RequestImplicitLinksMsg ";
    result += " DocId: " + docId;
    result += " Radius: " + radius; 
    return result; 
  }
}
