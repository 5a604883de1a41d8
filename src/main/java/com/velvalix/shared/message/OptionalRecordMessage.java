/*
 * Carries message 147: after the header comes a flag byte and, only when its lowest bit is set, a
 * MapInfo record. Decoding and encode follow the same order, and getRecord returns null whenever
 * the flag was clear.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

public final class OptionalRecordMessage extends Message {

        private MapInfo record = null;
        private boolean present;	// whether the record is present or not
        
        public OptionalRecordMessage(DataReader inStream) throws ParseException {
                super(147);
                Asserts.assertWithMessage(inStream != null, null);
                try {
                        decodeHeader(inStream);
                        // Only bit 0 counts, so a byte of 3 means present and a byte of 2 means
                        // absent.
                        present = (inStream.readUnsignedByte() & 0x1) != 0;
                        if (present)
	                        record = new MapInfo(inStream);                                 
                }
                catch (IOException exc) {throw new ParseException(exc.toString());}
        }
                
        public final boolean getPresent() {
			return present;
		}

		public final MapInfo getRecord() {
			return record;
		}

		@Override
		public final void encode(ByteWriter out) {
                Asserts.assertWithMessage(out != null, null);
    		encodeHeader(out);    		    		
			// The flag written here tells the reader whether a record follows, so it has to agree
			// with whether record is serialized next.
			out.writeUnsignedByte(present ? 0x1 : 0x0);
			if (present)
				record.serialize(out);
        }

}
