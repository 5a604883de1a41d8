/*
 * A form text area placed on the page as a scrolling Swing component and sized to the text area's
 * preferred size. Through PageList it reports one entry whose title is the source string and whose
 * value, from getUrl, is the current text with CR LF line ends; clear puts back the trimmed text
 * last given to setValue.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;

final class TextAreaBox extends Box2 implements PageList {
   private JScrollPane scrollPane;
   private JTextArea textArea;
   private String source;
   private String value = "";

   TextAreaBox(PageView pg, FormState model, String source, int rows, int cols) {
      super(pg);
      this.source = source;
      // Rows below 1 become 1 and columns below 1 become 20.
      if (rows < 1)
         rows = 1;
      if (cols < 1) {
         cols = 20;
      }
      textArea = new JTextArea(rows, cols);
      scrollPane = new JScrollPane(textArea);
      page.addComponent(this, scrollPane);
      Dimension dim = textArea.getPreferredSize();
      setSize(dim.width, dim.height);
      scrollPane.setSize(dim.width, dim.height);
   }
   final void setValue(String value) {
      // Trims before storing, so clear restores the trimmed text; a null value throws.
      this.value = value.trim();
      textArea.setText(this.value);
   }
   @Override
   final int getHeight2() {
      // Reports 4 less than the stored height.
      return height - 4;
   }
   @Override
   final void paint(Graphics g) {
      // synchronize scrollbar repaint with text area repaint
      RepaintManager rm = RepaintManager.currentManager(scrollPane);
      rm.markCompletelyDirty(scrollPane);
      scrollPane.paint(g);
   }
   public final int getCount() {
      return 1;
   }
   public final String getTitle(int index) {
      return source;
   }
   /**
    * Counts first, then copies into a buffer longer by that count: a CR is inserted before each LF
    * not already followed by CR, so a, LF, b becomes a, CR, LF, b, while LF then CR is left as is.
    */
   public final String getUrl(int index) {
      char[] buf = textArea.getText().toCharArray();
      int linefeeds = 0;
      for (int i = 0; i < buf.length; i++)
         if (buf[i] == '\n' && (i + 1 >= buf.length || buf[i + 1] != '\r'))
            linefeeds++;
      if (linefeeds == 0)
         return textArea.getText();
      char[] newbuf = new char[buf.length + linefeeds];
      int j = 0;
      // inserts CR before each LF that is not followed by CR
      for (int i = 0; i < buf.length; i++) {
         if (buf[i] == '\n' && (i >= buf.length - 1 || buf[i + 1] != '\r')) {
            newbuf[j] = '\r';
            j++;
         }
         newbuf[j] = buf[i];
         j++;
      }
      return new String(newbuf);
   }
   public final void clear() {
      textArea.setText(value);
   }
}
