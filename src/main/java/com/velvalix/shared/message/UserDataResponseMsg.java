package com.velvalix.shared.message;

import com.velvalix.shared.model.ContactItem;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

import java.io.IOException;

/**
 * Response message carrying user data items.
 */
public final class UserDataResponseMsg extends DataItemResponseMsg {
    /**
     * Creates a UserDataResponseMsg by decoding a message
     *
     * @param reader the message decoder
     * @throws ParseException when parsing message fail
     */
    public UserDataResponseMsg(DataReader reader) throws ParseException {
        super(212);

        try {
            decodeHeader(reader);
            // get contacts item array
            int itemCount = reader.readInt();
            // A negative count is rejected before allocating. A count of 0 gives an empty array.
            if (itemCount < 0) {
                throw new ParseException("Invalid contact item count: " + itemCount);
            }
            ContactItem[] contactItemArray = new ContactItem[itemCount];

            for (int i = 0, count = contactItemArray.length; i < count; i++) {
                // Each ContactItem reads its own fields from the reader, so items are read
                // strictly in sequence.
                contactItemArray[i] = new ContactItem(reader);
            }

            setItems(contactItemArray);


        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
    }

    public String toString() {
        String out = "UserDataResponseMsg[";
        // Assumes items were set. Decoding always sets them.
        for (int i = 0; i < getItems().length; i++) {
            out += "[" + getItems()[i] + "]";
        }
        out += "]";
        return out;
    }
}
