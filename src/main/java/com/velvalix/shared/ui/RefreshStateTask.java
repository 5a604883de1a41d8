package com.velvalix.shared.ui;

import javax.swing.JMenuItem;

/**
 * Puts the undo tool's current labels on its menu items and enables each one only when the
 * command history has a command for it. The items and labels are taken when the task is queued:
 * the tool may be uninstalled (its items set to null) before the task runs, as on exit.
 */
final class RefreshStateTask implements Runnable {

    private JMenuItem redoItem;
    private JMenuItem undoItem;
    private String redoLabel;
    private String undoLabel;
    private boolean redoAvailable;
    private boolean undoAvailable;

    RefreshStateTask(UndoTool tool, boolean redoAvailable, boolean undoAvailable) {
        this.redoItem = tool.redoItem;
        this.undoItem = tool.undoItem;
        this.redoLabel = tool.redoLabel;
        this.undoLabel = tool.undoLabel;
        this.redoAvailable = redoAvailable;
        this.undoAvailable = undoAvailable;
    }

    public final void run() {
        redoItem.setText(redoLabel);
        redoItem.setEnabled(redoAvailable);
        undoItem.setText(undoLabel);
        undoItem.setEnabled(undoAvailable);
    }
}
