/*
 * Runnable that sets the owner panel's LED button icon to the on or off image, chosen by the
 * panel's active flag.
 */
package com.velvalix.shared.ui2;

final class IconUpdater implements Runnable {

    private LedButtonPanel owner;

    IconUpdater(LedButtonPanel owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.ledButton.setIcon(this.owner.active ? LedButtonPanel.ledOnIcon : LedButtonPanel.ledOffIcon);
    }

}
