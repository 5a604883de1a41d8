package com.velvalix.shared.ui2;

import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
Vertical Box that wraps its text into as many label lines as needed to fit 
the given width. Newlines in text will be honored; wrapping occurs within 
lines. Lines are broken after the last space that fits, otherwise in the 
middle of a word.
*/
public final class WrappedLabel extends Box
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      /** Text to render. */
      private String text = null;

      /** Width of display area. */
      private int width = -1;

      /** Wrapped text lines (one label is built per line). */
      private ArrayList lines = null;

      /** Template label supplying font, colours and alignment for the line labels. */
      private JLabel probeLabel = new JLabel();


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    /**
    Constructor.
    @param text The preliminary label text (any newlines will be honored; hard wrapping 
      will occur within lines).
    @param width The width of the display area.
    */
    public WrappedLabel(String text, int width)
    {
      super(BoxLayout.Y_AXIS);

      this.text = text;
      this.width = width;

      // Builds the line labels immediately so the box has content before its first validate.
      layoutLabels();
    }

    /** Set display text (validate required for update). */
    public final void setText(String text)
    {
      this.text = text;
      // Labels are rebuilt only when validate runs.
      invalidate();
    }

    /** Get render width. */
    public final int getWidth()
    {
      // Overrides Component.getWidth to return the wrap width, not the laid-out width.
      return width;
    }


  //----------------------------------------------------------------------------
  // Utility.
  //----------------------------------------------------------------------------

    public final void validate()
    {
      // Rebuild first so the layout pass sees the current lines.
      layoutLabels();
      super.validate();
    }

    private ArrayList wrapText(String text)
    {
      ArrayList lines = new ArrayList();
      // Concatenation turns a null text into the literal "null".
      String currentStr = text+"";
      String nextStr = "";
      int i = 0;

      // Measured with the same font given to each line label, so widths match what is rendered.
      FontMetrics metrics = getFontMetrics(this.probeLabel.getFont());

      // An empty segment still yields one line, a single space, so blank lines keep their height.
      if (currentStr.length()==0) lines.add(" ");
      while (currentStr.length()!=0)
      {
        // Add chars until target width reached.
        i = 0;
        nextStr = "";
        // Stops at the first prefix whose width reaches the limit, so that prefix may be one
        // character too wide. Example: width 50 with prefixes measuring 45 then 52 stops at the
        // 52-pixel one.
        while (metrics.stringWidth(nextStr)<this.width && i<currentStr.length())
        {
          i++;
          nextStr = currentStr.substring(0, i);
        }

        // If we've still got a new string to process, try to trim it to 
        // a word or character boundary.
        int j = -1;
        // Trimming applies only when text remains; the final piece of a segment is kept whole.
        if (i<currentStr.length())
        {
          // If we find a space, break after it. Otherwise, break (non-greedy)
          // in the middle of a word, keeping at least one character.
          if ((j = nextStr.lastIndexOf(" "))!=-1) nextStr = nextStr.substring (0, j+1);
          else if (nextStr.length()>1) nextStr = nextStr.substring (0, nextStr.length()-1);
        }

        // Slice line off current string and prepare to process next.
        currentStr = currentStr.substring(nextStr.length());

        // Trim any leading spaces from the line.
        while (nextStr.startsWith(" ")) nextStr = nextStr.substring(1);

        lines.add(nextStr);
      }

      return lines;
    }

    private void layoutLabels()
    {
      this.lines = new ArrayList();

      // Honor newline characters.
      String currentStr = this.text+"";

      // Each newline-delimited segment is wrapped on its own; a trailing newline gives a final
      // blank line.
      while (currentStr.indexOf("\n")!=-1)
      {
        int i = currentStr.indexOf("\n");
        String nextStr = currentStr.substring (0, i);
        
        this.lines.addAll(wrapText(nextStr));
        
        currentStr = currentStr.substring(i+1);
      }

      this.lines.addAll(wrapText(currentStr));

      // Clears old line labels so repeated validates do not stack duplicates.
      removeAll();

      for (int i=0; i<this.lines.size(); ++i)
      {
        String text = (String)this.lines.get(i);
        JLabel label = new JLabel(text);

        // Line labels copy the probe label's look; a change to the probe shows on the next
        // rebuild.
        label.setFont(this.probeLabel.getFont());
        label.setForeground(this.probeLabel.getForeground());
        label.setBackground(this.probeLabel.getBackground());
        label.setHorizontalAlignment(this.probeLabel.getHorizontalAlignment());
        label.setEnabled(this.probeLabel.isEnabled());

        add(label);
      }
    }

}
