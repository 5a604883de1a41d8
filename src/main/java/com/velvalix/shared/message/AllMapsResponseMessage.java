/*
 * Decodes and encodes message 158, whose body after the common header is an unsigned 16-bit count
 * followed by that many DocumentRecord entries. The stream constructor reads the header, then the
 * count, then each record, and turns any IOException into a ParseException. encode writes the same
 * fields in the same order, so a decoded message re-encodes to the same layout.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.DocumentRecord;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class AllMapsResponseMessage extends Message {
       
        private DocumentRecord[] maps;
        
        public AllMapsResponseMessage(DataReader inStream) throws ParseException {
                super(158, "AllMapsResponseMessage");
                Asserts.assertWithMessage(inStream != null, null);
                try {
                        decodeHeader(inStream);
                        // The count is unsigned, so it runs from 0 to 65535. Zero gives an empty
                        // array and no records are read.
                        int nMaps = inStream.readUnsignedShort();
                        maps = new DocumentRecord[nMaps];
                        for (int i = 0; i < nMaps; i++) {
                                maps[i] = new DocumentRecord(inStream);                                 
                        }
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }
                
        @Override
        public final void encode(ByteWriter out) {
                Asserts.assertWithMessage(out != null, null);
    		encodeHeader(out);
                // A null array is sent as a count of zero with no records after it.
                int length = (maps == null) ? 0 : maps.length;                
                out.writeUnsignedShort(length);
		for (int i = 0; i < length; i++) {						                                
                        maps[i].writeTo(out);
                }
        }

}
