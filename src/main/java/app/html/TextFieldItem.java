/*
 * Wraps a Swing JTextField as a page box that reports a single entry, whose title is the label
 * given at construction and whose value is the field's live text. Its box size is copied from the
 * field's preferred size, and clear restores the constructor's text.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTextField;

final class TextFieldItem extends Box2 implements PageList
{
  private JTextField textField;

  private String defaultText;

  private String initialText;

  private int columns;

  TextFieldItem(final PageView pageView, final FormState manager,
                final String title, final String text,
                int width, final int height)
  {
    super(pageView);

    defaultText = title;
    initialText = text;

    // Widths below 1 fall back to the text length, or to 20 columns when there is no text; for
    // example, "abc" gives 3.
    if (width < 1)
      {
        if (text != null)
          width = text.length();
        else
          width = 20;
      }

    columns = width;

    textField = new JTextField(initialText, columns);
    page.addComponent(this, textField);

    Dimension dim = textField.getPreferredSize();

    setSize(dim.width, dim.height);
    // Sizes both the box and the field, so layout and painting use the same dimensions.
    textField.setSize(dim.width, dim.height);
  }

  public final int getCount()
  {
    return 1;
  }

  public final String getTitle(final int index)
  {
    return defaultText;
  }

  public final String getUrl(final int index)
  {
    return textField.getText();
  }

  /**
   * Returns the element's height, adjusted for baseline
   * alignment. The field height must be adjusted down 4.
   */
  @Override final int getHeight2()
  {
    return height - 4;
  }

  /**
   * Paints the text field.
   */
  @Override final void paint(final Graphics gfx)
  {
    textField.paint(gfx);
  }

  public final void clear()
  {
    textField.setText(initialText);
  }
}
