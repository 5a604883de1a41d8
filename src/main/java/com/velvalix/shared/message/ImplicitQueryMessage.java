/*
 * Builds and transports implicit queries. Each of the five value constructors sets queryType (0 to
 * 4) together with only the fields that type needs. The stream constructor and encode share one
 * layout: header, then min and max level (as single bytes or as ints), then the type byte, then
 * disc as an unsigned short, then a byte-sized filter count with its ints, then the type-specific
 * body. queryType alone decides which body fields are read, written and printed, so a new type
 * must be added to all three switches together.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.model.QueryCircle;
import java.io.IOException;
import java.util.Arrays;

/**
 * Message used for queries
 *
 */

public final class ImplicitQueryMessage
    extends Message
{
    /**
     * Clump ids are used only by type 4, and at most 255 of them travel on the wire.
     */
    private int[] clumpIds = null;
    /**
     * Used by types 2 and 3; in the other types it stays null and is never written.
     */
    private QueryCircle qCircle = null;
    /**
     * The -1 defaults mark fields that the chosen queryType does not carry; they are never encoded
     * for those types.
     */
    private int docId = -1;
    private int radius = -1;
    private int contourId = -1;
    private int [] filters = null;
    /**
     * Stays -1 only when no value constructor has run; a decoded unknown value reaches the default
     * cases and no body is read or written.
     */
    private int queryType = -1;
    private int disc = -1;
    private int minLevel = 5, maxLevel = 10;

    /**
     * Constructs a document and query circle query message.
     */
    public ImplicitQueryMessage(Document document, QueryCircle qCircle, int [] filters, int descrip, int minLevel, int maxLevel)
    {
        super(133);

        this.docId = document.getUid();
        this.qCircle = qCircle;
        this.disc = descrip;
        this.filters = filters;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        // Type 2 carries the document uid followed by the circle. It differs from type 3 only in
        // that leading int.
        this.queryType = 2;
    }

    /**
     * Constructs a query circle query message.
     */
    public ImplicitQueryMessage(QueryCircle circle, int [] filters, int descrip, int minLevel, int maxLevel)
    {
        super(133);

        this.qCircle = circle;
        this.disc = descrip;
        this.filters = filters;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.queryType = 3;
    }

    /**
     * Constructs a document query message.
     */
    public ImplicitQueryMessage(Document document, int radius, int [] filters, int descrip, int minLevel, int maxLevel)
    {
        super(133);

        this.docId = document.getUid();
        this.radius = radius;
        this.filters = filters;
        this.disc = descrip;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.queryType = 0;
    }

    /**
     * Constructs a contour query message.
     */
    public ImplicitQueryMessage(Contour contour, int [] filters, int descrip, int minLevel, int maxLevel)
    {
        super(133);

        this.contourId = contour.getUid();
        this.disc = descrip;
        this.filters = filters;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.queryType = 1;
    }

    /**
     * Constructs a clump query message.
     */
    public ImplicitQueryMessage(int [] clumpIds, int radius, int [] filters, int descrip, int minLevel, int maxLevel)
    {
        super(133);

        this.clumpIds = clumpIds;
        this.radius = radius;
        this.filters = filters;
        this.disc = descrip;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.queryType = 4;
    }


    /**
     * Constructs a message by reading from an input stream.
     *
     * @exception   ParseException  if bad header, etc.
     */
    public ImplicitQueryMessage(DataReader in)
        throws ParseException
    {
        super(133);

        try
        {
            decodeHeader(in);

            // When the base offset is below 4 the levels take one unsigned byte each (values 0 to
            // 255); otherwise they take a 4-byte int each. encode branches the same way on the
            // writer's type, and the two sides must agree or every later field is misread.
            if(in.getBaseOffset() < 4)
            {
                this.minLevel = in.readUnsignedByte();
                this.maxLevel = in.readUnsignedByte();
           }
            else
            {
            this.minLevel = in.readInt();
            this.maxLevel = in.readInt();
            }

            this.queryType = in.readUnsignedByte();
            this.disc = in.readUnsignedShort();

            int size= 0;
            // The filter count is a single unsigned byte, so at most 255 filters can be decoded.
            size= in.readUnsignedByte();
            this.filters= readInts(in, size);

            switch(this.queryType)
            {
                case 0: //documentQuery
                    this.docId = in.readInt();
                    this.radius = in.readInt();
                    break;
                case 1: //contourQuery
                    this.contourId = in.readInt();
                    break;
                case 2: //clumpDocumentQuery
                    this.docId = in.readInt();
                    this.qCircle = new QueryCircle(in);
                    break;
                case 3: //qCircleQuery
                    this.qCircle = new QueryCircle(in);
                    break;
                case 4: //clumpQuery
                    // The clump count is also one unsigned byte, which matches the cap of 255 that
                    // encode applies.
                    int csize= 0;
                    csize = in.readUnsignedByte();
                    this.clumpIds= new int[csize];
                    for (int i= 0; i<csize; i++)
                    {
                        this.clumpIds[i]= in.readInt();
                    }
                    this.radius = in.readInt();
                    break;
                default:
                    break;
            }
        }
        catch (IOException ioex)
        {
            throw new ParseException(ioex.toString());
        }
    }

    /**
     * Reads length ints without trusting length for the allocation. The array starts at no more
     * than 1024 slots and doubles only as values actually arrive. For example, length 3000 starts
     * at 1024, grows to 2048 at i=1024, and grows to min(3000, 4096) = 3000 at i=2048. A huge
     * declared count therefore fails on end of input instead of allocating its whole array up
     * front. The 2L keeps the doubling from overflowing int.
     */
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

    /**
     * Writes the header and the members.
     *
     * @param   writer  the stream
     */
    public final void encode(ByteWriter writer)
    {
       encodeHeader(writer);

        if(writer.getType() < 4)
        {
            writer.writeUnsignedByte(this.minLevel);
            writer.writeUnsignedByte(this.maxLevel);
        }
        else
        {
            writer.writeInt(this.minLevel);
            writer.writeInt(this.maxLevel);
        }

        writer.writeUnsignedByte(this.queryType);
        writer.writeUnsignedShort(this.disc);

        // A null filter array is written as count 0, so after a round trip the decoded side holds
        // an empty array rather than null.
        int size = (this.filters == null) ? 0 : this.filters.length;
        writer.writeUnsignedByte(size);
        for (int i = 0; i < size; i++)
                writer.writeInt(this.filters[i]);

        switch(this.queryType)
        {
            case 0: //documentQuery
                writer.writeInt(this.docId);
                writer.writeInt(this.radius);
                break;
            case 1: //contourQuery
                writer.writeInt(this.contourId);
                break;
            case 2: //clumpDocumentQuery
                writer.writeInt(this.docId);
                this.qCircle.writeTo(writer);
                break;
            case 3: //qCircleQuery
                this.qCircle.writeTo(writer);
                break;
            case 4: //clumpQuery
                // Extra ids are dropped silently. With 300 clump ids, only the first 255 are
                // written and the decoder reads back 255.
                size = Math.min(clumpIds.length, 255);

                writer.writeUnsignedByte(size);
                for (int i= 0; i < size; i++)
                {
                    writer.writeInt(this.clumpIds[i]);
                }
                writer.writeInt(this.radius);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a readable summary whose fields depend on queryType; an unknown type prints only the
     * disc value.
     */
    public String toString()
    {
        String str = "ImplicitQueryMessage ";
        str += "Disc: " + this.disc;
        switch(this.queryType)
        {
            case 0: //documentQuery
                str += " DOC_QUERY";
                str += " DocId: " + this.docId;
                str += " Radius: " +this.radius;
                break;
            case 1: //contourQuery
                str += " CONTOUR_QUERY";
                str += " Id: " + this.contourId;
                break;
            case 2: //clumpDocumentQuery
                str += " DOC_CIRCLE_QUERY";
                str += " Id: " + this.docId;
                str += " QCircle: " + this.qCircle;
                break;
            case 3: //qCircleQuery
                str += " QCircle: " + this.qCircle;
                break;
            case 4: //clumpQuery
                str += " CLUMP_QUERY";
                str += " Docs[";
                // Every id gets a trailing comma, so ids 7 and 9 print as "Docs[7,9,]".
                for(int i=0; i < this.clumpIds.length; i++)
                {
                    str +=this.clumpIds[i]+",";
                }
                str += "]";
                str += " Radius: " +this.radius;
                break;
            default:
                break;
        }
        return str;
    }
}
