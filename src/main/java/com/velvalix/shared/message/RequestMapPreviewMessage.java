/*
 * Decodes a map request as the base header followed by a MapInfo read from the same stream, and
 * encodes it back by writing the header and then serializing that MapInfo.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class RequestMapPreviewMessage extends Message
{
	private MapInfo mapRequest;

	public RequestMapPreviewMessage(DataReader stream) throws ParseException
	{
		super(119, "RequestMapPreviewMessage");

		Asserts.assertWithMessage(stream != null, null);

		try	
		{
			decodeHeader(stream);
			mapRequest = new MapInfo(stream);
		}
		catch(java.io.IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
	}
	
	@Override
	public final void encode(ByteWriter stream)
	{
		Asserts.assertWithMessage(stream != null, null);
		super.encodeHeader(stream);
		// mapRequest is set only by the stream constructor, so encoding depends on a prior
		// successful decode.
		mapRequest.serialize(stream);
	}
}
