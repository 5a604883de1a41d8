/*
 * Toggles the owner panel's popup menu on each action. If the menu is showing it is hidden.
 * Otherwise it is placed so that its right edge lines up with the arrow button's right edge and
 * its bottom with the button's top, then shown, selected and focused. The listener reads popupMenu
 * and arrowButton straight from the owner.
 */
package com.velvalix.shared.ui2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
Button listener object specialized to manage the popup menu button.
*/
final class PopupToggleListener implements ActionListener
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      /** Local reference to the button panel. */
      private LedButtonPanel owner = null;


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    PopupToggleListener(LedButtonPanel owner)
    {
      this.owner = owner;
    }


  //----------------------------------------------------------------------------
  // ActionListener interface implementation.
  //----------------------------------------------------------------------------

    public final void actionPerformed(ActionEvent event)
    {
      if (owner.popupMenu.isVisible()) 
      {
        owner.popupMenu.setVisible(false);
      } else 
      {
        // getLocationOnScreen needs the button to be showing on screen; AWT throws
        // IllegalComponentStateException otherwise.
        Point location = owner.arrowButton.getLocationOnScreen();
        Dimension size = owner.arrowButton.getSize();
        Dimension popupSize = owner.popupMenu.getPreferredSize();

        // Take a button at screen (400, 300), 20 wide, and a popup preferring 120x80: x = 400 + 20
        // - 120 = 300 and y = 300 - 80 = 220, so the menu opens above the button.
        owner.popupMenu.setLocation(
            location.x + size.width - popupSize.width, 
            location.y - popupSize.height);

        owner.popupMenu.setVisible(true);
        owner.popupMenu.setSelected(owner.popupMenu);
        owner.popupMenu.requestFocus();
      }
    }

}
