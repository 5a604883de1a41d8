package com.velvalix.publisher.dialogs;

import java.awt.Component;

/** Enables or disables a component */
final class SetEnabledTask implements Runnable {

    /** The component to change */
    private Component component;

    /** Whether this is enabled or disabled */
    private boolean enabled;

    /** Member object constructor */
    SetEnabledTask(LabelEditorTool parent, Component child, boolean state) {
        this.component = child;
        this.enabled = state;
    }

    /** Applies the enabled state to the component */
    public final void run() {
        // The state is fixed at construction, so a different state needs a new task.
        component.setEnabled(this.enabled);
    }
}
