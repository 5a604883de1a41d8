/*
 * Shared body for messages that carry a list of int ids. Subclasses pass their own message id to
 * the constructor, and the body after the header is an int count followed by that many ints.
 * Outgoing use needs setIds before encode. Incoming use calls readFrom, which reads the header and
 * then the ids, replacing any ids already held.
 */
package com.velvalix.shared.message;

import java.io.IOException;
import java.util.Arrays;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

/**
 * The base msg class for messages carrying a list of item ids to remove.
 * This class should not be instantiated, use a subclass instead.
 */
public abstract class DataItemRemoveBase extends Message {

        /**
         * The ids must be set before writing
         */
        private int[]ids = null;

        public DataItemRemoveBase(int msg_id){
                super(msg_id);
        }
               
        /**
         * Set the ids to write with this message.
         */
        public final void setIds(int[] ids){
                // The array reference itself is kept, so later changes to the caller's array show
                // up in what encode writes.
                this.ids = ids;
        }
               
        @Override
        public final void encode(ByteWriter outStream) {
                encodeHeader(outStream);
                // The ids check runs only after the header has already been written to the stream.
                Asserts.assertWithMessage(ids != null, "DataItemRemoveMessage::Data Not Set");    			
                outStream.writeInt(ids.length);
                for(int i = 0; i < (ids.length); i++){ 
                        outStream.writeInt(ids[i]);
                }
        }
			
        public final void readFrom(DataReader inStream)throws ParseException{
                try{
                        decodeHeader(inStream);
                        ids = readIntArray(inStream);
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }

        /**
         * Reads an int count and then that many ints. Capacity starts at no more than 1024 and
         * doubles as ints arrive, capped at the count, so a large claimed count only allocates as
         * far as the stream really supplies data. For a count of 3000 the array grows from 1024 to
         * 2048 to 3000. A negative count is rejected, and zero yields an empty array.
         */
        private static int[] readIntArray(DataReader inStream) throws IOException, ParseException {
                int len = inStream.readInt();
                if (len < 0)
                        throw new ParseException("Invalid array length: " + len);
                int[] values = new int[Math.min(len, 1024)];
                for (int i = 0; i < len; i++) {
                        if (i == values.length)
                                values = Arrays.copyOf(values, (int) Math.min((long) len, values.length * 2L));
                        values[i] = inStream.readInt();
                }
                return values;
        }
}
