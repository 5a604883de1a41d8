package com.velvalix.shared.ui;

/**
 * Puts the undo tool's current labels on its menu items and enables each one only when the
 * command history has a command for it.
 */
final class RefreshStateTask implements Runnable {

    private UndoTool tool;
    private boolean redoAvailable;
    private boolean undoAvailable;

    RefreshStateTask(UndoTool tool, boolean redoAvailable, boolean undoAvailable) {
        this.tool = tool;
        this.redoAvailable = redoAvailable;
        this.undoAvailable = undoAvailable;
    }

    public final void run() {
        tool.redoItem.setText(tool.redoLabel);
        tool.redoItem.setEnabled(redoAvailable);
        tool.undoItem.setText(tool.undoLabel);
        tool.undoItem.setEnabled(undoAvailable);
    }
}
