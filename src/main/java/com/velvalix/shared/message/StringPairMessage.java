/*
 * Carries message 110, a header followed by two strings. It is decoded only from a stream and
 * written back by encode.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class StringPairMessage extends Message {
       
        private String first;
        private String second;
        
        public StringPairMessage(DataReader inStream) throws ParseException {
                super(110);
                Asserts.assertWithMessage(inStream != null, null);
                try {
                        decodeHeader(inStream);
                        // The first string is read before the second, and encode writes them in
                        // the same order. Changing the order on either side alone would swap the
                        // two values at the other end.
                        first = inStream.readEncodedString();
                        second = inStream.readEncodedString();
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }
                
        @Override
        public final void encode(ByteWriter out) {
                Asserts.assertWithMessage(out != null, null);
    		encodeHeader(out);    		    		
    		out.writeString(first);
    		out.writeString(second);
        }

}
