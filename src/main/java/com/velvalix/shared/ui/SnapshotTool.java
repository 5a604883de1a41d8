package com.velvalix.shared.ui;

import java.awt.FileDialog;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.SnapshotCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

/**
 * The tool that handles snapshot related commands. It handles the
 * menu item that takes a snapshot and saves it to a file in
 * a number of formats (GIF or JPEG).
 */

public final class SnapshotTool implements Tool {
    /**
     * Both fields are set once: viewer in the constructor, snapshotItem by install, and
     * snapshotItem is cleared again by uninstall.
     */
    private MainFrame viewer;
    private JMenuItem snapshotItem;

    /**
     * Class constructor for SnapshotTool.
     * @param viewer the main frame the tool belongs to
     */
    public SnapshotTool(MainFrame viewer) {
        // A non-null viewer is required, since it parents every dialog shown by save.
        Asserts.assertWithMessage(viewer != null, null);
        this.viewer = viewer;
    }

    /**
     * This method handles the File Save Snapshot menu item and
     * presents the user with a file dialog window for entering the
     * name and location of the file in which the snapshot is to be
     * saved. There is also a dialog window asking the user for the
     * format in which the snapshot should be saved.
     *
     * This method requests that the viewer save the current image
     * to a file.
     */

    final public void save() {
        // formats[0] is both the preselected choice and the entry tested for GIF below, so keep
        // GIF first.
        String formats[] = { "Compuserve GIF", "JPEG" };

		// display format selection box
		String formatName = (String) JOptionPane.showInputDialog(
                viewer,
                Messages.getMessages().getString("Which_format_do_you_want_to_save_the_snapshot_in"),
                Messages.getMessages().getString("Select_Format"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                formats,
                formats[0]);
		// A null result means the format box was cancelled, and nothing more is asked.
		if (formatName == null)
			return;  // cancelled

		// 1 = GIF, 0 = JPEG
		int format = (formatName.equals(formats[0])) ? 1 : 0;

        // Open the save file dialog
        FileDialog dialog = new FileDialog(MainFrame.getInstance(),
                Messages.getMessages().getString("Save_Snapshot_As"),
                FileDialog.SAVE);

        // set original directory
        if (lastDirectory != null)
            dialog.setDirectory(lastDirectory);

        // default filename
        if (format == 1) {
            // The suggested name follows the chosen format; the user may still type any name or
            // extension.
            dialog.setFile("snapshot.gif");
        } else {
            dialog.setFile("snapshot.jpg");
        }
        
        // An AWT FileDialog is modal, so this blocks until the user picks a file or cancels.
        dialog.show();

        // extract the directory and filename from the dialog.
        String directory = dialog.getDirectory();
        String fileName = dialog.getFile();

        // if both are non-zero, then the user has pressed OK
        // command key; else, has pressed Cancel command key.
        if (directory == null || directory.length() == 0 ||
                fileName == null || fileName.length() == 0)
            return;

        // save this directory as original directory for later use
        lastDirectory = directory;

        // if save to the file
        File file = new File(directory + fileName);
        // An existing file is overwritten only if it is writable; otherwise a warning is shown and
        // nothing is saved.
        if (file.exists()) {
            if (!file.canWrite()) {
                    String message = Messages.getMessages().
                        getString("The_file_is_read_only");
                    message = MessageFormat.format(message, new Object[] {
                        file.getName() });

                JOptionPane.showMessageDialog(viewer, message,
                    viewer.getName(), JOptionPane.WARNING_MESSAGE);
                    return;
            }
        } else {
		    // check if directory they entered was valid
		    String dir = file.getParent();
		    // For a new file, its parent directory must be writable, or the same kind of warning
		    // ends the save.
		    File tempFile = new File(dir);
		    if (!tempFile.canWrite()) {
                String message = Messages.getMessages().getString("The_directory_does_not_exist");
                message = MessageFormat.format(message, new Object[] { dir });

                JOptionPane.showMessageDialog(viewer, message,
                    viewer.getName(), JOptionPane.WARNING_MESSAGE);
                return;
		    }

        }

        // The command gets the numeric format code (1 GIF, 0 JPEG) and the target file.
        MainFrame.runCommand(new SnapshotCommand(format, file));
    }


    /**
     * This method installs the tool. Snapshots are part of the File
     * menu and hence created here. Initially, the item is disabled
     * since there is nothing to snapshot if there is no data of any
     * kind.
     */
    final public void install() {
        snapshotItem = new JMenuItem(Messages.getMessages().getString("Take_Snapshot..."));
        snapshotItem.setMnemonic('S');
        // The item stays disabled until attach reports a loaded map; activate disables it again.
        snapshotItem.setEnabled(false);
        snapshotItem.addActionListener(new RefreshAction(this));
        viewer.addMenuItem(snapshotItem, 0, "FILE_SNAPSHOT");
    }


    /**
     * This method uninstalls the tool. The Snapshot Menu item is
     * removed since the tool is being uninstalled.
     */
    final public void uninstall() {
        viewer.removeMenuItem(snapshotItem, 0, "FILE_SNAPSHOT");
        snapshotItem = null;
    }

    // Tool interface methods:
    final public void setActive(boolean active) {}
	final public synchronized void attach(MapInfo mapInfo) { snapshotItem.setEnabled(true); }
	final public synchronized void activate() { snapshotItem.setEnabled(false); }
    public void release() {}
	public void refresh() {}
	public String getName() { return "SnapshotTool"; }

    /**
     * This is static, so the last chosen directory is shared by every SnapshotTool for the life of
     * the process.
     */
    private static String lastDirectory = null;
}
