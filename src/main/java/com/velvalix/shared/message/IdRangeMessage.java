/*
 * Carries message 206: after the header comes an int-counted list of ids, then a single int value.
 * One constructor takes the values for sending and the other decodes them from a stream. encode
 * writes the count, the ids and the value in the same order the decoder reads them.
 */
package com.velvalix.shared.message;

import java.io.IOException;
import java.util.Arrays;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 *  A list of ids together with an int value.
 *
 */
public final class IdRangeMessage extends Message {

        private int[] ids;
        private int value;
        
        public IdRangeMessage(int[] ids, int value) {
                super(206);
                // The array reference is stored as given, and encode reads its length, so it must
                // be non-null before encoding.
                this.ids = ids;
                this.value = value;
        }

        public IdRangeMessage(DataReader inStream) throws ParseException {
                super(206);
                try{        
                        decodeHeader(inStream);						
                        // The value sits after the ids on the wire, so the whole array has to be
                        // read before it.
                        ids = readIntArray(inStream);
                        value = inStream.readInt();
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }

        /**
         * Rejects a negative count. Otherwise the array grows from at most 1024 entries by
         * doubling, capped at the count, so a count of 2500 grows from 1024 to 2048 to 2500.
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
        
        @Override
        public final void encode(ByteWriter out) {
                encodeHeader(out);    		    		
                out.writeInt(ids.length);						
                for (int i = 0; i < ids.length; i++)	out.writeInt(ids[i]);	
                out.writeInt(value);
        }
}
