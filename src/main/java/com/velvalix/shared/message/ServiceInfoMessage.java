package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Message used for a response to the client to the Request (for the start and end dates for a service).
 */

public final class ServiceInfoMessage
    extends Message
{
	private int zoom = 0;
	private int tileSize = 0;



    /**
     * Constructs a message.
     *
     * @param   mapName  service name, deciding whether an access level follows
     * @param   reader  input stream
     *
     * @exception   ParseException  if bad header, etc.
     */

    public ServiceInfoMessage(String mapName, DataReader reader)
        throws ParseException
    {
        super(109);

        try
        {
            super.decodeHeader(reader);

            this.tileSize = reader.readInt();


            this.pageCount = reader.readInt();

            this.pageIds = readInts(reader, reader.readInt());

            this.layerIds = readInts(reader, reader.readInt());

            this.flags3 = reader.readInt();

            this.tileIndexes = readInts(reader, reader.readInt());

            this.title = reader.readEncodedString();

            this.zoom = reader.readInt();

            final int LENGTH = reader.readInt();
            this.orderIndexes = new int[LENGTH];
            for (int i = 0; i < LENGTH; i++)
                this.orderIndexes[i] = i;

            final long start = reader.readLong();
            final long end = reader.readLong();
            this.startDate= new Date(start*1000L);
            this.endDate= new Date(end*1000L);
            if((mapName.startsWith("reader") && mapName.compareTo("reader service 1.1") >= 0)||
            		(mapName.startsWith("publisher") && mapName.compareTo("publisher service 1.1") >= 0)){
            	this.accessLevel = reader.readByte();
            }else{
            	this.accessLevel = -1;
            }
        }
        catch (IOException ex)
        {
            throw new ParseException(ex.toString());
        }
    }

    private static int[] readInts(DataReader reader, int length)
        throws IOException, ParseException
    {
        if (length < 0)
            throw new ParseException("Negative array length: " + length);
        int[] result = new int[Math.min(length, 1024)];
        for (int i = 0; i < length; i++)
        {
            if (i == result.length)
                result = Arrays.copyOf(result, (int) Math.min(length, result.length * 2L));
            result[i] = reader.readInt();
        }
        return result;
    }

    public final void encode(ByteWriter writer)
    {
    	// Not Implemented
    }

    /**
     * Returns the pageCount.
     *
     * @return  int, the pageCount
     */
    public final int getPageCount()
    {
        return this.pageCount;
    }

    /**
     * Returns the pageIds array.
     *
     * @return  int array, the pageIds
     */
    public final int[] getPageIds()
    {
        return this.pageIds;
    }

    /**
     * Returns the flags.
     *
     * @return  int bitmap of flags
     */
    public final int getFlags3()
    {
        return this.flags3;
    }

    /**
     * @return the tileIndexes
     */
    public int[] getTileIndexes() {
        return tileIndexes;
    }

    /**
     * @return the start date
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the end date
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }


    /**
     * @return the size
     */
    public int getTileSize() {
        return this.tileSize;
    }
    /**
     * @return the zoom
     */
    public int getZoom() {
        return this.zoom;
    }

    public int[] getOrderIndexes() {
		return orderIndexes;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	private int pageCount;
    private int[] pageIds;
    private int[] layerIds;
    private int flags3;
    private int [] tileIndexes;
    private String title;
    private Date startDate, endDate;
    private int[] orderIndexes;
    private int accessLevel;
}
