/*
 * Carries message 140, a header followed by one int slice id. The id is either given for sending
 * or decoded from a stream, and encode writes it back in the same position after the header.
 */
package com.velvalix.shared.message;

import java.io.IOException;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * Request to select the time slice with the given id.
 *  
 */
public final class TimeSliceSelectionRequest extends Message {
                        
    /**
     * The initial -1 is overwritten by whichever constructor runs.
     */
    private int sliceId = -1;
        
    public TimeSliceSelectionRequest(int sliceId) {
        super(140);
        this.sliceId = sliceId;
    }
        
    public TimeSliceSelectionRequest(DataReader inStream) throws ParseException {
        super(140);
        try{        
            decodeHeader(inStream);						
            sliceId = inStream.readInt();
        }
        catch (IOException exc) {throw new ParseException(exc.toString());}
    }
        
    @Override
    public final void encode(ByteWriter out) {
        encodeHeader(out);    		    		
        out.writeInt(sliceId);
    }
    
    @Override
    public final String toString() {
        // For slice 7 this gives "ReqTimeSliceSelection: id- 7".
        String ret = "ReqTimeSliceSelection: ";
        ret = ret + "id- " + sliceId;
        return ret;
    }

}
