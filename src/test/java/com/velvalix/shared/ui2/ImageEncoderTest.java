package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Snapshot job: the map image is written as a JPEG that reads back at its size. */
class ImageEncoderTest {
   @Test
   void writesJpegOfTheImageSize() throws Exception {
      BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageEncoder.encode(image, out);
      BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
      assertEquals(40, read.getWidth());
      assertEquals(30, read.getHeight());
   }
}
