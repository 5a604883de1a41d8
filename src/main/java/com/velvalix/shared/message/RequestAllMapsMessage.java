/*
 * Carries message 157, whose body after the header is a single query string. The stream
 * constructor reads it with readEncodedString and encode writes it with writeString. The
 * no-argument constructor starts with an empty query for sending.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class RequestAllMapsMessage extends Message {
        
        private String query;
        
        public RequestAllMapsMessage(DataReader inStream) throws ParseException {
                super(157, "RequestAllMapsMessage");
                Asserts.assertWithMessage(inStream != null, null);
                try {
                        decodeHeader(inStream);
                        query = inStream.readEncodedString();						
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }
                
        public RequestAllMapsMessage() {
                super(157, "RequestAllMapsMessage");
                // Starting with a non-null string means encode has a query to write even when none
                // was supplied.
                query = new String();
        }
        
        @Override
        public final void encode(ByteWriter out) {
                Asserts.assertWithMessage(out != null, null);
    		encodeHeader(out);    		    		
    		out.writeString(query);
    		
        }

}
