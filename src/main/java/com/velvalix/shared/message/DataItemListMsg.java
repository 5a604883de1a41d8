package com.velvalix.shared.message;

import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message containing a list of elements.
 */
public final class DataItemListMsg extends DataItemResponseMessage {
    /**
     * Creates a DataItemListMsg by decoding a message
     *
     * @param reader the message decoder
     * @throws ParseException when decoding a message
     */
    public DataItemListMsg(DataReader reader) throws ParseException {
        super(105);
        try {
            decodeHeader(reader);
            // read item array
            int count = reader.readInt();
            // A negative count is rejected before allocating. A count of 0 gives an empty list.
            if (count < 0) {
                throw new ParseException("Invalid item count: " + count);
            }
            List<Contour> contourItemList = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                // Each Contour reads its own fields, so items are decoded in sequence.
                contourItemList.add(new Contour(reader));
            }

            setItems(contourItemList.toArray(new Contour[0]));

        }
        catch (IOException e) {
            throw new ParseException(e.toString());
        }
    }
}
