/*
 * Stand-in for the JDK 6 internal class com.sun.image.codec.jpeg.JPEGImageEncoder, which later
 * JDKs dropped and no registry serves. Only the member that ImageEncoder calls; it writes the
 * image as JPEG through javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
   private final OutputStream stream;

   JPEGImageEncoder(OutputStream stream) {
      this.stream = stream;
   }

   public void encode(BufferedImage image) throws IOException {
      if (!ImageIO.write(image, "jpeg", stream)) {
         throw new IOException("no JPEG writer");
      }
   }
}
