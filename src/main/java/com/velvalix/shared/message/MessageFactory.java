/*
 * Turns a numeric message type and a DataReader into the matching Message object by calling that
 * class's stream constructor. The constructor reads the header and body from the stream's current
 * position. The type alone chooses the class, and only type 109 also receives the info text. Every
 * failure, whether an unknown type or an exception thrown while a constructor reads the stream, is
 * reported on standard output and leaves the method as a ClassNotFoundException. The class holds
 * no fields, so one instance can serve all calls.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;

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
		// The try covers the whole switch. Exceptions from any constructor, checked ParseException
		// and unchecked ones alike, are caught by the handler below.
		try{        	
                       // Each case builds a new object on every call, and nothing is cached
                       // between calls. Numbers without a case, such as 102 or 120, go to the
                       // default branch.
                       switch (type) {                                                                        
                        // The factory never checks how much of the stream a constructor consumed,
                        // so each constructor has to read exactly its own body for the next
                        // message to start at the right place.
                        case 100 :
                                return new RequestAvailableMapsMessage(inStream);
                        case 101 :
                                return new AvailableMapsResponseMessage(inStream);
                        case 104 :
                                return new IdRangeRequestMsg(inStream);
                        case 105 :
                                return new DataItemListMsg(inStream);
                        case 106 :
                                return new ExplicitQueryMessage(inStream);
                        case 107 :
                                return new IdResponseMessage(inStream);
                        case 108 :
                                return new OpenMapMessage(inStream);
                        // Type 109 is the one case that forwards the info argument. Every other
                        // constructor takes only the stream, so info is ignored for them.
                        case 109 :
                                return new ServiceInfoMessage(info, inStream);
                        case 110 :
                                return new StringPairMessage(inStream);
                        case 111 :
                                return new AuthenticateUserResponseMessage(inStream);
                        case 112 :
                                return new PairedIntArrayRequest(inStream);
                        case 113 :
                                return new ComponentListMessage(inStream);
                        case 114 :
                                return new DataItemRequestTypeTwoMessage(inStream);
                        case 115 :
                                return new DataItemRequestTypeThreeMessage(inStream);
                        case 116 :
                                return new RecordListMessage(inStream);
                        case 117 :
                                return new RequestMapCoverMessage(inStream);
                        case 118 :
                                return new MapCoverResponseMessage(inStream);
                        case 119 :
                                return new RequestMapPreviewMessage(inStream);
                        case 121 :
                                return new RequestSecureMapsAvailableMessage(inStream);
                        case 122 :
                                return new BooleanMessage(inStream);
                        case 123 :
                                return new DataItemRequestTypeFourMessage(inStream);
                        case 124 :
                                return new ZoneListMessage(inStream);
                        case 125 :
                                return new DecodedVisibleIdsRequestMsg(inStream);
                        case 131 :
                                return new RequestSummaryTopicsMessage(inStream);
                        case 132 :
                                return new ItemMetadataMessage(inStream);
                        case 133 :
                                return new ImplicitQueryMessage(inStream);
                        case 134 :
                                return new TemporaryDocumentsResponseMsg(inStream);
                        case 135 :
                                return new ImplicitLinksAndLabelsResponseMessage(inStream);
                        case 136 :
                                return new ExplicitQueryResponseMessage(inStream);
                        case 137 :
                                return new RequestImplicitLinksMessage(inStream);
                        case 138 :
                                return new DataItemRequestTypeOneMessage(inStream);
                        case 139 :
                                return new ExtendedDataItemResponseMessage(inStream);
                        case 140 :
                                return new TimeSliceSelectionRequest(inStream);
                        case 141 :
                                return new ConfirmationResponseMessage(inStream);
                        case 142 :
                                return new GroupDataResponseMessage(inStream);
                        case 143 :
                                return new HeartbeatMessage(inStream);
                        case 144 :
                                return new RequestShadingDataMessage(inStream);
                        case 145 :
                                return new ShadingDataResponseMsg(inStream);
                        case 146 :
                                return new RequestMapAccessibleMessage(inStream);
                        case 147 :
                                return new OptionalRecordMessage(inStream);
                        case 148 :
                                return new TimeSliceResponseMessage(inStream);
                        case 151 :
                                return new ServerAddressMessage(inStream);
                        case 152 :
                                return new RequestMapServiceMessage(inStream);
                        case 153 :
                                return new HandshakeMessage(inStream);
                        case 154 :
                                return new FlagsAndTextMessage(inStream);
                        case 157 :
                        	return new RequestAllMapsMessage (inStream);
                        // For the message classes whose constructors are shown, the case number
                        // equals the id each passes to its superclass, as with 110, 112, 121, 140,
                        // 147, 157, 158, 206 and 207. A new message type therefore needs the same
                        // number in both places.
                        case 158 : 
                                return new AllMapsResponseMessage(inStream);
                        case 167 :
                                return new RequestMapInfoMessage(inStream);
                        case 168 :
                                return new MapInfoResponseMessage(inStream);
                        case 181 :
                                return new NameMessage(inStream);
                        case 182 :
                                return new PropertiesMessage(inStream);
                        case 184 :
                                return new StringValueMessage(inStream);
                        case 191 :
                                return new SaveDataItemResponseMsg(inStream);
                        case 200 :
                                return new TextMessage(inStream);
                        case 205 :
                                return new RequestAlertsResponseMessage(inStream);
                        case 206 :
                                return new IdRangeMessage(inStream);
                        case 207 :
                        	return new DocsContainingTermsResponseMessage(inStream);
                        case 208 :
                                return new SingleDataItemRequestMsg(inStream);
                        case 210 :
                                return new StringArrayResponseMsg(inStream);
                        case 211 :
                                return new StringArrayMessage(inStream);
                        case 212 :
                                return new UserDataResponseMsg(inStream);
                        case 214 :
                                return new RequestContentPageMessage(inStream);
                        case 215 :
                                return new ContentPageResponseMsg(inStream);
                        case 216 :
                                return new RequestContentImageMessage(inStream);
                        case 217 :
                                return new ContentImageResponseMsg(inStream);
                        case 227 :
                                return new MapUpdateNoticeMessage(inStream);
                        case 228 :
                                return new ControlRequestMessage(inStream);
                        // An unknown type throws here, but the throw sits inside the try, so the
                        // handler below catches it and rethrows it wrapped in the factory's error
                        // text. Callers can tell an unknown type from a failed parse only by the
                        // message text, not by the exception type.
                        default :
                                throw new ClassNotFoundException("Unknow message type: " + type);
                }
		}catch(Exception e){
			// Catching Exception also covers checked exceptions such as ParseException from the
			// constructors. The stack trace is printed before the new ClassNotFoundException is
			// raised.
			System.out.println("Error in MsgFactory...");
			e.printStackTrace();
			// The original exception goes into the new one only as text from its toString and is
			// not attached as a cause.
			throw new ClassNotFoundException("Error while creating message in factory: " + e);
		}
	}
}
