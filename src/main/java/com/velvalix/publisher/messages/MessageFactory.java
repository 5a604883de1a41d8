/*
 * Maps a received message code to the class that decodes it, and hands any code it does not know
 * to the shared base factory.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.DataReader;

public final class MessageFactory extends com.velvalix.shared.message.MessageFactory {
   @Override
   public final Message createMessage(int code, String className, DataReader stream) throws ClassNotFoundException {
      try {
         // Each listed code belongs to a class in this package that has a DataReader constructor;
         // for example, code 219 builds a CustomContentListMessage.
         switch (code) {
            case 149:
               return new RequestPublishSetupDataMessage(stream);
            case 150:
               return new PublishSetupDataResponseMessage(stream);
            case 155:
               return new UpdatePublishSetupDataMessage(stream);
            case 156:
               return new UpdatePublishSetupDataResponseMessage(stream);
            case 219:
               return new CustomContentListMessage(stream);
            case 222:
               return new PolygonPointsMessage(stream);
            case 226:
               return new PublishMapMessage(stream);
            default:
               return super.createMessage(code, className, stream);
         }
      } catch (ClassNotFoundException e) {
         throw e;
      } catch (Exception e) {
         System.out.println("Error in MsgFactory...");
         e.printStackTrace();
         throw new ClassNotFoundException("Error while creating message in factory: " + e);
      }
   }
}
