/*
 * Reads and writes a message holding one flag: the base header comes first, then a single unsigned
 * byte. Decoding and encoding keep the same order, so each side can read what the other writes.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class BooleanMessage extends Message {

  /*---------------------------------------------------------------------------
   * Member variables
   *-------------------------------------------------------------------------*/
  
  /**
   * Status enabled
   */
  private boolean enabled;

  /*---------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  /**
   * Constructor
   *
   * @param input The stream to read in data from.
   */
  public BooleanMessage(DataReader input) throws ParseException {
    super(122);
    
    Asserts.assertWithMessage(input != null, null);

    try {
      decodeHeader(input);
      int tmp;
      tmp = input.readUnsignedByte();
      // Only the lowest bit sets the flag, so a byte of 3 gives true and 2 gives false.
      if((tmp & 1) != 0) {
        enabled = true;
      } else {
        enabled = false;
      }

    } catch (IOException e) {
      // A failure while reading the header or flag byte surfaces as a ParseException carrying the
      // IOException's text.
      throw new ParseException(e.toString());
    }
  }

  /*---------------------------------------------------------------------------
   * Methods
   *-------------------------------------------------------------------------*/

  /**
   * Encodes the object. 
   */
  @Override
  public final void encode(ByteWriter output) {

    Asserts.assertWithMessage(output != null, null);

    encodeHeader(output);
    // Writes 1 or 0, which the decoder's low-bit test maps back to the same flag.
    output.writeUnsignedByte(enabled ? 1: 0);
  }

}
