/*
 * Component that shows a wait cursor and passes its key and mouse events to handlers tied to the
 * given dialog.
 */
package com.velvalix.shared.ui2;

import java.awt.Cursor;

import javax.swing.JComponent;

final class BusyComponent extends JComponent 
{
  public BusyComponent(BaseDialog dialog) 
  {
    addKeyListener(new KeyHandler(this,dialog));
    addMouseListener(new MouseHandler(this,dialog));
    super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
}
