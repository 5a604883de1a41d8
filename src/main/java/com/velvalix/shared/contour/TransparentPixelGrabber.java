package com.velvalix.shared.contour;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

/**
 * A convenience class to return transparent pixel for an image
 * with an indexed color model.
 *
 */
public final class TransparentPixelGrabber extends PixelGrabber {

  private int transparentRgb = -1;  // Is there a transparent color?

  public TransparentPixelGrabber(FeaturedDocumentLayer consumerL,
                                 Image image, int x, int y, 
                                 int width, int height,
                                 boolean forceRgb) {
    // Grabs a single pixel at (x, y).
    super(image, x, y, 1, 1, true);
  }

  // Records the RGB of the transparent pixel when the color model is
  // indexed and has one.
  @Override
  public final void setColorModel(ColorModel cm) {
    // Only an indexed color model with a transparent index changes the value, otherwise it stays
    // -1.
    if (cm instanceof IndexColorModel) {
      IndexColorModel icm = (IndexColorModel) cm;
      int index = icm.getTransparentPixel();
      if (index >= 0) {
        transparentRgb = icm.getRGB(index);
      }
    }
    super.setColorModel(cm);
  }
  
  public final int getTransparentRgb() {
    return transparentRgb;
  }
}
