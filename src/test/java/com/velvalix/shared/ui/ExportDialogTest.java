package com.velvalix.shared.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;

/**
 * Export, the format question: the answer is the chosen format, -1 when cancelled, and
 * the chosen format is offered first the next time.
 */
class ExportDialogTest {

    @BeforeAll
    static void startFramework() throws Exception {
        AppletFixture.start();
    }

    static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = find((Container) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a dialog with two formats (1 the default), lets the user act, and returns the answer. */
    private static int ask(String[] clicks) throws Exception {
        ExportDialog[] dialog = new ExportDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = ExportDialog.forComponent(MainFrame.getInstance());
            dialog[0].addFormatOption("Plain text", 'P', 1, true);
            dialog[0].addFormatOption("Original", 'O', 2, false);
        });
        // The dialog is modal: it is shown from another thread, which it blocks until answered.
        Thread shower = new Thread(() -> dialog[0].show());
        shower.start();
        for (int i = 0; i < 100 && !dialog[0].isShowing(); i++)
            Thread.sleep(50);
        assertTrue(dialog[0].isShowing());
        for (String text : clicks)
            SwingUtilities.invokeAndWait(() -> find(dialog[0].getContentPane(), text).doClick());
        shower.join(5000);
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        return dialog[0].inheritKeyBindings();
    }

    @Test
    void answersTheChosenFormatAndOffersItFirstNextTime() throws Exception {
        String ok = Messages.getMessages().getString("OK");
        assertEquals(2, ask(new String[] { "Original", ok }));
        // The default option would be 1, but the last choice is preselected.
        assertEquals(2, ask(new String[] { ok }));
        assertEquals(-1, ask(new String[] { Messages.getMessages().getString("Cancel") }));
    }
}
