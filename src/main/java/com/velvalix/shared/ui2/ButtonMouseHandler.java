/*
 * Shows a button's border only while the pointer is over it: entering paints the border if the
 * button is enabled, and leaving always hides it. Each event first asserts that its source is an
 * AbstractButton before the cast.
 */
package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

public final class ButtonMouseHandler extends MouseAdapter {
   public final void mouseEntered(MouseEvent event) {
      Asserts.assertWithMessage(event.getComponent() instanceof AbstractButton, "ButtonBorderHighlighter used on non button");
      AbstractButton button = (AbstractButton)event.getComponent();
      // A disabled button gets no border on hover, because the enabled flag is passed straight
      // through.
      button.setBorderPainted(button.isEnabled());
   }

   public final void mouseExited(MouseEvent event) {
      Asserts.assertWithMessage(event.getComponent() instanceof AbstractButton, "ButtonBorderHighlighter used on non button");
      AbstractButton button = (AbstractButton)event.getComponent();
      button.setBorderPainted(false);
   }
}
