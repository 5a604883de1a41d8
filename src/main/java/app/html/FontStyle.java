/*
 * Holds a text style: point size, color, and bold and underline flags. The fields are private and
 * have no setters, so a style never changes after construction. The second constructor derives a
 * style that differs from an existing one only in size.
 */
package app.html;

import java.awt.Color;

final class FontStyle
{
    private int size;
    private Color color;
    private boolean bold;
    private boolean underline;
    
    FontStyle(final int size2, final Color color2, final boolean bold2, final boolean underline2) {
        this.size = size2;
        this.color = color2;
        this.bold = bold2;
        this.underline = underline2;
    }
    
    /**
     * Copies color, bold and underline from fontStyle, which must be non-null, and replaces only
     * the size.
     */
    FontStyle(final FontStyle fontStyle, final int size2) {
        this.size = size2;
        this.color = fontStyle.color;
        this.bold = fontStyle.bold;
        this.underline = fontStyle.underline;
    }
    
    final int getSize() {
        return this.size;
    }
    
    final Color getColor() {
        return this.color;
    }
    
    final boolean isBold() {
        return this.bold;
    }
    
    final boolean isUnderline() {
        return this.underline;
    }
}
