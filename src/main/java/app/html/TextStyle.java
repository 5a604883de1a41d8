/*
 * Plain holder of font, text, weight, scale, offset, spacing and bold settings.
 */
package app.html;

final class TextStyle
{
  String fontName = null, text = null;

  int weight = 1;

  int scale = 1, offsetX = 0, offsetY = 0, spacing = 0;

  boolean bold = false;

  TextStyle()
  {
  }
}
