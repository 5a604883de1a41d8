package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

/**
 * Wire notice with a single int after the header. A negative value is a status and a non-negative
 * value is an update id, so the two share one field.
 */
public final class MapUpdateNoticeMessage extends Message {

  /*---------------------------------------------------------------------------
   * Member variables
   *-------------------------------------------------------------------------*/
   
   /**
   * The status code of this message: 1 up to date, 2 data available,
   * 4 invalid token.
   */
  private int state;

  /**
   * The id of the update, only set when data is available.
   */
  private int updateId;

  /*---------------------------------------------------------------------------
   * Constructors
   *-------------------------------------------------------------------------*/
  /**
   * Reads a message from an input stream.
   *
   * @param input The stream to read from.
   */
  public MapUpdateNoticeMessage(DataReader input) throws ParseException {
    super(227);
    
    Asserts.assertWithMessage(input != null, null);
      
    try {
      decodeHeader(input);  
      
      int stateOrUpdateId;
    
      stateOrUpdateId = input.readInt();
    
      // Decoding maps -1 to state 1, -2 to state 4, and any value of 0 or more to state 2 with
      // that id. For example, 17 gives state 2 and update id 17.
      if (stateOrUpdateId == -1) {
        // up to date
        state = 1;
        updateId = -1;

      } else if (stateOrUpdateId == -2) {
        // invalid token
        state = 4;
        updateId = -1;
        
      } else if (stateOrUpdateId >= 0) {
        // the number must be the updateid
        state = 2;
        updateId = stateOrUpdateId;
        
      } else {
        // Other negative values, such as -3, leave state at 0 and reach this assertion.
        Asserts.assertWithMessage(false, "Invalid data returned from " +
          "MapUpdateNoticeMessage: " + stateOrUpdateId);
      }  
    } catch(IOException e) {
      // Only the text of the I/O error is carried over into the ParseException.
      throw new ParseException(e.toString());
    }
  }

  /**
   * Creates a notice with the given state and update id.
   *
   * @param state The status code of the message.
   * @param updateId The id of the update, used when data is available.
   */
  public MapUpdateNoticeMessage(int state, int updateId) {
    super(227, "MapUpdateNoticeMessage");
    
    this.state = state;
    this.updateId = updateId;
  }
  
  /*---------------------------------------------------------------------------
   * Accessors
   *-------------------------------------------------------------------------*/
   
  /**
   * Returns the state code of the message
   *
   * @return the state
   */
  public final int getState() {
    return state;
  }   
  
  /*---------------------------------------------------------------------------
   * Message abstract method implementations
   *-------------------------------------------------------------------------*/
  @Override
  public final void encode(ByteWriter output) {
    Asserts.assertWithMessage(output != null, null);
    
    encodeHeader(output);
    // Encoding mirrors decoding for states 1 and 2 only. State 1 writes -1, and state 2 writes the
    // id. State 4 and any other state have no encoding and reach the assertion.
    if (state == 1) {
      output.writeInt(-1);
      
    } else  if (state == 2) {
      output.writeInt(updateId);
      
    } else {
      Asserts.assertCondition(false);
    }
  }
  
}
