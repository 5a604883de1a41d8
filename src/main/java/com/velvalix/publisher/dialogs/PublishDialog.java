/*
 * Builds a fixed-size modal dialog with two instruction lines, a read-only summary text area and
 * Setup, Publish and Cancel buttons. The publisher's page settings, group collection, tiles and
 * page selection are fetched once in the constructor. updateSummary turns them into text each time
 * the dialog is shown and again after setup. Publish calls publishMap and hides the dialog only on
 * success, while Cancel and closing the window go through separate listener classes.
 * updateSummary, publish and openSetup each wrap their work in lockGlassPane(true) and
 * lockGlassPane(false) to block input while they run.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.PageSelection;
import com.velvalix.publisher.selection.PublishSetupData;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.ResourceException;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
* A modal dialog summarizing the settings a map will be published with.
*/
public final class PublishDialog extends BaseDialog {

	// private data
	private JTextArea summaryArea;
	private JButton setupButton;
	JButton publishButton;
	private JButton cancelButton;

	MainFrame frame;
	private MapPublisher document;
	private PublishSetupData mapSettings;
	private GroupCollection groupSet;
	private TimeSliceCollection timeSlices;
	private PageSelection features;

	/**
	* @param frame The parent frame window.
	*/
	public PublishDialog(MainFrame frame, MapPublisher document) {
		super(frame, Messages.getMessages().getString("Publish"), true);
		// Both arguments are required; the check runs before either is used.
		Asserts.assertCondition(frame != null && document != null);

		setResizable(false);

		// caches the objects to publish
		this.frame = frame;
		this.document = document;
		// These references are kept for the dialog's life. If the publisher later returns
		// different objects from these getters, this dialog keeps summarising the ones fetched
		// here.
		this.mapSettings = document.getPageSet();
		this.groupSet = document.getDataSource();
		this.timeSlices = document.getTiles();
		this.features = document.getPageSelection();

		// window close listener
		addWindowListener(new WindowCloseAdapterB(this));

		// Window center panel
		EmptyBorder emptyBorder45 =
			new EmptyBorder(10, 10, 7, 10);

		Container contentPane = getContentPane();

		SizeRegistry reg = new SizeRegistry();
		JPanel centerPanel = new JPanel(reg);
		centerPanel.setBorder(emptyBorder45);
		contentPane.add(centerPanel, BorderLayout.CENTER);

		// instruction labels
		JLabel instrLabel1 = new JLabel(Messages.getMessages().getString("The_map_will_be_published_with_the_following_settings"));
		centerPanel.add(instrLabel1);

		JLabel instrLabel2 = new JLabel(Messages.getMessages().getString("To_proceed_choose_the_Publish_button"));
		// Each component is positioned relative to the one added before it, so the adds form a
		// vertical chain: first label, second label, scroll pane, button row.
		centerPanel.add(instrLabel2, new RelativeConstraint(instrLabel1,
			6, 0, 101));

		// summary list
		this.summaryArea = new JTextArea();
		this.summaryArea.setColumns(40);
		this.summaryArea.setLineWrap(true);
		this.summaryArea.setMargin(new Insets(3, 5, 3, 5));
		this.summaryArea.setEditable(false);
		this.summaryArea.setBackground(SystemColor.control);

		JScrollPane scrollPane = new JScrollPane(this.summaryArea,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBackground(SystemColor.control);

		Dimension size = scrollPane.getPreferredSize();
		// Keeps the width that 40 columns give but fixes the height at 150 pixels. With wrapping
		// on and no horizontal scroll bar, long summaries scroll only vertically.
		scrollPane.setPreferredSize(new Dimension(size.width, 150));

		centerPanel.add(scrollPane, new RelativeConstraint(instrLabel2,
			6, 0, 101, 10));

		// button row
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		centerPanel.add(buttonPanel, new RelativeConstraint(scrollPane,
			6, 0, 101, 15));
		reg.setStretch(buttonPanel, 1);

		// Buttons
		this.setupButton = new JButton(Messages.getMessages().getString("Setup..."));
		this.setupButton.setMnemonic('S');
		this.setupButton.addActionListener(new PrivateHandlerListener(this));

		this.publishButton = new JButton(Messages.getMessages().getString("Publish"));
		this.publishButton.setMnemonic('P');
		// Registered as the dialog's default button.
		setDefaultButton(this.publishButton);
		this.publishButton.addActionListener(new StartBackgroundTaskAction(this));

		this.cancelButton = new JButton(Messages.getMessages().getString("Cancel"));
		setEscapeButton(this.cancelButton);
		this.cancelButton.addActionListener(new CloseOwnerListener(this));

		buttonPanel.add(this.setupButton);
		// The glue pushes Setup to the left edge and Publish and Cancel to the right, with a
		// 5-pixel gap between them.
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(this.publishButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(this.cancelButton);

		// pack runs before centerOnOwner so the final size is known when the dialog is centred.
		pack();
		centerOnOwner();
	}

	public final void show() {
		// The summary must be rebuilt before super.show, because showing a modal dialog blocks
		// until it is hidden again.
		updateSummary();
		super.show();
	}

	public final synchronized void inheritKeyBindings() {
		// Only hides the dialog.
		setVisible(false);
	}

	/**
	* Updates the summary list.
	*/
	final synchronized void updateSummary() {
		lockGlassPane(true);

		// summary data
		StringBuffer buf = new StringBuffer();

		// Title
		String title = this.mapSettings.getTitle();
		buf.append(Messages.getMessages().getString("Title:") + title + "\n\n");

		// not shown in debug mode
		if (!Application.isDebug()) {
			// Republishing
			boolean rp = this.mapSettings.isAutoRepublish();
			buf.append( Messages.getMessages().getString("Automatically_republish_map_after_updates:") + (rp ? Messages.getMessages().getString("yes") : Messages.getMessages().getString("no")) + "\n");

			// Republishing period
			int gp = this.mapSettings.getGracePeriod();
			// The grace period fills the "n_minutes" pattern; a value of 15 gives that pattern
			// with 15 in place of its placeholder.
			buf.append(Messages.getMessages().getString("Republish_grace_period:_") + MessageFormat.format(Messages.getMessages().getString("n_minutes"), new Object[] { new Integer(gp) }) + "\n\n");
		}

		// Map description
		String desc = this.mapSettings.getPreviewDescription();
		buf.append(Messages.getMessages().getString("Map_preview_description:_") + desc + "\n\n");

		// Number of groups to publish
		int count = 0;
		// Counts only groups flagged as published. For example, five groups with three published
		// give "3".
		for (Enumeration e = this.groupSet.getElements();
			e.hasMoreElements(); ) {
			DocGroup group = (DocGroup)e.nextElement();
			if (group.isPublished()) {
				count++;
			}
		}
		buf.append(Messages.getMessages().getString("Number_of_groups_to_publish:_") + count + "\n\n");

		// published time slices
		count = 0;
		Enumeration e = this.timeSlices.getElements();
		while (e.hasMoreElements()) {
			TimeSlice slice = (TimeSlice)e.nextElement();
			if (slice.isPublished()) {
				count++;
			}
		}

		buf.append(Messages.getMessages().getString("Number_of_time_slices_to_publish:_") + count + "\n\n");

		// features column contents
		int maxPages = this.mapSettings.getFeaturePageType();
		// A page type of 0 gives the standard line. Any other value gives the custom block, where
		// a null array from the page selection counts as 0 pages or images.
		if (maxPages == 0) {
			buf.append(Messages.getMessages().getString("Features_frame_content:_standard") + "\n\n");
		}
		else {
			String[] names = this.features.getPageNames();
			int pages = names != null ? names.length : 0;
			String[] titles = this.features.getPageTitles();
			int images = titles != null ? titles.length : 0;

			buf.append(Messages.getMessages().getString("Feature_column_pages:_custom") + "\n");
			buf.append(Messages.getMessages().getString("Number_of_pages:_") + pages + "\n");
			buf.append(Messages.getMessages().getString("Number_of_images:_") + images + "\n\n");
		}

		// One setText replaces the whole previous summary.
		this.summaryArea.setText(buf.toString());

		lockGlassPane(false);
	}

	/**
	* Publishes the map and closes the dialog. Runs on its own thread without the dialog's lock:
	* the event thread takes that lock when focus moves in the dialog, while holding the tree lock
	* that hiding the dialog needs.
	*/
	final void publish() {
		lockGlassPane(true);
		try {
			this.document.publishMap();
			if (!Application.isDebug()) {
				// Outside debug mode, the "publication started" notice is queued onto the event
				// thread instead of being shown from this worker thread.
				SwingUtilities.invokeLater(new PublicationStartedTask(this));
			}
			// Reached only if publishMap returns normally; after any exception the dialog stays
			// open.
			setVisible(false);
		}
		catch (ResourceException ce) {
			System.out.println("Publish exception=" + ce.getMessage());
		}
		catch (Exception e) {
			System.out.println("Publish exception=" + e.getMessage());
			SwingUtilities.invokeLater(new ErrorMessageTask(this, e));
		}
		// Runs after both the success path and the caught failures.
		lockGlassPane(false);
	}

	/**
	* Opens the publish setup and refreshes the summary afterwards.
	*/
	final void openSetup() {
		lockGlassPane(true);
		PublishSetupTool setupTool;
		// The setup tool is looked up by view name. A missing view fails the assertion, and a view
		// of another type fails the cast.
		Asserts.assertCondition((setupTool = (PublishSetupTool) this.frame.findView("PublishSetupTool")) != null);
		setupTool.showSetupDialog();
		// Runs after showSetupDialog returns, so the summary shows whatever the setup tool
		// changed.
		updateSummary();
		lockGlassPane(false);
	}

}
