/*
 * Outbound message with code 218 whose encoding is just the shared header. Unlike its neighbours,
 * it passes no class name to the base constructor.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.ui2.Asserts;

public final class CustomContentRequestMessage extends Message {
   public CustomContentRequestMessage() {
      super(218);
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
   }
}
