/*
 * Server reply with code 150 that carries a PublishSetupData block after the header.
 * PublishSetupData.onMessage takes that block through getSetupData and merges the fields it
 * contains.
 */
package com.velvalix.publisher.messages;

import com.velvalix.publisher.selection.PublishSetupData;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class PublishSetupDataResponseMessage extends Message {
   private PublishSetupData setupData;

   public PublishSetupDataResponseMessage(DataReader buffer) throws ParseException {
      super(150, "PublishSetupDataResponseMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         this.decodeHeader(buffer);
         // The decoded object has no session, so callers should read only the fields present in
         // the received mask; any other getter would need a server connection.
         this.setupData = new PublishSetupData(buffer);
      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      this.setupData.writeTo(stream);
   }

   public final PublishSetupData getSetupData() {
      return this.setupData;
   }
}
