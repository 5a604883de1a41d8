/*
 * Message type 228 whose body handling comes entirely from DataItemRemoveBase; the reader
 * constructor parses the body with readFrom.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class ControlRequestMessage
    extends DataItemRemoveBase {

  public ControlRequestMessage() {
    super(228);
  }

  public ControlRequestMessage(DataReader in)
                  throws ParseException {
    super(228);
    super.readFrom(in);
  }
}
