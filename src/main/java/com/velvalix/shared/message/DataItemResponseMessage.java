/*
 * Base for data item responses: subclasses pass their type to the package-private constructor,
 * parse the items themselves and store them with setItems. encode writes an int item count and
 * each item, then an int id count and the ids. decodeIds reads that id list, and ids stays empty
 * until it is called.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataItem;
import com.velvalix.shared.model.DataReader;
import java.io.EOFException;
import java.util.Arrays;

public class DataItemResponseMessage extends Message {
    
    DataItemResponseMessage(int messageType) {
        super(messageType);
    }

    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].writeTo(out);
        }
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
        }
    }

    public final DataItem[] getItems() {
        return items;
    }

    public final int[] getIds() {
        return ids;
    }

    @Override
    public String toString() {
        String s = "DataItemResponseMsg[";
        for (int i = 0; i < items.length; i++)
            s += "[" + items[i] + "]";
        s += "]";
        return s;
    }

  public final void decodeIds(DataReader in) throws EOFException {
    int l = in.readInt();
    if (l < 0)
      throw new EOFException("Invalid id count: " + l);
    // Uses the same growth as the request decoder: at most 64 slots up front, doubled while more
    // remains than has been read, so a bogus count fails on reading instead of allocating.
    int[] read = new int[Math.min(l, 64)];
    for (int i = 0; i < l; i++) {
      if (i == read.length)
        read = Arrays.copyOf(read, l - i > i ? i * 2 : l);
      read[i] = in.readInt();
    }    
    ids = read;
  }
    
    public final DataItem getFirstItem() {
        return items[0];
    }
    
    protected final void setItems(DataItem[] newItems) {
        items = newItems;
    }
    
    private DataItem[] items;

    private int[] ids = new int[0];
}
