/*
 * Message 121 has no body: decoding reads only the header, and encode writes only the header.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class RequestSecureMapsAvailableMessage extends Message {
                
        public RequestSecureMapsAvailableMessage(DataReader inStream) throws ParseException {
                // Unlike the no-argument constructor, this one passes only the id to the
                // superclass, without the name string.
                super(121);
                Asserts.assertWithMessage(inStream != null, null);
                try {
                        decodeHeader(inStream);
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }                        
        
        /**
         * Builds an outgoing request. There are no fields to set before encoding.
         */
        public RequestSecureMapsAvailableMessage() {
                super(121, "RequestSecureMapsAvailableMessage");
        }
      
        @Override
        public final void encode(ByteWriter out) {
                Asserts.assertWithMessage(out != null, null);
    		encodeHeader(out);    		    		
        }

}
