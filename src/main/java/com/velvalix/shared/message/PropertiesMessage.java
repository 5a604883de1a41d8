package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries an index, a time range and a list of property names.
 */
public final class PropertiesMessage extends Message {

  /*---------------------------------------------------------------------------
   * Member variables
   *-------------------------------------------------------------------------*/

  /** 
   * The index.
   */
  private int index;
  
  /**
   * The start time to calculate the properties.
   */
  private long startTime;

  /**
   * The end time to calculate the properties.
   */
  private long endTime;

  /**
   * The names of the properties.
   */
  private String[] names;

  /*---------------------------------------------------------------------------
   * Constructors
   *-------------------------------------------------------------------------*/
  /**
   * Constructor. Decodes data from an input stream.
   *
   * @param input The stream to read from.
   */
  public PropertiesMessage(DataReader input) throws ParseException {
    super(182);
    
    Asserts.assertWithMessage(input != null, null);

    int namesCount;

    // The layout is header, index, start time, end time, name count, then the names. encode writes
    // the same order and must stay in step.
    try {
      decodeHeader(input);
      this.index      = input.readInt();
      this.startTime  = input.readLong();
      this.endTime    = input.readLong();
      
      namesCount = input.readInt();
      // A negative count is rejected. A count of 0 gives an empty array, so names is never null
      // after decoding.
      if (namesCount < 0) {
        throw new ParseException("Invalid names count: " + namesCount);
      }
      List<String> nameList = new ArrayList<String>();
      for (int i = 0; i < namesCount; i++) {
        nameList.add(input.readEncodedString());
      }
      this.names = nameList.toArray(new String[nameList.size()]);

    } catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }

  /*---------------------------------------------------------------------------
   * Methods
   *-------------------------------------------------------------------------*/
  /**
   * Encodes the request.
   *
   * @param output The stream to write to.
   */
  @Override
  public final void encode(ByteWriter output) {

    Asserts.assertWithMessage(output != null, null);

    // The count written is names.length, so it always matches the number of strings that follow.
    encodeHeader(output);
    output.writeInt(this.index);
    output.writeLong(this.startTime);
    output.writeLong(this.endTime);
    output.writeInt(this.names.length);
    for (int i = 0; i < names.length; i++) {
      output.writeString(this.names[i]);
    }
  }
}
