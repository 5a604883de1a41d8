/*
 * Message 155 submits changed publish setup fields for one map: the map key followed by a
 * PublishSetupData block. PublishSetupData.syncFromServer sends it with its pending copy, so only
 * the fields flagged in that copy's cached mask are written. The server answers with an
 * UpdatePublishSetupDataResponseMessage.
 */
package com.velvalix.publisher.messages;

import com.velvalix.publisher.selection.PublishSetupData;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class UpdatePublishSetupDataMessage extends Message {
   private MapInfo key;
   private PublishSetupData setupData;

   public UpdatePublishSetupDataMessage(DataReader buffer) throws ParseException {
      super(155, "UpdatePublishSetupDataMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         this.decodeHeader(buffer);
         this.key = new MapInfo(buffer);
         this.setupData = new PublishSetupData(buffer);
      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   public UpdatePublishSetupDataMessage(MapInfo key, PublishSetupData setupData) {
      super(155, "UpdatePublishSetupDataMessage");
      // An empty cached mask would send no fields, so the caller must have at least one change
      // staged before building this message.
      Asserts.assertCondition(key != null && setupData != null && setupData.getCachedMask() != 0);
      this.key = key;
      this.setupData = setupData;
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      this.key.serialize(stream);
      this.setupData.writeTo(stream);
   }
}
