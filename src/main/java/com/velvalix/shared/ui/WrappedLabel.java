/*
 * Opaque, top-aligned label whose text always starts with a space; null or empty text becomes one
 * space.
 */
package com.velvalix.shared.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

public final class WrappedLabel extends JLabel {

  public WrappedLabel()
  {
    this(null);
  }

  public WrappedLabel(String s)
  {
    setAlignmentY(0.0F);
    setOpaque(true);
    setText(s);
  }

  @Override
  public final void addNotify()
  {
    super.addNotify();
    // Width may stretch to 100000; height is capped at preferred height plus top and bottom
    // insets, so 16 plus 2 and 2 gives 20.
    setMaximumSize(new Dimension(100000, getPreferredSize().height + getInsets().top + getInsets().bottom));
  }

  @Override
  public final void setText(String s)
  {
    if(s == null || s.length() == 0)
    {
      super.setText(" ");
      return;
    }
    else
    {
      super.setText(" " + s);
      return;
    }
  }

}
