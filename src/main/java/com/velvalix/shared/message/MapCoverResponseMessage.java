package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.ui2.Asserts;

/**
 * A map cover response. Its contents are neither read nor written.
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
  public MapCoverResponseMessage(DataReader input) {
    // Both constructor and encode check only their argument. Nothing beyond that is consumed from
    // the stream or written to it, not even the header.
    super(118, "MapCoverResponseMessage");
    
    Asserts.assertWithMessage(input != null, null);
  }

  /*---------------------------------------------------------------------------
   * Methods
   *-------------------------------------------------------------------------*/
   
  /**
   * Encodes the object. 
   */
  @Override
  public final void encode(ByteWriter output) {

    // Writes no bytes at all.
    Asserts.assertWithMessage(output != null, null);
  }
}
