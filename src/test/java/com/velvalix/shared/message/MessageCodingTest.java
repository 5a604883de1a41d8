package com.velvalix.shared.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvalix.shared.model.ByteStream;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.MapInfo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A message read through the factory, as the connection reads it, writes the same bytes again:
 * its reader and its encode agree on the body.
 */
class MessageCodingTest {
   private static byte[] bytes(ByteWriter out) {
      // The writer keeps three bytes in front for the frame.
      return Arrays.copyOfRange(out.getBuffer(), 3, out.getLength());
   }

   private static ByteWriter header(int type, int uid) {
      ByteWriter out = new ByteWriter(0, null, null);
      out.writeUnsignedShort(type);
      out.writeUnsignedShort(uid);
      out.writeUnsignedByte(4);
      return out;
   }

   private static Message readAndWriteAgain(byte[] message) throws Exception {
      DataReader in = new DataReader(0, new ByteStream() {
         public void writeBytes(byte[] buffer, int offset, int length) {
         }

         public int readCount() {
            return message.length;
         }

         public void readBytes(byte[] buffer, int offset, int length) {
            System.arraycopy(message, 0, buffer, offset, length);
         }
      }, null);
      Message read = new MessageFactory().createMessage(in.readUnsignedShort(), null, in);
      ByteWriter out = new ByteWriter(0, null, null);
      read.encode(out);
      assertArrayEquals(message, bytes(out), read.getName2());
      return read;
   }

   @Test
   void bodiesSurviveAReadAndAWrite() throws Exception {
      ByteWriter record = header(147, 5);
      record.writeUnsignedByte(1);
      new MapInfo("/maps/demo", "demo").serialize(record);
      readAndWriteAgain(bytes(record));

      ByteWriter alerts = header(205, 6);
      alerts.writeInt(1);
      new ItemDescriptor("alert").writeFields(alerts, 0x7fe);
      readAndWriteAgain(bytes(alerts));

      ByteWriter images = new ByteWriter(0, null, null);
      new RequestContentImageMessage(new String[] {"a.gif", "b.gif"}).encode(images);
      readAndWriteAgain(bytes(images));

      assertEquals(9, readAndWriteAgain(bytes(header(118, 9))).getUid());
   }
}
