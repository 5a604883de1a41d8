/*
 * Message type 132 carrying item references, each an int id and a one-byte kind. The reader
 * constructor parses an int count and that many pairs into ItemRef objects, and keeps their ids in
 * a parallel array; encode writes the same layout back.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ItemRef;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ItemMetadataMessage extends Message {

  public ItemMetadataMessage(DataReader in)
      throws ParseException {
    super(132);
    Asserts.assertWithMessage(in != null, null);

    try {
      decodeHeader(in);
      int numItems  = in.readInt();
      if (numItems < 0)
        throw new ParseException("Invalid item count: " + numItems);
      List<ItemRef> read = new ArrayList<ItemRef>();
      for (int i = 0; i < numItems; ++i)
        read.add(new ItemRef(in.readInt(), in.readByte() ));
      items = read.toArray(new ItemRef[read.size()]);

      // ids[i] is always items[i].getId(), in the same order.
      ids = new int[items.length];
      for (int i = 0; i < items.length; i++)
        ids[i] = items[i].getId();
      
    } catch (IOException ioe) {
      throw new ParseException(ioe.toString());
    }
  }

  public final ItemRef[] getItems() {
    return items;
  }

  @Override
  public final void encode(ByteWriter out) {
    Asserts.assertWithMessage(out != null, null);
    encodeHeader(out);
    // Writes each item's id followed by its kind byte.
    out.writeInt(items.length);
    for (int i = 0; i < items.length; ++i) {
      out.writeInt(items[i].getId());
      out.writeByte((byte) items[i].getKind());
    }
  }

  private ItemRef[] items;
  private int[] ids;
}
