package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A response carrying a list of labels.
 */
public final class RecordListMessage extends DataItemResponseMessage {

  /**
   * Reads the message from an input stream.
   *
   * @param input The stream to read from.
   */
  public RecordListMessage(DataReader input) throws ParseException {
    super(116);

    Label2[] list;
    int i;

    // The header comes first, then the count, then that many labels in order.
    try {
      decodeHeader(input);
      int count = input.readInt();
      // A negative count is rejected before any label is read. A count of 0 yields an empty array,
      // not null.
      if (count < 0) {
        throw new ParseException("Invalid record count: " + count);
      }
      List<Label2> items = new ArrayList<Label2>();
      for (i=0; i < count; i++) {
        items.add(new Label2(input));
      }
      list = items.toArray(new Label2[items.size()]);
      setItems(list);

    } catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }
}
