/*
 * Outbound message 224 that sends a whole ImageCache: the header, the cache's image count as an
 * int, then whatever the cache writes for itself.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageCache;

public final class SaveCustomContentImagesMessage extends Message {
   private ImageCache images = null;

   public SaveCustomContentImagesMessage(ImageCache images) {
      super(224, "SaveCustomContentImagesMessage");
      // A null cache is rejected at construction, so encode can use the cache without checking.
      Asserts.assertCondition(images != null);
      this.images = images;
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      stream.writeInt(this.images.imageCount());
      this.images.writeTo(stream);
   }
}
