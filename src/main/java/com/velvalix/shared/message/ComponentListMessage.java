/*
 * Decodes a list of components from a stream: after the header comes an int count, then that many
 * serialized documents, then an id section read by the parent class's decodeIds. The order of
 * these reads must follow the stream layout exactly.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message used for an overview of all components.
 *
 */

public final class ComponentListMessage
    extends DataItemResponseMessage
{
    /**
     * Constructs a message.
     *
     * @param   in  input stream
     *
     * @exception   ParseException  if bad header, etc.
     */

    public ComponentListMessage(DataReader in)
        throws ParseException
    {
        super(113);

        try
        {
            decodeHeader(in);

            final int LENGTH = in.readInt();

            // A negative count is rejected here rather than being treated as empty, so a corrupt
            // length fails the parse. A count of 0 gives an empty item array.
            if (LENGTH < 0)
                throw new ParseException("Negative item count: " + LENGTH);

            List<Document> items = new ArrayList<Document>();

            for (int i = 0; i < LENGTH; i++)
                items.add(new Document(in));

            setItems(items.toArray(new Document[items.size()]));
            // The ids follow the last document in the stream, so they can only be read after every
            // Document has consumed its bytes.
            super.decodeIds(in);
        }
        catch (IOException ex)
        {
            // Any read failure, including one inside a Document, surfaces to callers only as a
            // ParseException.
            throw new ParseException(ex.toString());
        }
    }
}
