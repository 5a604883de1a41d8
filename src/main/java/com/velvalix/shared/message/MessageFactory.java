package com.velvalix.shared.message;

import com.velvalix.shared.data.DataReader;

/** this class is used to generate the specific messages from
 *  their type id and stream data.
 */
public class MessageFactory {
                                
	/** the method that does the actual creation of the messages.
            * @param type
            *  	The type for the message to create
            * @param info
            *             text handed to the messages that take it
            * @param inStream
            *             the inStream to take the data from
           * @return
            *             The newly constructed message
            * @throws ClassNotFoundException
            *             if the type is unknown or the message could not be built
	 */
	public Message createMessage(int type, String info, DataReader inStream) throws ClassNotFoundException {				
		// Every failure is printed and rethrown as ClassNotFoundException, so callers see one
		// exception type. This includes a ParseException from a constructor and the unknown-type
		// exception below.
		try{        	
                       // Each case number matches the id its class passes to super. For example,
                       // 207 is DocsContainingTermsResponseMessage and 147 is
                       // OptionalRecordMessage. A new message type needs a case here with the same
                       // id, or reading it fails at the default branch.
                       switch (type) {                                                                        
                        case 10 :
                                return new Type10Message(inStream);
                        case 100 :
                                return new Type100Message(inStream);
                        case 101 :
                                return new Type101Message(inStream);
                        case 104 :
                                return new Type104Message(inStream);
                        case 105 :
                                return new Type105Message(inStream);
                        case 106 :
                                return new Type106Message(inStream);
                        case 107 :
                                return new Type107Message(inStream);
                        case 108 :
                                return new Type108Message(inStream);
                        case 109 :
                                // Type 109 is the only message that receives the info text; all
                                // others take just the stream.
                                return new ServiceInfoMessage(info, inStream);
                        case 110 :
                                return new StringPairMessage(inStream);
                        case 111 :
                                return new Type111Message(inStream);
                        case 112 :
                                // Type 112 is built through DataItemRequestMessage's stream
                                // constructor.
                                return new PairedIntArrayRequest(inStream);
                        case 113 :
                                return new Type113Message(inStream);
                        case 114 :
                                return new Type114Message(inStream);
                        case 115 :
                                return new Type115Message(inStream);
                        case 116 :
                                return new Type116Message(inStream);
                        case 117 :
                                return new Type117Message(inStream);
                        case 118 :
                                return new Type118Message(inStream);
                        case 119 :
                                return new Type119Message(inStream);
                        case 121 :
                                return new RequestSecureMapsAvailableMessage(inStream);
                        case 122 :
                                return new Type122Message(inStream);
                        case 123 :
                                return new Type123Message(inStream);
                        case 124 :
                                return new Type124Message(inStream);
                        case 125 :
                                return new Type125Message(inStream);
                        case 128 :
                                return new Type128Message(inStream);
                        case 131 :
                                return new Type131Message(inStream);
                        case 132 :
                                return new Type132Message(inStream);
                        case 133 :
                                return new Type133Message(inStream);
                        case 134 :
                                return new Type134Message(inStream);
                        case 135 :
                                return new Type135Message(inStream);
                        case 136 :
                                return new Type136Message(inStream);
                        case 137 :
                                return new Type137Message(inStream);
                        case 138 :
                                return new Type138Message(inStream);
                        case 139 :
                                return new Type139Message(inStream);
                        case 140 :
                                return new TimeSliceSelectionRequest(inStream);
                        case 141 :
                                return new Type141Message(inStream);
                        case 142 :
                                return new Type142Message(inStream);
                        case 143 :
                                return new Type143Message(inStream);
                        case 144 :
                                return new Type144Message(inStream);
                        case 145 :
                                return new Type145Message(inStream);
                        case 146 :
                                return new Type146Message(inStream);
                        case 147 :
                                return new OptionalRecordMessage(inStream);
                        case 148 :
                                return new Type148Message(inStream);
                        case 151 :
                                return new Type151Message(inStream);
                        case 152 :
                                return new Type152Message(inStream);
                        case 153 :
                                return new Type153Message(inStream);
                        case 154 :
                                return new Type154Message(inStream);
                        case 157 :
                        	// Types 157 and 158 are the request and response for all maps.
                        	return new RequestAllMapsMessage (inStream);
                        case 158 : 
                                return new AllMapsResponseMessage(inStream);
                        case 167 :
                                return new Type167Message(inStream);
                        case 168 :
                                return new Type168Message(inStream);
                        case 181 :
                                return new Type181Message(inStream);
                        case 182 :
                                return new Type182Message(inStream);
                        case 184 :
                                return new Type184Message(inStream);
                        case 191 :
                                return new Type191Message(inStream);
                        case 200 :
                                return new Type200Message(inStream);
                        case 205 :
                                return new Type205Message(inStream);
                        case 206 :
                                return new IdRangeMessage(inStream);
                        case 207 :
                        	return new DocsContainingTermsResponseMessage(inStream);
                        case 208 :
                                return new Type208Message(inStream);
                        case 210 :
                                return new Type210Message(inStream);
                        case 211 :
                                return new Type211Message(inStream);
                        case 212 :
                                return new Type212Message(inStream);
                        case 214 :
                                return new Type214Message(inStream);
                        case 215 :
                                return new Type215Message(inStream);
                        case 216 :
                                return new Type216Message(inStream);
                        case 217 :
                                return new Type217Message(inStream);
                        case 227 :
                                return new Type227Message(inStream);
                        case 228 :
                                return new Type228Message(inStream);
                        default :
                                // Ids with no case, such as 102, 120 or 229, end up here.
                                throw new ClassNotFoundException("Unknow message type: " + type);
                }
		}catch(Exception e){
			// Logged to stdout before rethrowing, so the cause is visible even if the caller drops
			// the exception.
			System.out.println("Error in MsgFactory...");
			e.printStackTrace();
			throw new ClassNotFoundException("Error while creating message in factory: " + e);
		}
	}
}
