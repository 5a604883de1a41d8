package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message carrying an even number of strings.
 */
public final class StringArrayMessage extends Message {

  /*---------------------------------------------------------------------------
   * Member variables
   *-------------------------------------------------------------------------*/
   
  /**
   * The array of strings to process.
   */
  private String[] names = null;

  /*---------------------------------------------------------------------------
   * Constructor
   *-------------------------------------------------------------------------*/
  /**
   * Constructor used to decode a message sent over the network.
   *
   * @param input The stream to read from.
   */
  public StringArrayMessage(DataReader input) throws ParseException {
    super(211);

    try {
      decodeHeader(input);

      // The count is the total number of strings, not the number of pairs. For example, 6 means
      // three pairs.
      int namesSize = input.readInt();
      // The evenness assertion runs before the negative check. An odd negative count therefore
      // reaches the assertion rather than the ParseException.
      Asserts.assertCondition(namesSize % 2 == 0);
      if (namesSize < 0) {
        throw new ParseException("Invalid names count: " + namesSize);
      }
      
      // A count of 0 gives an empty array. names stays null only when this constructor does not
      // complete.
      List<String> nameList = new ArrayList<String>();
      for (int i = 0; i < namesSize; i++) {
        nameList.add(input.readEncodedString());
      }
      names = nameList.toArray(new String[nameList.size()]);

    } catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }

  /*---------------------------------------------------------------------------
   * Accessors
   *-------------------------------------------------------------------------*/
  /**
   * Returns the array of string names.
   *
   * @return Array of names
   */
  public final String[] getNames() {
    // Returns the internal array itself, not a copy.
    return this.names;
  }

  /*---------------------------------------------------------------------------
   * Message abstract method implementations
   *-------------------------------------------------------------------------*/
  /**
   * Sends the message to a stream.
   *
   * @param output The stream to write to.
   */
  @Override
  public final void encode(ByteWriter output) {
    // names is set only by decoding, so encode needs a decoded instance.
    Asserts.assertCondition(names != null);

    encodeHeader(output);
    // Writes the current length, so the count and strings written always agree.
    output.writeInt(names.length);
    for (int i = 0; i < names.length; i++) {
      output.writeString(names[i]);
    }
  }
}
