package app.html;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * A run of text in one font. Its metrics are measured once, on the first layout.
 */
final class TextElement extends Box2
{

    private int ascent;
    private int indent = 0;
    private int textWidth;

    private int spaceWidth;

    private int fontId;
    private String text3;
    private boolean leadingSpace;

    private boolean prefixSpace = false;

    private boolean underline = false;
    private boolean strikeThrough = false;

    // Character indices of the mouse selection.

    private int selectionStart = -1;
    private int selectionEnd = -1;

    // Constructors.

    TextElement( PageView page, int styleIndex, String text, boolean prefixSpace )
    {
        super( page );
        this.text3 = text;
        this.fontId = styleIndex;
        this.prefixSpace = prefixSpace;

        // -1 marks metrics as not yet measured; handleEvent fills them in.
        height = -1;
    }

    final void setUnderline()
    {
        underline = true;
    }

    final void setStrikeThrough()
    {
        strikeThrough = true;
    }

    final void setIndent( int i )
    {
        // Indent counts in 8-pixel steps: 2 gives 16. It is added to ascent only when measured, so
        // it must be set before the first layout.
        indent = i * 8;
    }


    final void setSelectable( boolean flag )
    {
        // Only invoke repaintNode if the value is changed
        if( flag != selectable )
        {
            // Repaints only when the value actually changes.
            super.setSelectable( flag );
            page.repaintNode( this );
        }
    }


    // Overrides the method defined in Box2.

    final void paint( Graphics g )
    {
        if( selectable )
        {
            g.setColor( page.getDarkColor() );
            g.fillRect( 0, 0, width, height );

            g.setColor( page.getLightColor() );
        }
        else
        {
            if( foreground != null )
            {
                g.setColor( foreground );
                g.fillRect( 0, 0, width, height );
            }

            g.setColor( background );
        }

        g.setFont( page.getFont( fontId ) );
        // Indent cancels out here. Example: font height 15, descent 3 and indent 16 give ascent 28
        // but a baseline of 12.
        int baseline = ascent - indent;

        if( leadingSpace )
            g.drawString( " " + text3, 0, baseline );
        else
            g.drawString( text3, 0, baseline );

        if( underline )
        {
            // Underline goes one pixel below the baseline, and strike-through four pixels above
            // it.
            g.drawLine( 0, baseline + 1, width, baseline + 1 );
        }

        if( strikeThrough )
        {
            g.drawLine( 0, baseline - 4, width, baseline - 4 );
        }
    }

    final void paintText( Graphics pg, LayoutEngine engine )
    {
        // Handle the case where this line represents the starting or ending
        // point of the mouse selection.

        if( selectionStart != -1 && selectionEnd != -1 )
        {
            Font font = page.getFont( fontId );
            FontMetrics metrics = page.getFontMetrics( fontId );

            int x = this.x;
            int y = this.y + ascent - indent;

            if( leadingSpace )
            {
                engine.drawText( pg, " ", font, background,
                        x, y, spaceWidth, underline, strikeThrough, false );
                x += spaceWidth;
            }

            // First draw all of the text up until the mouse selection begins.

            if( selectionStart > 0 )
            {
                String frontExtra = text3.substring( 0, selectionStart );
                int frontExtraWidth = metrics.stringWidth( frontExtra );

                engine.drawText( pg, frontExtra, font, background,
                        x, y, frontExtraWidth, underline, strikeThrough, false );
                x += frontExtraWidth;
            }

            // Now draw the highlighted mouse selection.

            String highlightedText;
            int highlightedWidth;

            // A full selection reuses the cached textWidth instead of measuring again.
            if( selectionStart <= 0 && selectionEnd >= text3.length() )
            {
                highlightedText = text3;
                highlightedWidth = textWidth;
            }
            else
            {
                highlightedText = text3.substring(
                        selectionStart, selectionEnd );
                highlightedWidth = metrics.stringWidth( highlightedText );
            }

            pg.setColor( SystemColor.textHighlight );
            // The fill excludes the 2-pixel padding that handleEvent adds to the height.
            pg.fillRect( x, this.y, highlightedWidth, height - 2 );

            engine.drawText( pg, highlightedText, font, SystemColor.textHighlightText,
                    x, y, highlightedWidth, underline, strikeThrough, false );
            x += highlightedWidth;

            // Finally, draw the unselected text not contained within the range.

            if( selectionEnd < text3.length() )
            {
                String endText = text3.substring( selectionEnd );
                int endTextWidth = metrics.stringWidth( endText );

                engine.drawText( pg, endText, font, background,
                        x, y, endTextWidth, underline, strikeThrough, false );
            }

            // This ends the painting text code for mouse selections.

            return;
        }

        // Otherwise, just paint this text as normal.

        Color backgroundColor = background;
        Font font = page.getFont( fontId );

        if( selectable )
        {
            pg.setColor( page.getDarkColor() );
            pg.fillRect( this.x, this.y, width, height );

            backgroundColor = page.getLightColor();
        }

        if( leadingSpace )
            engine.drawText( pg, " " + text3, font, backgroundColor,
                    this.x, this.y + ascent - indent, width,
                    underline, strikeThrough, selectable );
        else
            engine.drawText( pg, text3, font, backgroundColor,
                    this.x, this.y + ascent - indent, width,
                    underline, strikeThrough, selectable );
    }


