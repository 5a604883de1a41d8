package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.model.Topic;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message used for an overview of all the zones.
 *
 */

public final class ZoneListMessage
    extends DataItemResponseMessage
{
    /**
     * Constructs a message.
     *
     * @param   in  input stream
     *
     * @exception   ParseException  if bad header, etc.
     */

    public ZoneListMessage(DataReader in)
        throws ParseException
    {
        super(124);

        try
        {
            decodeHeader(in);

            final int LENGTH = in.readInt();

            if (LENGTH < 0)
                throw new ParseException("Negative item count: " + LENGTH);

            List<Topic> items = new ArrayList<Topic>();

            for (int i = 0; i < LENGTH; i++)
                items.add(new Topic(in));
                
            setItems(items.toArray(new Topic[items.size()]));
        }
        catch (IOException ex)
        {
            throw new ParseException(ex.toString());
        }
    }
}
