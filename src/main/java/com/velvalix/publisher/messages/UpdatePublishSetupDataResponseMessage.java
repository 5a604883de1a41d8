/*
 * Server answer, code 156, to an update of publish setup fields. A success flag byte comes first,
 * and only a failure carries an int error code and a string message after it.
 * PublishSetupData.syncFromServer turns a failure into an ErrorCodeException built from those two
 * values.
 */
package com.velvalix.publisher.messages;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;
import com.velvalix.shared.ui2.Asserts;

import java.io.IOException;

public final class UpdatePublishSetupDataResponseMessage extends Message {
   private boolean success;
   private int errorCode = -1;
   private String errorMessage = null;

   public UpdatePublishSetupDataResponseMessage(DataReader buffer) throws ParseException {
      super(156, "UpdatePublishSetupDataResponseMessage");
      Asserts.assertWithMessage(buffer != null, (String)null);

      try {
         this.decodeHeader(buffer);
         // Only the lowest bit of the flag byte decides success, so a byte of 3 reads as success
         // and a byte of 2 as failure.
         this.success = (buffer.readUnsignedByte() & 1) != 0;
         if (!this.success) {
            this.errorCode = buffer.readInt();
            this.errorMessage = buffer.readEncodedString();
         }

      } catch (IOException e) {
         throw new ParseException(e.toString());
      }
   }

   /**
    * A locally built response is always a success, which leaves errorCode at -1 and errorMessage
    * null; encode then writes only the flag byte 1.
    */
   public UpdatePublishSetupDataResponseMessage() {
      super(156, "UpdatePublishSetupDataResponseMessage");
      this.success = true;
   }

   @Override
   public final void encode(ByteWriter stream) {
      Asserts.assertWithMessage(stream != null, (String)null);
      super.encodeHeader(stream);
      stream.writeUnsignedByte(this.success ? 1 : 0);
      if (!this.success) {
         stream.writeInt(this.errorCode);
         stream.writeString(this.errorMessage);
      }

   }

   public final boolean isSuccess() {
      return this.success;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }

   public final String getErrorMessage() {
      return this.errorMessage;
   }
}
