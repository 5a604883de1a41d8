package com.velvalix.shared.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.IdSourceArray;
import com.velvalix.shared.model.ParentPanel;

/**
 * The document viewer, and Find through the viewer's Find button: the applet runs as its
 * users run it, and its viewer is driven the way DocBrowserTool drives it.
 */
class DocumentViewerTest {

    private DocBrowserHistory history;
    private DocumentViewer viewer;

    @BeforeAll
    static void startFramework() throws Exception {
        AppletFixture.start();
    }

    @BeforeEach
    void openViewer() throws Exception {
        history = MainFrame.getProject().getCache();
        history.clear();
        viewer = ((DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool")).getPanel();
        SwingUtilities.invokeAndWait(() -> viewer.setVisible(true));
    }

    @AfterEach
    void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            viewer.setVisible(false);
            for (Window w : Window.getWindows())
                if (w instanceof FindDialog) w.dispose();
        });
    }

    private AbstractButton button(String key) {
        return ExportDialogTest.find(viewer.getContentPane(), Messages.getMessages().getString(key));
    }

    @Test
    void backAndForwardButtonsWalkTheContextHistory() throws Exception {
        ParentPanel first = new ParentPanel(new IdSourceArray(null));
        ParentPanel second = new ParentPanel(new IdSourceArray(null));
        history.select(first);
        history.select(second);
        viewer.inheritKeyBindings();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(button("Back").isEnabled());
        assertFalse(button("Forward").isEnabled());

        SwingUtilities.invokeAndWait(() -> button("Back").doClick());
        AppletFixture.awaitQueue();
        assertSame(first, history.current());

        viewer.inheritKeyBindings();
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(button("Back").isEnabled());
        SwingUtilities.invokeAndWait(() -> button("Forward").doClick());
        AppletFixture.awaitQueue();
        assertSame(second, history.current());
    }

    @Test
    void refreshShowsTheTabOfTheDisplayMode() throws Exception {
        ParentPanel state = new ParentPanel(new IdSourceArray(null));
        history.select(state);

        state.setDisplayMode(0);
        viewer.postRefresh(0x10);
        SwingUtilities.invokeAndWait(() -> { });
        assertSame(viewer.summaryPanel, viewer.tabs.getSelectedComponent());

        state.setDisplayMode(1);
        viewer.postRefresh(0x10);
        SwingUtilities.invokeAndWait(() -> { });
        assertSame(viewer.documentPanel, viewer.tabs.getSelectedComponent());
    }

    @Test
    void documentListShowsTheRankAsPercentAndTheDateInTheViewerFormat() throws Exception {
        Date date = new Date(0L);
        String[] texts = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            JTable table = viewer.documentTable;
            texts[0] = ((JLabel) viewer.hiddenColumn.getCellRenderer()
                    .getTableCellRendererComponent(table, Integer.valueOf(87), false, false, 0, 0)).getText();
            texts[1] = ((JLabel) viewer.documentColumns.getColumn(viewer.documentColumns.getColumnCount() - 1)
                    .getCellRenderer().getTableCellRendererComponent(table, date, false, false, 0, 3)).getText();
        });
        assertEquals("87%", texts[0]);
        assertEquals(viewer.dateFormat.format(date), texts[1]);
    }

    @Test
    void findButtonSearchesTheShownDocumentText() throws Exception {
        ParentPanel state = new ParentPanel(new IdSourceArray(null));
        state.setDisplayMode(1);
        state.setCurrentDoc(42);
        history.select(state);
        // A current document in the Document tab enables Find.
        viewer.updateButtons();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(button("Find").isEnabled());

        // The document text arrives as event 2 and becomes the project's searchable view.
        SwingUtilities.invokeAndWait(() -> viewer.update(2, "<html><body>first needle, second needle</body></html>"));
        assertSame(viewer.documentPanelHtml, MainFrame.getProject().getListener());
        for (int i = 0; i < 100 && viewer.documentPanelHtml.search(0, "second", false, false) == -1; i++)
            Thread.sleep(50);

        SwingUtilities.invokeAndWait(() -> button("Find").doClick());
        FindDialog dialog = null;
        for (Window w : Window.getWindows())
            if (w instanceof FindDialog && w.isVisible()) dialog = (FindDialog) w;
        assertNotNull(dialog, "Find opened no dialog");
        assertSame(viewer.documentPanelHtml, dialog.inheritKeyBindings());

        FindDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : shown.getContentPane().getComponents())
                if (c instanceof JComboBox)
                    ((SearchComboEditor) ((JComboBox) c).getEditor()).setText("needle");
        });
        dialog.findNext();
        dialog.findNext();
        assertEquals(21, viewer.documentPanelHtml.findStart());
        assertEquals(27, viewer.documentPanelHtml.findEnd());
    }
}
