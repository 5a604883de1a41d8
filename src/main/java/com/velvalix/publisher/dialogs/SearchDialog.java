package com.velvalix.publisher.dialogs;

import com.velvalix.shared.command.ExplicitQueryCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.ComboBox;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/** Shows a dialog that lets the user search the analyzed text */
public final class SearchDialog extends BaseDialog implements RowUpdateListener, KeyListener {

    /** Label text for the query area in word search modes */
    String wholeWordsLabel = com.velvalix.publisher.Messages.getMessages().getString("Query_text_whole_words_only");  //$NON-NLS-1$

    /** Label text for the query area in document ID mode */
    String exactMatchLabel = com.velvalix.publisher.Messages.getMessages().getString("Query_document_ID_list_exact_match");  //$NON-NLS-1$

    /** Which type of query is currently being run */
    int searchMode;

    /** Contains the text the user entered */
    JTextArea queryArea;

    /** Shows the category of search to run */
    ComboBox scopeCombo;

    /** Starts the query */
    private JButton searchButton;

    /** The frame that owns this dialog */
    private MainFrame host;

    /** Reference to query currently in progress, if any */
    ExplicitQueryCommand currentQuery;

    /** Shows the status of the running query */
    private JLabel statusLabel;

    /** Member object constructor */
    public SearchDialog(JFrame owningFrame) {
        // The owner is cast to MainFrame below, so any other JFrame fails with a
        // ClassCastException.
        super(owningFrame, false);
        Asserts.assertWithMessage(owningFrame != null, null);
        // Kept as the MainFrame through which queries are run.
        host = (MainFrame) owningFrame;
        setTitle(com.velvalix.publisher.Messages.getMessages().getString("Search_in_Analyzed_Text"));  //$NON-NLS-1$
        setSize(400, 200);

        // Create a layout that will grow with the content/width of the dialog
        Container content = getContentPane();
        SizeRegistry layout = new SizeRegistry();
        content.setLayout(layout);

        // Create the label for the query text area
        JLabel queryLabel = new JLabel(wholeWordsLabel);
        content.add(queryLabel, null);

        // Create the text area that the user will type into
        queryArea = new JTextArea(4, 30);
        queryArea.setEditable(true);
        queryArea.setLineWrap(true);
        JScrollPane queryScroller = new JScrollPane(queryArea);
        queryScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        queryLabel.setLabelFor(queryArea);
        queryLabel.setDisplayedMnemonic('Q');
        queryArea.addKeyListener(this);

        // Add the query text area to the layout
        content.add(queryScroller, new RelativeConstraint(queryLabel, 6, 0, 101));
        layout.setStretch(queryScroller, 3);

        // Create the label we'll use for the type of search drop list
        JLabel searchForLabel = new JLabel(com.velvalix.publisher.Messages.getMessages().getString("Look_for"));  //$NON-NLS-1$

        // Create the drop down combo box for the type of search
        String[] searchOptions = {
            com.velvalix.publisher.Messages.getMessages().getString("Boolean_Expression"),  //$NON-NLS-1$
            com.velvalix.publisher.Messages.getMessages().getString("All_the_Words"),  //$NON-NLS-1$
            com.velvalix.publisher.Messages.getMessages().getString("Any_of_the_Words"),  //$NON-NLS-1$
            com.velvalix.publisher.Messages.getMessages().getString("Literal_Phrases"),  //$NON-NLS-1$
            com.velvalix.publisher.Messages.getMessages().getString("Document_IDs")};  //$NON-NLS-1$
        scopeCombo = new ComboBox(searchOptions);
        scopeCombo.setEditable(false);
        // Mode values equal combo indexes: 0 is the first option, and 4 is the document ID list,
        // which the key handlers treat specially.
        searchMode = 0;
        scopeCombo.setSelectedIndex(searchMode);
        scopeCombo.addItemListener(new ComboLabelListener(this, queryLabel));
        searchForLabel.setLabelFor(scopeCombo);
        searchForLabel.setDisplayedMnemonic('L');

        // Add the scope combo box to the layout, lining it up with the text area
        content.add(scopeCombo, new RelativeConstraint(queryScroller, 2, 4, 100));

        // Place the "Look for" label next to the combo box
        content.add(searchForLabel, new RelativeConstraint(scopeCombo, 7, 3, 103));

        // Combo box for limiting the search field (never added to the layout)
        String[] scopeOptions = {
            com.velvalix.publisher.Messages.getMessages().getString("All_Fields"),  //$NON-NLS-1$
            com.velvalix.publisher.Messages.getMessages().getString("Text_Body_Only")};  //$NON-NLS-1$
        ComboBox fieldCombo = new ComboBox(scopeOptions);

        // Create the search button
        searchButton = new JButton(com.velvalix.publisher.Messages.getMessages().getString("Search"));  //$NON-NLS-1$
        searchButton.setMnemonic('S');
        // Stays disabled until keyReleased sees text in the query area.
        searchButton.setEnabled(false);
        searchButton.addActionListener(new QueryValidationAction(this));
        setDefaultButton(searchButton);
        content.add(searchButton, new RelativeConstraint(queryScroller, 4, 2, 101));

        // Add some spacing to line up with the Search button
        Component strut = Box.createVerticalStrut(searchButton.getPreferredSize().height);
        content.add(strut, new RelativeConstraint(queryScroller, 6, 0, 101));

        // Add the separator line to show just above the status text area
        JSeparator lineSep = new JSeparator();
        content.add(lineSep, new RelativeConstraint(strut, 6, 0, 101));
        layout.setStretch(lineSep, 1);

        // Create the status text area that updates as the query runs
        statusLabel = new JLabel(com.velvalix.publisher.Messages.getMessages().getString("Ready"));  //$NON-NLS-1$

        // Add the status text area to the content pane at the bottom
        content.add(statusLabel, new RelativeConstraint(lineSep, 6, 0, 101));
        layout.setStretch(statusLabel, 1);

        // Group the two bottom components together
        SizeGroup group = layout.createGroup();
        group.addComponent(lineSep, 1);
        group.addComponent(statusLabel, 1);
    }

