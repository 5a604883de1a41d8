package com.velvalix.publisher.dialogs;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.HistoryList;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.model.TermRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/** Displays a preview of document contents as an HTML page */
public final class PreviewDialog extends BaseDialog {

    /** Reference back to the cluster object */
    TermRegistry preview;

    /** The HTML page used to display the document contents */
    private Layout htmlPane;

    /** Button with the home icon */
    private BorderedButton homeButton;

    /** Button moves back to the previous document in history */
    BorderedButton backButton;

    /** Documents visited in this preview */
    HistoryList history = new HistoryList(255);

    /** Points to the currently displayed document */
    ContentPage currentDocument;

    /** Button moves forward to the next document in history */
    BorderedButton forwardButton;

    /** Constructor from scratch */
    public PreviewDialog(MainFrame parent) {
        super(parent, com.velvalix.publisher.Messages.getMessages().getString("Contents_Preview"), true);  //$NON-NLS-1$
        // Checked after super, so a null parent reaches BaseDialog first.
        Asserts.assertCondition(parent != null);

        // The main content pane that we'll fill out
        Container content = getContentPane();
        // The border is applied only when the content pane is a JPanel.
        if (content instanceof JPanel) {
            ((JPanel) content).setBorder(new EmptyBorder(5, 5, 5, 5));
        }

        // Create the layout, and the items contained within it
        SizeRegistry layout = new SizeRegistry();
        content.setLayout(layout);

        // Create the back button to move to the previous document
        backButton = new BorderedButton(new ImageIcon(Application.getApplication().getClass().getResource(
                                            Application.getResourcePath() + "back.gif")), new Insets(2, 2, 2, 2)); //$NON-NLS-1$
        backButton.addActionListener(new PreviousItemListener(this));
        // Added without constraints as the anchor. The other buttons are placed relative to it, so
        // creation order matters.
        content.add(backButton);

        // Create the forward button, adjacent to the back button
        forwardButton = new BorderedButton(new ImageIcon(Application.getApplication().getClass().getResource(
                                               Application.getResourcePath() + "forward.gif")), new Insets(2, 2, 2, 2)); //$NON-NLS-1$
        forwardButton.addActionListener(new NextItemListener(this));
        // The forward button sits beside back, and home is placed beside forward.
        content.add(forwardButton, new RelativeConstraint(backButton, 3, 7, 102, 0));

        // Create the home button, which ends up adjacent to the forward button
        homeButton = new BorderedButton(new ImageIcon(Application.getApplication().getClass().getResource(
                                            Application.getResourcePath() + "home.gif")), new Insets(2, 2, 2, 2)); //$NON-NLS-1$
        homeButton.addActionListener(new OpenItemListener(this));
        content.add(homeButton, new RelativeConstraint(forwardButton, 3, 7, 102));

        // Create the HTML Pane component that we'll use in the application
        htmlPane = new Layout();
        htmlPane.setDocumentListener(new LinkColorProvider(this));
        htmlPane.addStatusListener(new DocumentLinkHandler(this));
        // The pane is added again below with relative constraints. A component has one place in
        // its container, so that later add decides it.
        getContentPane().add(htmlPane.asComponent(), BorderLayout.CENTER);

        // Add the HTML pane below the buttons
        content.add(htmlPane.asComponent(), new RelativeConstraint(backButton, 6, 0, 101, 10));

        // The HtmlPane eats up all remaining free space
        layout.setStretch(htmlPane.asComponent(), 3);
        // Fixed initial size of 220 by 520.
        setSize(220, 520);
    }

    /** Just display the preview dialog by calling the show() method */
    public final void showPreview(TermRegistry newCluster) {
        // The cluster must be non-null and ready, because its query text picks the starting
        // document.
        Asserts.assertCondition(newCluster != null && newCluster.isReady());
        preview = newCluster;

        // Reset the document history list and display the current doc
        currentDocument = preview.getTerm(preview.getQueryText());
        // History restarts on each showing, so back and forward only cover documents visited since
        // this call.
        history.clear();
        history.add(currentDocument);
        renderDocument(currentDocument);
        super.show();
    }

    /** Sets the current preview document in the HTML control */
    void renderDocument(ContentPage doc) {

        // Set the HTML text in the object
        try {
            // Any failure, including a null document, is printed to standard output and shown to
            // the user. The button update below still runs.
            htmlPane.loadDocument(doc.getReader(), doc.getImages(), doc.getDirectory());
        } catch (Exception ioError) {
            System.out.println("Exception while setting the preview HTML: " + ioError); //$NON-NLS-1$
            JOptionPane.showMessageDialog(this, ioError.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }

        // Update the state of the buttons one last time
        SwingUtilities.invokeLater(new ButtonStateUpdater(this));
    }
}
