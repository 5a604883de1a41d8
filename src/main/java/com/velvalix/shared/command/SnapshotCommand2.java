/*
 * Runs the slow part of a snapshot on its own thread: it renders a region of the canvas into an
 * image, writes that image to the chosen file, and reports progress through the session when one
 * was supplied. All settings come from the fields of the SnapshotCommand it holds: cancelled,
 * selectionBounds, visibleBounds, mode and file. At the end the session is completed and the
 * command is removed from the CommandQueue pending list. Any queued command that is waiting for
 * this one to leave that list can then run.
 */
package com.velvalix.shared.command;

import java.awt.Image;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageEncoder;
import com.velvalix.shared.ui2.ImageQuantizer;

/**
 *  This class performs heavy processor tasks for taking and saving snapshots
 *  for the visualization.
 */
final class SnapshotCommand2 extends SessionThread {
    /**
     * This task only reads the settings of this command and never changes them.
     */
    private com.velvalix.shared.command.SnapshotCommand command;

    /**
     *  Create the task
     *
     *@param  cmd
     *                the snapshot command holding the settings
     *@param  x
     *                the progress item to update
     */
    SnapshotCommand2(com.velvalix.shared.command.SnapshotCommand cmd, ProgressItem x) {
        super(x);
        command = cmd;
    }

    /**
     *  Capture the snapshot and save it to the chosen file
     */
    @Override
    public final void run() {
        // A cancelled command skips both capture and save, but it still reaches the completion and
        // removal steps at the end of run.
        if (!command.cancelled) {
            MainFrame.openFile(Messages.getMessages().getString("Taking_a_snapshot_of_the_current_map..."));
            Image image = null;
            try {
                // The image is rendered from both bounds taken from the command. A failure is
                // shown to the user and logged here instead of ending run.
                image = MainFrame.getCanvas().renderImage(command.selectionBounds, command.visibleBounds);
            }
            catch (java.lang.Exception exception) {
                showError(Messages.getMessages().getString("An_unexpected_error_occurred_while_capturing_the_snapshot."));
                java.lang.System.out.println("Exception capturing snapshot: " + exception);
                exception.printStackTrace();
            }
            Asserts.assertCondition(image != null);
            // Progress is reported only when a session exists, and each advance call below is
            // guarded the same way.
            if (getSession() != null) {
                getSession().advance(0.1);
            }
            MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString("Saving_the_snapshot_to_file"), command.file.getName()));
            try {
                // Mode 1 reduces the image to at most 256 colours before encoding. Any other mode
                // writes it unquantized.
                if (command.mode == 1) {
                    // When a session exists, the quantizer's progress is passed through a
                    // SaveUpdateObserver, so the progress bar moves while the colours are reduced.
                    ImageQuantizer quantizer;
                    if (getSession() != null) {
                        (quantizer = new ImageQuantizer(image)).getProgress().attachListener(new SaveUpdateObserver(this));
                    }
                    else {
                        quantizer = new ImageQuantizer(image);
                    }
                    Image quantized = quantizer.quantize(256);
                    FileOutputStream stream = new FileOutputStream(command.file);
                    // The finally block closes the file even when encoding throws. The exception
                    // then falls through to the outer catch, which shows the save error.
                    try {
                        ImageEncoder encoder;
                        (encoder = new ImageEncoder(quantized, stream)).encode();
                    }
                    finally {
                        stream.close();
                    }
                    if (getSession() != null) {
                        getSession().advance(0.4);
                    }
                }
                else {
                    FileOutputStream stream = new FileOutputStream(command.file);
                    try {
                        ImageEncoder.encode(image, stream);
                    }
                    finally {
                        stream.close();
                    }
                    if (getSession() != null) {
                        getSession().advance(1.0);
                    }
                }
                MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString("Snapshot_saved_to_file"), command.file.getName()));
            }
            catch (java.lang.Exception exception) {
                // A failed save shows a warning dialog and logs the exception. showError first
                // clears the status text.
                showError(Messages.getMessages().getString("An_unexpected_error_occurred_while_saving_the_snapshot."));
                java.lang.System.out.println("Exception saving snapshot: " + exception);
            }
        }
        if (getSession() != null) {
            getSession().complete();
        }
        // This removal runs on the normal, failed and cancelled paths alike, after the session has
        // been completed.
        CommandQueue.getInstance().removeCommand(command);
    }

    /**
     *  Clear the status text and show the error to the user
     *
     *@param  string
     *                the error message
     */
    private static void showError(String string) {
        // The status text is cleared before the modal dialog opens, so the old progress message is
        // not left showing while the user reads the error.
        MainFrame.openFile("");
        JOptionPane.showMessageDialog(MainFrame.getInstance(), string, MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
    }
}
