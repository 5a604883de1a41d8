/*
 * Creates and caches fonts and their metrics for 56 keys: two families (sans-serif and monospaced,
 * 12 points by default), four styles and seven size steps. Callers build a key with makeKey or
 * derive one with withStyle, withSize or styleKey. The first getFont or getMetrics call for a key
 * creates both the Font and its FontMetrics.
 */
package app.html;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

// A font key packs family, style and size step as ((family * 4) + style) * 7 + size.
final class FontCache
{
  private Font sansFont;
  private Font monoFont;
  private Font[] fonts;
  private FontMetrics[] metrics;
  private String[] families;
  private int[] styles = { 0, 1, 2, 3 };
  
  /**
   * Indexed by size step times two plus family, so each step has a sans entry and a monospaced
   * entry.
   */
  private int[] sizes = { 171, 171, 214, 214, 
    256, 256, 299, 299, 
    384, 384, 406, 406, 
    512, 512 };
  
  FontCache()
  {
    this(new Font("SansSerif", 0, 12), new Font("Monospaced", 0, 12));
  }
  
  private FontCache(Font sans, Font mono)
  {
    this.sansFont = sans;
    this.monoFont = mono;
    this.fonts = new Font[56];
    this.metrics = new FontMetrics[56];
    this.families = new String[2];
    this.families[0] = this.sansFont.getFamily();
    this.families[1] = this.monoFont.getFamily();
  }
  
  /**
   * Keys must lie in 0..55 or the array access throws.
   */
  final synchronized Font getFont(int key)
  {
    if (this.fonts[key] == null) {
      loadFont(key);
    }
    return this.fonts[key];
  }
  
  final synchronized FontMetrics getMetrics(int key)
  {
    if (this.fonts[key] == null) {
      loadFont(key);
    }
    return this.metrics[key];
  }
  
  /**
   * Example: key 9 decodes to family 0, style 1, step 2, so the entry is sizes[4] = 256 and the
   * size is 256 * 12 / 256 = 12. Step 0 gives 171 * 12 / 256 = 8 after integer division.
   */
  private synchronized void loadFont(int key)
  {
    // Size table entries are scale factors in 1/256 of the base font size.
    int size = (this.sizes[((key % 7) << 1) + familyOf(key)] * (familyOf(key) == 0 ? this.sansFont.getSize() : this.monoFont.getSize())) / 256;
    this.fonts[key] = new Font(this.families[familyOf(key)], this.styles[styleOf(key)], size);
    this.metrics[key] = Toolkit.getDefaultToolkit().getFontMetrics(this.fonts[key]);
  }
  
  private static int styleOf(int key)
  {
    return (key / 7) % 4;
  }
  
  private static int familyOf(int key)
  {
    return (key / 28) % 2;
  }
  
  static int makeKey(int family, int style, int size)
  {
    return ((family << 2) + style) * 7 + size;
  }
  
  static int styleKey(int key, int unused)
  {
    return makeKey(1, styleOf(key), key % 7);
  }
  
  /**
   * Adds style bits instead of replacing them, so a bold key (1) asked for italic (2) becomes 3,
   * bold italic. A style outside 0..3 returns the key unchanged, as withSize does for steps
   * outside 0..6.
   */
  static int withStyle(int key, int style)
  {
    if ((style < 0) || (style >= 4)) {
      return key;
    }
    style |= styleOf(key);
    return makeKey(familyOf(key), style, key % 7);
  }
  
  static int withSize(int key, int size)
  {
    if ((size < 0) || (size >= 7)) {
      return key;
    }
    return makeKey(familyOf(key), styleOf(key), size);
  }
}
