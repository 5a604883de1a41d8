package com.velvalix.shared.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.velvalix.shared.ui2.Layout;

/**
 * Find: the find dialog searches the text of a Layout panel and selects each match.
 */
class FindDialogTest {

    private JFrame frame;
    private FindDialog dialog;

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (dialog != null) dialog.dispose();
            if (frame != null) frame.dispose();
        });
    }

    private Layout showPage(String html) throws Exception {
        Layout[] view = new Layout[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new Layout();
            frame = new JFrame();
            frame.getContentPane().add(view[0].asComponent());
            frame.setSize(500, 300);
            frame.setVisible(true);
            try {
                view[0].setHtml(html);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The document is laid out by a loader thread; wait until its text can be searched.
        for (int i = 0; i < 100 && view[0].search(0, "alpha", false, false) == -1; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(-1, view[0].search(0, "alpha", false, false), "page never loaded");
        return view[0];
    }

    private static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                    && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void typeSearchText(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), SearchComboEditor.class, null).setText(text));
    }

    @Test
    void findsEachMatchInTurnAndSelectsIt() throws Exception {
        Layout view = showPage("<html><body>alpha Beta gamma beta delta</body></html>");
        SwingUtilities.invokeAndWait(() -> dialog = new FindDialog(null, view));
        assertTrue(dialog.inheritKeyBindings() == view);

        typeSearchText("beta");
        dialog.findNext();
        assertEquals(6, view.findStart());
        assertEquals(10, view.findEnd());

        // The next search starts after the selected match.
        dialog.findNext();
        assertEquals(17, view.findStart());
        assertEquals(21, view.findEnd());

        // Past the last match nothing is found and the selection stays.
        dialog.findNext();
        assertEquals(17, view.findStart());

        // Up searches backwards from the selection.
        SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), AbstractButton.class, "Up").doClick());
        dialog.findNext();
        assertEquals(6, view.findStart());
    }

    @Test
    void matchCaseSkipsDifferentlyCasedText() throws Exception {
        Layout view = showPage("<html><body>alpha Beta gamma beta delta</body></html>");
        SwingUtilities.invokeAndWait(() -> dialog = new FindDialog(null, view));
        SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), AbstractButton.class, "Match case").doClick());

        typeSearchText("beta");
        dialog.findNext();
        assertEquals(17, view.findStart());
    }
}
