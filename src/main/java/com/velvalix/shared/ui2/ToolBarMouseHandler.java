/*
 * Mouse listener for the owner panel's three buttons. Entering an enabled button logs its tip to
 * the main frame, and borders on all three buttons follow the panel's enabled state. Leaving hides
 * the borders unless the popup menu is open.
 */
package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.velvalix.shared.framework.MainFrame;

final class ToolBarMouseHandler extends MouseAdapter {

    private LedButtonPanel owner;

    ToolBarMouseHandler(LedButtonPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseEntered(MouseEvent event) {

        if (event.getComponent().isEnabled()) {
            if (event.getComponent() == this.owner.arrowButton &&
                    this.owner.arrowTip != null) {
                MainFrame.logMessage(this.owner.arrowTip);
            } else if (event.getComponent() == this.owner.labelButton &&
                    this.owner.labelTip != null) {
                MainFrame.logMessage(this.owner.labelTip);
            } else if (this.owner.ledTip != null) {
                MainFrame.logMessage(this.owner.ledTip);
            }
        }

        // The panel's enabled state is used here, not the component's, so entering a disabled
        // panel turns the borders off.
        this.owner.arrowButton.setBorderPainted(this.owner.isEnabled());
        this.owner.labelButton.setBorderPainted(this.owner.isEnabled());
        this.owner.ledButton.setBorderPainted(this.owner.isEnabled());
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        // While the popup is open, PopupStateSync keeps the borders painted, so leaving a button
        // does not remove them.
        if (!this.owner.popupMenu.isVisible()) {
            this.owner.arrowButton.setBorderPainted(false);
            this.owner.labelButton.setBorderPainted(false);
            this.owner.ledButton.setBorderPainted(false);
            // As in mouseEntered, only enabled components trigger logging.
            if (event.getComponent().isEnabled()) {
                MainFrame.logCurrentPath();
            }
        }

    }

}
