/*
 * Popup menu that mirrors its visibility onto the owner panel: while shown, the arrow button is
 * held armed and pressed and all three buttons paint borders; hiding clears these states.
 * ToolBarMouseHandler checks this visibility so the borders stay painted while the menu is open.
 */
package com.velvalix.shared.ui2;

import javax.swing.JPopupMenu;

final class PopupStateSync extends JPopupMenu {

    private LedButtonPanel owner;

    PopupStateSync(LedButtonPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            this.owner.arrowButton.getModel().setArmed(true);
            this.owner.arrowButton.getModel().setPressed(true);
            this.owner.arrowButton.setBorderPainted(true);
            this.owner.labelButton.setBorderPainted(true);
            this.owner.ledButton.setBorderPainted(true);
        } else {
            this.owner.arrowButton.getModel().setArmed(false);
            this.owner.arrowButton.getModel().setPressed(false);
            this.owner.arrowButton.setBorderPainted(false);
            this.owner.labelButton.setBorderPainted(false);
            this.owner.ledButton.setBorderPainted(false);
        }
    }

}
