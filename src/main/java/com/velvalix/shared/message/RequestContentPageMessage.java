package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class RequestContentPageMessage extends Message
{
	// -------------------- DATA MEMBERS --------------------------------------
	/**
	 * Array of page names.
	 */
	private String[] pagePaths;

	// -------------------- CONSTRUCTORS --------------------------------------
	/**
	 * Construct the object from the byte stream.
	 * @param stream byte stream providing data for desired message
	 * @exception ParseException Stream data is not in the correct format.
	 */
	public RequestContentPageMessage(DataReader stream) throws ParseException
	{
		super(214);
		pagePaths = null;
		Asserts.assertWithMessage(stream != null, null);

		try
		{
			decodeHeader(stream);

			// Read in the array of page names.
			int sz = stream.readInt();
			if (sz < 0)
				throw new ParseException("Invalid page count: " + sz);
			java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
			for(int i = 0; i < sz; i++)
			{
				paths.add(stream.readEncodedString());
			}
			pagePaths = paths.toArray(new String[paths.size()]);
		}
		catch(java.io.IOException ioe)
		{
			throw new ParseException(ioe.toString());
		}
	}

	/**
	 * Constructs a request for a single content page.
	 * @param requestedPage physical path of the page requested.
	 */
	public RequestContentPageMessage(String requestedPage)
	{
		super(214, "RequestContentPageMessage");
		Asserts.assertCondition((requestedPage != null));

		pagePaths = new String[]
		{
			requestedPage
		}; // assign array to one element
		        // with the content page.
	}

	/**
	 * Constructs a request for the given content pages.
	 * @param contentPagePaths Array of content page physical paths that are being requested.
	 */
	public RequestContentPageMessage(String contentPagePaths[])
	{
		super(214, "RequestContentPageMessage");
		Asserts.assertCondition((true));

		this.pagePaths = contentPagePaths;
	}

	/**
	 * Encodes the object into the given byte vector.
	 * @param stream byte stream to encode into
	 */
	@Override
	public final void encode(ByteWriter stream)
	{
		Asserts.assertWithMessage(stream != null, null);
		encodeHeader(stream);

		// Write out array of pathnames.
		int sz = pagePaths.length;
		stream.writeInt(sz);
		for(int i = 0; i < sz; i++)
		{
			String fileName = pagePaths[i];
			stream.writeString(fileName); // Physical path to content.
			stream.writeUnsignedShort(0); // paragraph id, always 0
		}
	}
}
