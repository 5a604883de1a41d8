package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.ui2.Asserts;

/**
 * Wire layout: header, name count and names, then path count and paths.
 */
public final class CustomContentListMessage extends Message {
   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      String[] flatNames = null;
      int nameCount = flatNames.length;
      stream.writeInt(nameCount);

      for(int i = 0; i < nameCount; ++i) {
         stream.writeString((String)null);
      }

      String[] flatPaths = null;
      int pathCount = flatPaths.length;
      stream.writeInt(pathCount);

      for(int i = 0; i < pathCount; ++i) {
         stream.writeString((String)null);
      }

   }
}
