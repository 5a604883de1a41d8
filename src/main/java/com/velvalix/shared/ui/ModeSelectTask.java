package com.velvalix.shared.ui;

/**
 * Shows the group set's combination mode and color flag in the dialog. The check box is set
 * before the combo, so the combo's "MODE" action already sees both values equal to the group set
 * and runs no command.
 */
final class ModeSelectTask implements Runnable {
    private GroupDialog owner;
    private int mode;
    private boolean colorFlag;

    ModeSelectTask(GroupDialog owner, int mode, boolean colorFlag) {
        this.owner = owner;
        this.mode = mode;
        this.colorFlag = colorFlag;
    }

    @Override
    public final void run() {
        owner.colorCheckBox.setSelected(colorFlag);
        owner.colorCheckBox.setEnabled(mode == 1 || mode == 2);
        owner.table.setColumnSelection(colorFlag && owner.colorCheckBox.isEnabled());
        owner.modeCombo.setSelectedIndex(mode);
    }
}
