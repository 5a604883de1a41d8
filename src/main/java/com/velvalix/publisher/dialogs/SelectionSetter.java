package com.velvalix.publisher.dialogs;

/** Sets the selection state of a check box */
final class SelectionSetter implements Runnable {

    /** The selection state to set */
    private boolean selected;

    /** The object that holds the check box */
    private SelectionSyncRunnable target;

    /** Member object constructor */
    SelectionSetter(SelectionSyncRunnable targetTools, boolean axisSelected) {
        target = targetTools;
        selected = axisSelected;
    }

    /** Just performs the operation in the run() method */
    public final void run() {
        // Applies the state fixed at construction. The owner's menuItem must exist
        // when this runs.
        target.owner.menuItem.setSelected(selected);
    }
}