    final int getHeight2()
    {
        return ascent;
    }


    // Overrides the method defined in Box2.

    final void handleEvent( int desiredWidth, boolean firstWord )
    {
        // The leading space is dropped for the first word on a line.
        this.leadingSpace = !firstWord && prefixSpace;

        // If metrics are null, height stays -1 and measuring is tried again on the next layout;
        // until then the widths stay 0.
        if( height < 0 )
        {
            FontMetrics metrics;
            if( ( metrics = page.getFontMetrics( fontId ) ) == null )
            {
                System.out.println( "Font information could not be retrieved while laying out " +
                        "the HTML. HTML may not be rendered correctly." );
            }
            else
            {
                // The extra 2 pixels match the "height - 2" used for highlights and range bounds.
                this.height = metrics.getHeight() + 2;
                this.ascent = metrics.getHeight() - metrics.getDescent() + indent;

                // Do these only the first time.

                this.spaceWidth = metrics.stringWidth( " " );
                this.textWidth = metrics.stringWidth( text3 );
            }
        }

        // If the leading space needs to be added, then include the
        // space width as part of the total width.

        if( leadingSpace )
            width = textWidth + spaceWidth;
        else
            width = textWidth;
    }

    final String getText2()
    {
        return text3;
    }


    // Selection methods so that TextElements are more aware of where
    // the current mouse selection begins and ends.

    final void setSelection( int selectionStart, int selectionEnd )
    {
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    final void clearSelection()
    {
        selectionStart = -1;
        selectionEnd = -1;
    }


    // Gets a Rectangle object that corresponds to the range specified
    // by the given character indices.

    final Rectangle getRangeBounds( int startIndex, int endIndex )
    {
        // The bounds leave out the leading space. Example: textWidth 60, prefix width 20 and
        // suffix width 15 give x + 20 and width 25.
        Rectangle r = new Rectangle( this.x, this.y, textWidth, height - 2 );
        if( startIndex == 0 && endIndex == text3.length() )
            return r;

        // Get the font metrics necessary.

        FontMetrics metrics = page.getFontMetrics( fontId );

        // Otherwise start adjusting the rectangle according to the
        // selection width.

        if( startIndex > 0 )
        {
            int startTextWidth = metrics.stringWidth(
                    text3.substring( 0, startIndex ) );

            r.x += startTextWidth;
            r.width -= startTextWidth;
        }

        if( endIndex < text3.length() )
        {
            int endTextWidth = metrics.stringWidth(
                    text3.substring( endIndex ) );

            r.width -= endTextWidth;
        }

        // Return the rectangle of the selection.

        return r;
    }

}
