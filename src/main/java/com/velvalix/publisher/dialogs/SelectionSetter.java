package com.velvalix.publisher.dialogs;

/** Sets the selection state of a check box */
final class SelectionSetter implements Runnable {

    /** The selection state to set */
    private boolean selected;

    /** The object that holds the check box */
    private AxisModel target;

    /** Member object constructor */
    SelectionSetter(AxisModel targetTools, boolean axisSelected) {
        target = targetTools;
        selected = axisSelected;
    }

    /** Just performs the operation in the run() method */
    public final void run() {
        // Applies the state fixed at construction. The model's dialog and toggleBox must exist
        // when this runs.
        target.dialog.toggleBox.setSelected(selected);
    }
}
