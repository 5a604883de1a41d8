/*
 * Response of type 139 whose items are TimeSlice records: after the header it reads an int count
 * and parses that many slices, each from the same reader in sequence.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.model.TimeSlice;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ExtendedDataItemResponseMessage
  extends DataItemResponseMessage {

  public ExtendedDataItemResponseMessage(DataReader in)
      throws ParseException {
    super(139);
    try {
      super.decodeHeader(in);
      int numItems = in.readInt();
      // A negative count is rejected. The list grows only as slices parse, and ids remain empty
      // because decodeIds is not called.
      if (numItems < 0)
        throw new ParseException("Invalid item count: " + numItems);
      List<TimeSlice> timeSlices = new ArrayList<TimeSlice>();
      for (int i=0; i < numItems; i++) {
        timeSlices.add(new TimeSlice(in));
      }
      setItems(timeSlices.toArray(new TimeSlice[timeSlices.size()]));
    }
    catch (IOException ioe) {
      throw new ParseException(ioe.toString());
    }
  }
}
