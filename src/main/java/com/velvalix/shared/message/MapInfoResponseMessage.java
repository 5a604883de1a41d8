package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.DocumentRecord;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * A response carrying information about a map.
 */
public final class MapInfoResponseMessage extends Message {

  /*---------------------------------------------------------------------------
   * Member variables
   *-------------------------------------------------------------------------*/
  
  /**
   * The information about the map
   */
  private DocumentRecord mapInfo;

  /*---------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  /**
   * Constructor
   *
   * @param input The stream to read in data from.
   */
  public MapInfoResponseMessage(DataReader input) throws ParseException {
    // mapInfo is set only here. Encode and the getter depend on this constructor having run.
    super(168, "MapInfoResponseMessage");
    
    Asserts.assertWithMessage(input != null, null);

    try {
      decodeHeader(input);
      // The record reads its own fields straight after the header. Its size is decided by
      // DocumentRecord, not by this message.
      this.mapInfo = new DocumentRecord(input);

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
    // Delegates the body to the record, so the layout matches what DocumentRecord reads back.
    mapInfo.writeTo(output);
  }

  /**
   * Returns the map information.
   *
   * @return The map information if it was provided
   */
  public final DocumentRecord getMapInfo() {
    // Returns the held record itself, so callers share it with this message.
    return this.mapInfo;
  }
}
