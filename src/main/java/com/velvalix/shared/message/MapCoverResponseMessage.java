package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

/**
 * A map cover response. Only its header is read and written.
 */
public final class MapCoverResponseMessage extends Message {

  /*---------------------------------------------------------------------------
   * Constructors
   *--------------------------------------------------------------------------*/
  /**
   * Constructor
   *
   * @param input The stream to read in data from.
   */
  public MapCoverResponseMessage(DataReader input) throws ParseException {
    super(118, "MapCoverResponseMessage");
    
    Asserts.assertWithMessage(input != null, null);
    try {
      decodeHeader(input);
    } catch (IOException e) {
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
  }
}
