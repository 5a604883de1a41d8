/*
 * Image filter that makes pixels of one key color fully transparent.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

final class ColorKeyFilter extends RGBImageFilter 
{
  private Color color;

  ColorKeyFilter(DocumentTableModel viewer, Color color) 
  {
    this.color = color;
  }

  @Override
  public final int filterRGB(int x, int y, int rgb) 
  {
    // Forcing the alpha byte to opaque lets a pixel match whatever its alpha; the mask then clears
    // only the alpha.
    if ((rgb | 0xff000000) == color.getRGB()) 
    {
      return 0x00ffffff & rgb;
    }
    return rgb;
  }
}
