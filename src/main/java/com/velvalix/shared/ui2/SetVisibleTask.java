/*
 * Runnable that stores a component and a visibility flag and calls setVisible only when run, so
 * the change can be queued for later.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;

final class SetVisibleTask implements Runnable {
    private Component component;
    private boolean visible;

    SetVisibleTask(Component component, boolean visible) {
        this.component = component;
        this.visible = visible;
    }

    public final void run() {
        component.setVisible(visible);
    }
}
