/*
 * Decodes and encodes message 219, which carries two string arrays: names first, then paths. Each
 * array is sent as an int count followed by that many strings. The encoder writes the same layout
 * the reading constructor consumes, so the two must change together.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class CustomContentListMessage extends Message {
   private String[] names;
   private String[] paths;

   public CustomContentListMessage(DataReader buffer) throws ParseException {
      super(219, "CustomContentListMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         this.decodeHeader(buffer);
         // The two counts are read separately, so names and paths need not be the same length, and
         // a count of zero gives an empty array.
         this.names = new String[buffer.readInt()];
         for(int i = 0; i < this.names.length; ++i) {
            this.names[i] = buffer.readEncodedString();
         }

         this.paths = new String[buffer.readInt()];
         for(int i = 0; i < this.paths.length; ++i) {
            this.paths[i] = buffer.readEncodedString();
         }
      } catch (IOException e) {
         // Read failures surface as ParseException, which MessageFactory catches and rewraps as
         // ClassNotFoundException.
         throw new ParseException(e.toString());
      }
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      String[] flatNames = this.names;
      int nameCount = flatNames.length;
      stream.writeInt(nameCount);

      for(int i = 0; i < nameCount; ++i) {
         stream.writeString(flatNames[i]);
      }

      String[] flatPaths = this.paths;
      int pathCount = flatPaths.length;
      stream.writeInt(pathCount);

      for(int i = 0; i < pathCount; ++i) {
         stream.writeString(flatPaths[i]);
      }

   }

   /**
    * Image names, which PageSelection keeps as its page titles.
    */
   public final String[] getNames() {
      return this.names;
   }

   /**
    * Page paths, which PageSelection keeps as its page names.
    */
   public final String[] getPaths() {
      return this.paths;
   }
}
