/*
 * Outbound message 223 that sends an array of ContentPage objects, preceded by an int count of
 * pages, with each page serialising itself.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.ui2.Asserts;

public final class SaveCustomContentPagesMessage extends Message {
   private ContentPage[] pages = null;

   public SaveCustomContentPagesMessage(ContentPage[] pages) {
      super(223, "SaveCustomContentPagesMessage");
      Asserts.assertCondition(pages != null);
      this.pages = pages;
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      int pageCount = this.pages.length;
      // The count comes first so the receiver knows how many page records follow; an empty array
      // sends just the header and a zero.
      stream.writeInt(pageCount);

      for(int i = 0; i < pageCount; ++i) {
         this.pages[i].writeTo(stream);
      }

   }
}
