/*
 * Stand-in for the JDK 6 internal class com.sun.image.codec.jpeg.JPEGCodec, which later JDKs
 * dropped and no registry serves. Only the member that ImageEncoder calls; it hands the work on
 * to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
   public static JPEGImageEncoder createJPEGEncoder(OutputStream stream) {
      return new JPEGImageEncoder(stream);
   }
}
