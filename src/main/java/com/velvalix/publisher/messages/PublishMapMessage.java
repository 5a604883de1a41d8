/*
 * Message 226 has no payload. It is built empty for sending or from a reader on receipt, and both
 * paths touch only the shared header; a read failure becomes a ParseException.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class PublishMapMessage extends Message {
   public PublishMapMessage(DataReader buffer) throws ParseException {
      super(226, "PublishMapMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         // Only the header is read from the buffer here.
         this.decodeHeader(buffer);
      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   public PublishMapMessage() {
      super(226, "PublishMapMessage");
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
   }
}