    /** Receives notifications from the running query */
    public final void update(int eventID, Object updatedItem) {
        // The status is read from the query that sent the notification.
        if (updatedItem instanceof ExplicitQueryCommand) {
            ExplicitQueryCommand command = (ExplicitQueryCommand) updatedItem;
            String query = command.getStatusMessage();
            // A blank or whitespace-only status is shown as the "Ready" text.
            if (query.trim().length() < 1) {
                query = com.velvalix.publisher.Messages.getMessages().getString("Ready");  //$NON-NLS-1$
            }
            statusLabel.setText(query);
            // After event IDs 2, 4 or 8, the dialog stops listening to this query.
            if (eventID == 2 || eventID == 4 || eventID == 8) {
                command.removeObserver(this);
            }
        }
    }

    /** Centers the dialog when it is first shown */
    @Override
    public final void addNotify() {
        super.addNotify();
        // Centering runs after super.addNotify, once the dialog is displayable.
        centerOnOwner();
    }

    /** Returns the max number of characters that can be in the search text */
    final int inheritKeyBindings() {

        // Document ID lists may be much longer than normal queries
        if (searchMode == 4) {
            // Document ID mode allows 1,200,000 characters. Every other mode is capped at 1000.
            return 1200000;
        }

        // 1000 characters max for the normal query length
        return 1000;
    }

    /** On key released, run the query if the user pressed the enter key */
    public final void keyReleased(KeyEvent keyEvent) {

        // In preparation for running the query, grab the search text
        String query = queryArea.getText();

        // In document ID mode the text always ends with a newline
        if (searchMode == 4 && !query.endsWith("\n")) { //$NON-NLS-1$
            // Even an empty area becomes "\n" here, so in this mode the Search button is enabled
            // with length 1.
            query = query + "\n"; //$NON-NLS-1$
        }

        // If the enter key was pressed with no modifiers outside document ID mode, run the query
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && keyEvent.getModifiers() == 0 && query.length() > 1
                && searchMode != 4) {

            // If the user just hit enter, be nice and remove that from the string
            queryArea.setText(query.substring(0, query.length() - 1));
            // By release time the area already holds the typed newline. Dropping the last
            // character removes it, and the text is read back.
            query = queryArea.getText();

            // Actually kick off the command to run the query
            currentQuery = new ExplicitQueryCommand(query, searchMode, 1);
            currentQuery.addListener(this);
            MainFrame.runCommand(currentQuery);
        }

        // When real characters are typed, enable the Search button
        searchButton.setEnabled(query.length() > 0);

        // If the character limit was exceeded, clip the string and beep
        if (query.length() > inheritKeyBindings()) {
            // For example, 1005 characters in a word mode are cut back to the first 1000.
            Toolkit.getDefaultToolkit().beep();
            queryArea.setText(query.substring(0, inheritKeyBindings()));
        }
    }

    /** Checks the length of the text after a key is typed */
    public final void keyTyped(KeyEvent isYes) {
        // Checked per key as well, so overlong text is clipped before the key is released.
        String query = queryArea.getText();
        if (query.length() > inheritKeyBindings()) {
            Toolkit.getDefaultToolkit().beep();
            queryArea.setText(query.substring(0, inheritKeyBindings()));
        }
    }

    /** Applies the same length check when a key is pressed */
    public final void keyPressed(KeyEvent isYes) {
        // A key press runs the same length check as a typed key.
        keyTyped(isYes);
    }
}
