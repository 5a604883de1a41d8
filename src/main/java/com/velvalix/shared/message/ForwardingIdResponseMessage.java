/*
 * Decodes the same count-prefixed id list as its parent, with type code 107, and passes encoding
 * and id access straight to it, so its wire layout matches IdResponseMessage.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

public final class ForwardingIdResponseMessage extends IdResponseMessage
{
	public ForwardingIdResponseMessage(DataReader stream) throws ParseException
	{
		super(stream);
	}
	
	@Override
	public final void encode(ByteWriter stream)
	{
		super.encode(stream);
	}

	@Override
	public final int[] getIds()
	{
		return super.getIds();
	}	
}
