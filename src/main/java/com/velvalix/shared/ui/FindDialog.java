package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Container;
import java.awt.Toolkit;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Non-modal dialog that finds text in one HTML view. Positions are the view's packed positions
 * (frame index in the top 8 bits, offset below). A search starts from the state captured last:
 * Down from the end of the current selection, Up from its start; with no selection Down starts at
 * the top of the first frame and Up at its end. A match is selected, and the next search goes on
 * from it.
 */
public final class FindDialog extends BaseDialog {

    /** The text the current state was captured for. */
    String searchText = "";
    JButton findButton;
    /** Set while the history list changes, so the combo's editor keeps its text. */
    boolean updatingHistory = false;
    /** Set while the dialog selects a match, so the view's change events capture no state. */
    boolean selecting = false;

    private Layout htmlText;
    private JComboBox searchCombo;
    private SearchComboEditor searchEditor;
    private JCheckBox matchCaseBox;
    private JRadioButton upButton;
    private JRadioButton downButton;
    private JButton closeButton;
    private int searchStart = 0;
    private int searchEnd = 0;

    public FindDialog(MainFrame frame, Layout htmlText) {
        super(frame, Messages.getMessages().getString("Find"), false);
        this.htmlText = htmlText;

        Container contentPanel = getContentPane();
        if (contentPanel instanceof JComponent)
            ((JComponent) contentPanel).setBorder(new EmptyBorder(10, 10, 10, 10));
        SizeRegistry grid = new SizeRegistry();
        contentPanel.setLayout(grid);

        JLabel findLabel = new JLabel("Find what:");
        findLabel.setDisplayedMnemonic('n');
        contentPanel.add(findLabel);

        // The editor is set before the combo becomes editable, which clears its initial text.
        searchCombo = new JComboBox();
        searchEditor = new SearchComboEditor(this);
        searchCombo.setEditor(searchEditor);
        searchCombo.setEditable(true);
        searchCombo.addActionListener(new CommandActionListener(this));
        findLabel.setLabelFor(searchEditor);
        contentPanel.add(searchCombo, new RelativeConstraint(findLabel, 3, 7, 102, 5));

        findButton = new JButton(Messages.getMessages().getString("Find"));
        findButton.setMnemonic('F');
        findButton.setEnabled(false);
        findButton.addActionListener(new StartWorkerListener(this));
        contentPanel.add(findButton, new RelativeConstraint(searchCombo, 3, 7, 102, 10));

        matchCaseBox = new JCheckBox("Match case");
        matchCaseBox.setMnemonic('c');
        matchCaseBox.addActionListener(new ReloadActionListener(this));
        contentPanel.add(matchCaseBox, new RelativeConstraint(findLabel, 6, 0, 101, 10));

        upButton = new JRadioButton("Up");
        upButton.setMnemonic('U');
        upButton.addActionListener(new RefreshActionListener2(this));
        contentPanel.add(upButton, new RelativeConstraint(matchCaseBox, 3, 7, 102, 10));

        downButton = new JRadioButton("Down", true);
        downButton.setMnemonic('D');
        downButton.addActionListener(new UpdateActionListener(this));
        contentPanel.add(downButton, new RelativeConstraint(upButton, 3, 7, 102, 5));

        ButtonGroup direction = new ButtonGroup();
        direction.add(upButton);
        direction.add(downButton);

        closeButton = new JButton(Messages.getMessages().getString("Close"));
        closeButton.addActionListener(new HideActionListener(this));
        contentPanel.add(closeButton, new RelativeConstraint(findButton, 6, 0, 101, 5));
        setEscapeButton(closeButton);

        SizeGroup buttons = grid.createGroup();
        buttons.addComponent(findButton, 1);
        buttons.addComponent(closeButton, 1);

        // A selection made in the view by the user becomes the new starting point.
        htmlText.addChangeListener(new StateRefreshListener(this));

        setResizable(false);
        pack();
        captureState();
    }

    public void show() {
        // Centred on the main frame when it opens; while it is open it stays where it is.
        if (!isVisible())
            centerOnOwner();
        super.show();
    }

    /**
     * The view this dialog searches.
     */
    public final Layout inheritKeyBindings() {
        return htmlText;
    }

    final String getSearchText() {
        return searchEditor.getText();
    }

    /**
     * Takes the current search text and the view's selection as the state the next search starts
     * from.
     */
    final synchronized void captureState() {
        searchText = getSearchText();
        int start = htmlText.findStart();
        int end = htmlText.findEnd();
        if (start == -1 || end == -1) {
            searchStart = 0xffffff;
            searchEnd = 0;
        } else {
            searchStart = start;
            searchEnd = end;
        }
    }

    /**
     * Searches for the text in the chosen direction and selects the match; beeps when there is
     * none. The text goes to the front of the history list.
     */
    final synchronized void findNext() {
        String text = getSearchText();
        if (text.length() == 0)
            return;
        if (!text.equals(searchText))
            captureState();

        updatingHistory = true;
        searchCombo.removeItem(text);
        searchCombo.insertItemAt(text, 0);
        updatingHistory = false;

        boolean backward = upButton.isSelected();
        int found = htmlText.search(backward ? searchStart : searchEnd, text,
                matchCaseBox.isSelected(), backward);
        if (found == -1) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        selecting = true;
        htmlText.selectRange(found, found + text.length());
        selecting = false;
        searchStart = found;
        searchEnd = found + text.length();
    }
}
