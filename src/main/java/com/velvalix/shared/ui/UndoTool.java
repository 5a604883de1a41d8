/*
 * Adds Undo and Redo items to menu 1 under the EDIT key, bound to Ctrl+Z and Ctrl+Y and disabled
 * at first. refresh reads the frame's command history, builds each label from the name of the
 * command that would be undone or redone, and queues a RefreshStateTask with the two availability
 * flags. activate and every observer update, whatever its type, call refresh; the redo item redoes
 * and then refreshes through RedoActionListener.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class UndoTool
        implements Tool, RowUpdateListener {

    private MainFrame framework;
    JMenuItem undoItem;
    JMenuItem redoItem;
    String undoLabel = null;
    String redoLabel = null;

    public UndoTool(MainFrame mainframe) {
        // A null frame fails this assertion.
        Asserts.assertWithMessage(mainframe != null, null);
        framework = mainframe;
    }

    // Synchronized like refresh, which the refresh thread may call while the tool is being
    // installed: its task takes both items when it is queued.
    public final synchronized void install() {
        Asserts.assertWithMessage(undoItem == null,
                "UndoTool already installed");
        Asserts.assertWithMessage(redoItem == null,
                "UndoTool already installed");

        undoItem = new JMenuItem(Messages.getMessages().getString("Undo"));
        undoItem.setMnemonic('U');
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        undoItem.setEnabled(false);
        // The undo item's action goes to a RefreshActionListener built on this tool.
        undoItem.addActionListener(new RefreshActionListener(this));
        framework.addMenuItem(undoItem, 1, "EDIT");

        redoItem = new JMenuItem(Messages.getMessages().getString("Redo"));
        redoItem.setMnemonic('R');
        redoItem.setEnabled(false);
        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
        redoItem.addActionListener(new RedoActionListener(this));
        framework.addMenuItem(redoItem, 1, "EDIT");
    }

    public final void uninstall() {
        Asserts.assertWithMessage(undoItem != null,
                "UndoTool not installed yet");
        Asserts.assertWithMessage(redoItem != null,
                "RedoTool not installed yet");
        framework.removeMenuItem(undoItem, 1, "EDIT");
        framework.removeMenuItem(redoItem, 1, "EDIT");
        undoItem = null;
        // Clearing both items lets install pass its assertions again.
        redoItem = null;
    }

    public final void setActive(boolean state) {
    }

    public final synchronized void attach(MapInfo mapinfo) {
    }

    public final synchronized void activate() {
        refresh();
    }

    public final void release() {
    }

    // Recomputes the undo/redo labels and updates the menu items on the event thread.
    public final synchronized void refresh() {
        // The plain Undo and Redo labels are kept when nothing can be undone or redone.
        undoLabel = Messages.getMessages().getString("Undo");
        redoLabel = Messages.getMessages().getString("Redo");
        boolean undoAvailable = false;
        // The assignment stores canUndo and tests it at once; when true, the name of peekUndo's
        // command fills argument 0 of the Undo_this pattern.
        if (undoAvailable = MainFrame.getCommands().canUndo()) {
            undoLabel = MessageFormat.format(
                    Messages.getMessages().getString("Undo_this"),
                    new Object[]{
                        MainFrame.getCommands().peekUndo().getName()
                    });
        }
        boolean redoAvailable = false;
        // Redo follows the same pattern, naming the command from peekNext.
        if (redoAvailable = MainFrame.getCommands().canRedo()) {
            redoLabel = MessageFormat.format(
                    Messages.getMessages().getString("Redo_this"),
                    new Object[]{
                        MainFrame.getCommands().peekNext().getName()
                    });
        }
        // May be called from update on any thread, so the menu items are changed only through the
        // event thread. The task takes redo before undo.
        SwingUtilities.invokeLater(new RefreshStateTask(this, redoAvailable, undoAvailable));
    }

    public final String getName() {
        return "UndoTool";
    }

    public final void update(int type, Object source) {
        // The update type and source are ignored; any notification recomputes both labels.
        refresh();
    }
}
