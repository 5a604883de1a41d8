/*
 * Asks the server, as message 149, for the publish setup fields of one map that are selected by a
 * bit mask. PublishSetupData.fetchFields builds it with only the bits not yet requested, and the
 * reply comes back as a PublishSetupDataResponseMessage.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class RequestPublishSetupDataMessage extends Message {
   private MapInfo key;
   private int fieldMask;

   public RequestPublishSetupDataMessage(DataReader buffer) throws ParseException {
      super(149, "RequestPublishSetupDataMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         this.decodeHeader(buffer);
         this.key = new MapInfo(buffer);
         this.fieldMask = buffer.readShort();
      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   public RequestPublishSetupDataMessage(MapInfo key, int fieldMask) {
      super(149, "RequestPublishSetupDataMessage");
      // A zero mask is refused because such a request would fetch nothing. fetchFields never
      // builds one, since it skips sending when its mask is zero.
      Asserts.assertCondition(key != null && fieldMask != 0);
      this.key = key;
      this.fieldMask = fieldMask;
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      this.key.serialize(stream);
      stream.writeInt(this.fieldMask);
   }
}
