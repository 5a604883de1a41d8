package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.ShowTopicIndexAction;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.ViewerHost;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The topic index page of the side panel: the map's topics with their document counts. Selecting
 * rows selects those topics; Unselect clears the selection and Copy puts the selected rows on the
 * clipboard. The page is enabled while a map is open.
 */
public final class TopicsPanel extends JPanel implements ViewerHost, ClipboardOwner {

    public final static String TITLE = Messages.getMessages().getString("Topics");

    MainFrame app;
    HighlightingTable table;
    JButton unselectAllButton;
    JButton copyButton;
    /** Set while the panel changes the table itself, so no selection command is sent. */
    boolean updating = false;
    /** True while a map is open, so table selections become topic selections. */
    boolean hasSelectedTopics = false;

    public TopicsPanel(MainFrame app) {
        super(new BorderLayout());
        Asserts.assertWithMessage(app != null, null);
        this.app = app;
        table = new HighlightingTable(this);
        table.getSelectionModel().addListSelectionListener(new SelectionChangeHandler(this));
        add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        unselectAllButton = new JButton(Messages.getMessages().getString("Unselect"));
        unselectAllButton.addActionListener(new ClearSelectionListener(this));
        unselectAllButton.setEnabled(false);
        buttons.add(unselectAllButton);
        copyButton = new JButton(Messages.getMessages().getString("Copy"));
        copyButton.addActionListener(new CopySelectedRowsListener(this, this));
        copyButton.setEnabled(false);
        buttons.add(copyButton);
        add(buttons, BorderLayout.SOUTH);
    }

    public final void install() {
        app.getSidePanelObject().addPage(this, TITLE);
        app.getSidePanelObject().setPageEnabled(this, false);
    }

    public final void uninstall() {
        app.getSidePanelObject().removePage(this);
    }

    public final void setActive(boolean flag) {
    }

    public final synchronized void attach(MapInfo mapInfo) {
        hasSelectedTopics = true;
        SwingUtilities.invokeLater(new ReopenDialogRunnable(this));
    }

    /**
     * Map closed: the page is disabled and its selection dropped without sending a command.
     */
    public final synchronized void activate() {
        hasSelectedTopics = false;
        updating = true;
        table.clearSelection();
        updating = false;
        SwingUtilities.invokeLater(new ShowDialogRunnable(this));
    }

    public final void release() {
    }

    /**
     * Reloads the rows from the project's axis on the event thread while a map is open.
     */
    public final void refresh() {
        if (MainFrame.getProject().isMapOpen())
            SwingUtilities.invokeLater(new RefreshModelRunnable(this));
    }

    public final String getName() {
        return TITLE;
    }

    public final Component getComponent() {
        return this;
    }

    /**
     * Makes the topic index the current page of the side panel.
     */
    public final void close() {
        MainFrame.runCommand(new ShowTopicIndexAction(new NamedGroupAdapter(this)));
    }

    public final void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
