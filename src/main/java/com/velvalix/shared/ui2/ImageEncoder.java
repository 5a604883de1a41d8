package com.velvalix.shared.ui2;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Draws the image into an RGB buffer and writes it to the stream: statically as JPEG, closing the
 * stream once encoding succeeds; an instance writes its (quantized) image as GIF and leaves the
 * stream open.
 */
public final class ImageEncoder {
   private Image image;
   private OutputStream stream;

   public ImageEncoder(Image image, OutputStream stream) {
      this.image = image;
      this.stream = stream;
   }

   public final void encode() throws IOException {
      ImageIcon icon = new ImageIcon(image);
      BufferedImage buffered = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
      buffered.createGraphics().drawImage(image, 0, 0, icon.getImageObserver());
      ImageIO.write(buffered, "gif", stream);
   }

   public static void encode(Image image, OutputStream stream) {
      try {
         Asserts.assertCondition(image != null);
         ImageIcon icon;
         // Wrapping the image in an ImageIcon waits for it to load, so the width and height are
         // known. Type 1 is TYPE_INT_RGB, which has no alpha.
         BufferedImage buffered = new BufferedImage((icon = new ImageIcon(image)).getIconWidth(), icon.getIconHeight(), 1);
         Graphics2D graphics = buffered.createGraphics();
         graphics.drawImage(image, 0, 0, icon.getImageObserver());
         JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(stream);
         encoder.encode(buffered);
         stream.close();
      } catch (Throwable thrown) {
         // Checked exceptions from encoding reach the caller unwrapped.
         throw rethrow(thrown);
      }
   }

   // Passes checked exceptions on without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
