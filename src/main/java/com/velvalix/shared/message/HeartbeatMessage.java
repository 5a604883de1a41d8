package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Heartbeat message.
 *
 */

public final class HeartbeatMessage
    extends DataItemRemoveBase
{
    /**
     * Constructs an empty message, setting type.
     */

    public HeartbeatMessage()
    {
        super(143);
    }

    /**
     * Constructs a messsage by reading from an input stream.
     *
     * @exception   ParseException  if bad header, etc.
     */

    public HeartbeatMessage(DataReader in)
        throws ParseException
    {
        super(143);

        super.readFrom(in);
    }
}
