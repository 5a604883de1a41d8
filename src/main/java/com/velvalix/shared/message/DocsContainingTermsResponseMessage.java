/*
 * Carries message 207: after the header comes a total-hits int, then an int-counted list of
 * document ids. It is built only from a stream. encode writes the fields back in the order they
 * were read, and getDocIds and toString expose the decoded ids.
 */
package com.velvalix.shared.message;

import java.io.IOException;
import java.util.Arrays;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Response listing the total hits and the ids of the documents containing the requested terms.
 */
public final class DocsContainingTermsResponseMessage extends Message{

 		private int[] docIds;
 		private int totalHits;
        
        public DocsContainingTermsResponseMessage(DataReader inStream) throws ParseException {
                super(207);
                try{
                	decodeHeader(inStream);
                	// Total hits is read on its own, before the list. It is not derived from the
                	// list length, so the two may differ.
                	totalHits = inStream.readInt();
    				docIds = readIntArray(inStream);
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }

        /**
         * Negative counts fail with ParseException. Otherwise the array starts at no more than
         * 1024 entries and doubles up to the count, so a count of 1500 grows from 1024 to 1500.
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
                out.writeInt(totalHits);
                out.writeInt(docIds.length);
                for(int i = 0; i < docIds.length; i++)
                	out.writeInt(docIds[i]);
        }
                        
        /**
         *  @return Doc Ids
         */
		public final int[] getDocIds() {
			// Returns the held array itself, so a caller's changes reach any later encode or
			// toString.
			return docIds;
		}

		@Override
		public final String toString() {
			// For 12 hits and ids 4 and 9, the output is a first line naming the 12 hits, then "
			// Doc Ids: [4, 9]".
			String output = "DocsContainingTermsResponseMessage: " + "Total Hits: "+ totalHits + "\n";
			output = output + " Doc Ids: " + Arrays.toString(docIds);
			return output;
		}
 
}
