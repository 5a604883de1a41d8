/*
 * When the extension field loses focus, trims it and adds a leading dot if one is missing; for
 * example ' txt ' becomes '.txt', and empty text stays empty.
 */
package com.velvalix.shared.framework.win32;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ExtensionFocusListener extends FocusAdapter
{
  private ViewWithDialog owner;

  ExtensionFocusListener(ViewWithDialog owner)
  {
    this.owner = owner;
  }

  public final void focusLost(FocusEvent e)
  {
    // Strip spaces and automatically add the "." character, if necessary.
    String ext = owner.extensionField.getText().trim();
    
    if (ext.length() > 0 && !ext.startsWith("."))
    {
      ext = "." + ext;
    }
    
    owner.extensionField.setText(ext);
  }
}
