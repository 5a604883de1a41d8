/*
 * Builds a modal dialog for editing how a map is published, with tabs for general settings, a
 * preview description, groups, time slices and, outside debug mode, a custom features frame. Each
 * time the dialog is shown, show copies current values from the publish setup data, the group and
 * slice registries and the page selection into the fields and tables. The Publish and Unpublish
 * buttons only move rows between paired tables and queue each move in pending vectors. Nothing is
 * written back until saveSettings stores the fields, applies the queued moves, republishes the
 * feature pages if needed and hides the dialog; a coded validation error keeps the dialog open on
 * the matching tab and field.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.html.HtmlProcessor;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.PageSelection;
import com.velvalix.publisher.selection.PublishSetupData;
import com.velvalix.publisher.selection.ErrorCodeException;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.RefreshContentPagesCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ContentPage;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.DocumentRecord;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.ComponentConstraint;
import com.velvalix.shared.ui2.ResourceException;
import com.velvalix.shared.ui2.ImageCache;
import com.velvalix.shared.ui2.LatchCounter;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Fixed-size, modal dialog whose state lives in instance fields shared by the constructor, the
 * population methods run from show, and the static action methods that take the dialog as a
 * parameter.
 */
public final class PublishSetupDialog extends BaseDialog {
	JTabbedPane tabbedPane;

	JPanel generalPanel;
	WrappingTextArea mapTitleField;
	private JLabel sizeLabel;
	private JLabel createdLabel;
	private JLabel modifiedLabel;
	JCheckBox autoPublishCheckBox;
	JTextField graceField;

	JPanel previewPanel;
	WrappingTextArea descriptionField;

	private JPanel groupsPanel;
	JTable unpublishedGroupsTable;
	JTable publishedGroupsTable;
	private JButton publishGroupButton;
	private JButton unpublishGroupButton;

	private JPanel timeSlicesPanel;
	JTable unpublishedSlicesTable;
	JTable publishedSlicesTable;
	private JButton publishSliceButton;
	private JButton unpublishSliceButton;

	JPanel featuresPanel;
	JLabel featuresFrameLabel;
	JRadioButton standardRadio;
	JRadioButton customRadio;
	private JLabel customFilesLabel;
	private JTable customFilesTable;
	private JButton loadButton;
	private JButton previewButton;
	private JButton exportButton;

	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	LoadStatusDialog owner2 = null;
	PreviewDialog pendingAction = null;

	/**
	 * One renderer of each kind serves several tables: statusRenderer draws column 1 of all four
	 * publish tables and column 0 of the custom files table, and timeRenderer draws column 3 of
	 * the four publish tables.
	 */
	private IconCellRenderer statusRenderer = new IconCellRenderer(this);
	private DateCellRenderer timeRenderer = new DateCellRenderer(this);
	ImageIcon publishedIcon;

	MainFrame appFrame;
	/**
	 * Source and destination of the title, auto-republish flag, grace period, preview description
	 * and feature page type; populateFields reads them and saveSettings writes them back.
	 */
	PublishSetupData map;
	private GroupCollection groupRegistry;
	private TimeSliceCollection sliceRegistry;
	/**
	 * Holds the custom feature pages and images: importPublishData loads it, loadFeatureList lists
	 * it, exportFeaturePages writes it to disk and saveSettings publishes it.
	 */
	PageSelection publishSession;
	/**
	 * Supplies only the document count, size and created/modified dates shown on the General tab.
	 */
	private DocumentRecord mapInfo;
	/**
	 * Each publish table shows its model through a TableSorter, so a selected view row must go
	 * through toModelRow before the model is used, and a model row through toViewRow before it is
	 * selected.
	 */
	DocumentTableModel unpublishedGroupsModel;
	TableSorter unpublishedGroupsSorter;
	DocumentTableModel publishedGroupsModel;
	TableSorter publishedGroupsSorter;
	/**
	 * Pending group moves, applied only by applyGroupChanges. The move methods add a group to
	 * groupsToPublish only when its isPublished is false and to groupsToUnpublish only when it is
	 * true. A group moved across and back again is taken off the queue rather than added to the
	 * other one.
	 */
	Vector groupsToPublish = new Vector(); /* DocGroup */
	Vector groupsToUnpublish = new Vector(); /* DocGroup */
	ResultsTableModel unpublishedSlicesModel;
	TableSorter unpublishedSlicesSorter;
	ResultsTableModel publishedSlicesModel;
	TableSorter publishedSlicesSorter;
	/**
	 * Pending time-slice moves, kept under the same rules as the group queues and applied by
	 * applySliceChanges.
	 */
	Vector slicesToPublish = new Vector(); /* TimeSlice */
	Vector slicesToUnpublish = new Vector(); /* TimeSlice */
	private ContentsTableModel customFilesModel;
	/**
	 * Feature page type, 0 for standard and 1 for custom, matching what saveSettings passes to
	 * setFeaturePageType. populateFields sets both fields from the map; saveSettings compares
	 * initialFeatureMode with featureMode to decide whether the pages must be published.
	 */
	int featureMode;
	int initialFeatureMode;

	/**
	 * Must hold a prepared processor whenever importPublishData runs; that method resets it when
	 * it finishes.
	 */
	HtmlProcessor importer = null;
	/**
	 * Starting directory for the export chooser; while null, JFileChooser opens in the user's
	 * default directory.
	 */
	String exportDirectory = null;

	/**
	 * Builds every tab and the OK/Cancel row once; the values are filled in later by show, so the
	 * same dialog can be reopened.
	 */
	public PublishSetupDialog(MainFrame appFrame, MapPublisher owner) {
		super(appFrame, Messages.getMessages().getString("Publish_Setup"), true);
		JPanel panel;

		// Both arguments must be non-null before any owner getter is called below.
		Asserts.assertCondition(appFrame != null && owner != null);

		setResizable(false);
		this.appFrame = appFrame;
		// The dialog keeps direct references to the owner's objects rather than copies, so edits
		// applied in saveSettings go straight to the owner's data.
		this.map = owner.getPageSet();
		this.groupRegistry = owner.getDataSource();
		this.sliceRegistry = owner.getTiles();
		this.publishSession = owner.getPageSelection();
		this.mapInfo = owner.getHighlighter();

		// Handles the window being closed from its frame, which may not go through the Cancel
		// button.
		addWindowListener(new WindowCloseHandler(this));

		Container contentPane = getContentPane();
		tabbedPane = new JTabbedPane();
		contentPane.add(tabbedPane, "Center");

		{
			/* General tab */
			JLabel heading, titleLabel, sizeCaption, createdCaption, modifiedCaption;
			JLabel updateHeading, graceLabel, minutesLabel;
			Font font;
			String text;
			JSeparator divider, updateDivider;
			Component spacer;
			ComponentRow infoRow, updateRow;
			SizeGroup sizing;

			// Each tab gets its own SizeRegistry layout. The first component is added to the panel
			// directly, and the constraint array then places every other component relative to a
			// component already positioned.
			panel = new JPanel(new SizeRegistry());
			panel.setBorder(new EmptyBorder(7, 7, 7, 7));
			SizeRegistry layout = (SizeRegistry) panel.getLayout();

			heading = new JLabel(Messages.getMessages().getString("Basic_Information"));
			font = heading.getFont();
			// A bold font with the same name and size as the label's default; updateHeading reuses
			// it below.
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			heading.setFont(font);
			divider = new JSeparator();
			titleLabel = new JLabel(Messages.getMessages().getString("Map_Title:"));
			titleLabel.setDisplayedMnemonic('T');
			mapTitleField = new WrappingTextArea(this, 2, 30);
			titleLabel.setLabelFor(mapTitleField);
			mapTitleField.setBorder(new CompoundBorder(
					new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.darkGray), mapTitleField.getBorder()));

			text = Messages.getMessages().getString("Size:");
			sizeCaption = new JLabel(text);
			// A single space keeps each value label one text line tall when pack runs, before
			// populateFields replaces it with real text.
			sizeLabel = new JLabel(" ");

			text = Messages.getMessages().getString("Created:");
			createdCaption = new JLabel(text);
			createdLabel = new JLabel(" ");

			text = Messages.getMessages().getString("Modified:");
			modifiedCaption = new JLabel(text);
			modifiedLabel = new JLabel(" ");

			updateHeading = new JLabel(Messages.getMessages().getString("Update_Settings"));
			updateHeading.setFont(font);
			updateDivider = new JSeparator();
			autoPublishCheckBox = new JCheckBox(Messages.getMessages().getString("Automatically_publish_reprocessed_maps"));
			autoPublishCheckBox.setMnemonic('A');
			graceLabel = new JLabel(Messages.getMessages().getString("Retain_access_to_previous_version_for"));
			graceLabel.setDisplayedMnemonic('R');
			// saveSettings parses this text as an integer and reports non-numeric input with error
			// code 64.
			graceField = new OpaqueStrut(this, 3, 0, 999);
			graceField.setMargin(new Insets(1, 2, 1, 2));
			graceLabel.setLabelFor(graceField);
			text = Messages.getMessages().getString("minutes_after_republishing_map.");
			minutesLabel = new JLabel(text);

			// In debug mode the update settings controls are hidden but still built and laid out;
			// populateFields still loads them and saveSettings still saves their values.
			if (Application.isDebug()) {
				updateHeading.setVisible(false);
				updateDivider.setVisible(false);
				autoPublishCheckBox.setVisible(false);
				graceLabel.setVisible(false);
				graceField.setVisible(false);
				minutesLabel.setVisible(false);
			}

			// Rows that group the value components; the constraints below put each caption next to
			// the value it labels.
			infoRow = new ComponentRow(this, 85, -1, SizeRegistry.defaultSpacing());
			infoRow.addChild(mapTitleField);
			infoRow.addChild(sizeLabel);
			infoRow.addChild(createdLabel);
			infoRow.addChild(modifiedLabel);

			updateRow = new ComponentRow(this, 20, -1, SizeRegistry.defaultSpacing());
			updateRow.addChild(autoPublishCheckBox);
			updateRow.addChild(graceField);

			spacer = Box.createVerticalGlue();

			panel.add(heading);
			SizeRegistry.applyConstraints(panel, new ComponentConstraint[] {
					new ComponentConstraint(heading, divider, 3, 7, 102),
					new ComponentConstraint(heading, infoRow, 6, 0, 101),
					new ComponentConstraint(infoRow, updateHeading, 6, 0, 101),
					new ComponentConstraint(updateHeading, updateDivider, 3, 7, 102),
					new ComponentConstraint(updateHeading, updateRow, 6, 0, 101),
					new ComponentConstraint(updateRow, spacer, 6, 0, 101),

					new ComponentConstraint(infoRow, mapTitleField, 2, 0, 102),
					new ComponentConstraint(mapTitleField, sizeLabel, 6, 0, 101),
					new ComponentConstraint(sizeLabel, createdLabel, 6, 0, 101),
					new ComponentConstraint(createdLabel, modifiedLabel, 6, 0, 101),

					new ComponentConstraint(mapTitleField, titleLabel, 0, 2, 103),
					new ComponentConstraint(sizeLabel, sizeCaption, 0, 2, 103),
					new ComponentConstraint(createdLabel, createdCaption, 0, 2, 103),
					new ComponentConstraint(modifiedLabel, modifiedCaption, 0, 2, 103),

					new ComponentConstraint(updateRow, autoPublishCheckBox, 2, 0, 102),
					new ComponentConstraint(autoPublishCheckBox, graceLabel, 6, 0, 101, 7),

					new ComponentConstraint(graceLabel, graceField, 3, 7, 102),
					new ComponentConstraint(graceField, minutesLabel, 3, 7, 102),

			});
			// The four value components share one size group so the layout sizes them together.
			sizing = layout.createGroup();
			sizing.addComponent(mapTitleField, 1);
			sizing.addComponent(sizeLabel, 1);
			sizing.addComponent(createdLabel, 1);
			sizing.addComponent(modifiedLabel, 1);
			layout.setStretch(divider, 1);
			layout.setStretch(updateDivider, 1);
			layout.setStretch(mapTitleField, 1);
			layout.setStretch(spacer, 2);
		}

		generalPanel = panel;
		tabbedPane.addTab(Messages.getMessages().getString("General"), generalPanel);

		{
			/* Preview tab */
			JLabel heading;
			JLabel label;
			Font font;
			Component spacer;
			JScrollPane scrollPane;

			panel = new JPanel(new SizeRegistry());
			panel.setBorder(new EmptyBorder(7, 7, 7, 7));
			SizeRegistry layout = (SizeRegistry) panel.getLayout();

			heading = new JLabel(Messages.getMessages().getString("Map_Description"));
			font = heading.getFont();
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			heading.setFont(font);
			JSeparator divider = new JSeparator();

			label = new JLabel(Messages.getMessages().getString("Description:"));
			label.setDisplayedMnemonic('D');
			descriptionField = new WrappingTextArea(this, 100, 40);
			label.setLabelFor(descriptionField);
			// The description area scrolls inside a pane whose preferred height is fixed at 120
			// pixels while keeping the computed width.
			scrollPane = new ResultsScrollPane(this, descriptionField, 20, 30);
			scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 120));

			// A fixed strut used as an anchor for the description label.
			spacer = Box.createHorizontalStrut(20);

			panel.add(heading);
			SizeRegistry.applyConstraints(panel, new ComponentConstraint[] {
					new ComponentConstraint(heading, divider, 3, 7, 102),
					new ComponentConstraint(heading, spacer, 6, 0, 101, 7),
					new ComponentConstraint(spacer, label, 2, 0, 102),
					new ComponentConstraint(label, scrollPane, 2, 0, 102),

			});
			layout.setStretch(divider, 1);
			layout.setStretch(scrollPane, 3);
		}

		previewPanel = panel;
		tabbedPane.addTab(Messages.getMessages().getString("Preview"), previewPanel);

		{
			/* Groups tab */
			JLabel label;
			Font font;
			Component spacer;
			JScrollPane scrollPane;
			TableColumnModel columns;
			SizeGroup sizing;

			panel = new JPanel(new SizeRegistry());
			panel.setBorder(new EmptyBorder(7, 7, 7, 7));
			SizeRegistry layout = (SizeRegistry) panel.getLayout();

			label = new JLabel(Messages.getMessages().getString("Published_Groups"));
			font = label.getFont();
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			label.setFont(font);
			JSeparator divider = new JSeparator();

			JPanel buttonPanel;

			/*
			 * "Unpublished groups:" label + list
			 */
			JLabel unpublishedLabel = new JLabel(Messages.getMessages().getString("Unpublished_groups:"));
			unpublishedLabel.setDisplayedMnemonic('b');
			// false builds the unpublished groups model and true the published one; the column
			// settings below assume at least four columns.
			unpublishedGroupsModel = new DocumentTableModel(this, false);
			unpublishedGroupsSorter = new TableSorter(unpublishedGroupsModel);
			unpublishedGroupsTable = new JTable(unpublishedGroupsSorter);
			// Installing the header listener lets the table be sorted by clicking its header;
			// sharing the selection model lets the sorter work with the selection.
			unpublishedGroupsSorter.installHeaderListener(unpublishedGroupsTable, null);
			unpublishedGroupsSorter.setSelectionModel(unpublishedGroupsTable.getSelectionModel());
			unpublishedGroupsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			columns = unpublishedGroupsTable.getColumnModel();
			// Preferred widths 180, 15, 15 and 80 for columns 0 to 3;
			// AUTO_RESIZE_SUBSEQUENT_COLUMNS spreads any width change over the columns to the
			// right of the one resized.
			columns.getColumn(0).setPreferredWidth(180);
			columns = unpublishedGroupsTable.getColumnModel();
			columns.getColumn(1).setPreferredWidth(15);
			columns = unpublishedGroupsTable.getColumnModel();
			columns.getColumn(2).setPreferredWidth(15);
			columns = unpublishedGroupsTable.getColumnModel();
			columns.getColumn(3).setPreferredWidth(80);

			// The icon is loaded once as a classpath resource and stored in a field.
			URL iconLocator = this.getClass().getResource("/com/velvalix/shared/resources/published_big.gif");
			publishedIcon = new ImageIcon(iconLocator, null);

			columns = unpublishedGroupsTable.getColumnModel();
			columns.getColumn(1).setCellRenderer(statusRenderer);
			columns = unpublishedGroupsTable.getColumnModel();
			columns.getColumn(3).setCellRenderer(timeRenderer);
			// Selection changes in either group table go to a listener built on this dialog;
			// updateGroupButtons decides from these selections which button is enabled.
			unpublishedGroupsTable.getSelectionModel()
					.addListSelectionListener(new SelectionRefreshA(this));

			scrollPane = new ResultsScrollPane(this, unpublishedGroupsTable, 20, 31);
			unpublishedLabel.setLabelFor(unpublishedGroupsTable);
			// The 90-pixel preferred height sets how tall the list is; a width of 1 leaves the
			// width to the layout.
			scrollPane.setPreferredSize(new Dimension(1, 90));
			scrollPane.setBackground(SystemColor.window);

			/*
			 * Publish >> "Publish" and "Unpublish" buttons
			 */
			publishGroupButton = new JButton(Messages.getMessages().getString("Publish"), new ImageIcon(Application
					.getApplication().getClass().getResource(Application.getAppResourceDir() + "down.gif")));
			publishGroupButton.setMnemonic('P');
			// The group and slice tabs reuse the mnemonics P, U, b and l; they do not clash
			// because only one tab is visible at a time.
			publishGroupButton.addActionListener(new ResetActionListener(this));

			unpublishGroupButton = new JButton(Messages.getMessages().getString("Unpublish"), new ImageIcon(Application
					.getApplication().getClass().getResource(Application.getAppResourceDir() + "up.gif")));
			unpublishGroupButton.setMnemonic('U');
			unpublishGroupButton.addActionListener(new SearchActionListener(this));

			/*
			 * "Published groups:" label + list
			 */
			JLabel publishedLabel = new JLabel(Messages.getMessages().getString("Published_groups:"));
			publishedLabel.setDisplayedMnemonic('l');
			publishedGroupsModel = new DocumentTableModel(this, true);
			publishedGroupsSorter = new TableSorter(publishedGroupsModel);
			publishedGroupsTable = new JTable(publishedGroupsSorter);
			publishedGroupsSorter.installHeaderListener(publishedGroupsTable, null);
			publishedGroupsSorter.setSelectionModel(publishedGroupsTable.getSelectionModel());
			publishedGroupsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(0).setPreferredWidth(180);
			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(1).setPreferredWidth(15);
			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(2).setPreferredWidth(15);
			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(3).setPreferredWidth(80);

			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(1).setCellRenderer(statusRenderer);
			columns = publishedGroupsTable.getColumnModel();
			columns.getColumn(3).setCellRenderer(timeRenderer);
			publishedGroupsTable.getSelectionModel().addListSelectionListener(
					new SelectionRefreshB(this));

			JScrollPane subScroll = new ResultsScrollPane(this, publishedGroupsTable, 20, 31);
			publishedLabel.setLabelFor(publishedGroupsTable);
			subScroll.setPreferredSize(new Dimension(1, 90));
			subScroll.setBackground(SystemColor.window);

			/*
			 * Wrap buttons
			 */
			buttonPanel = new JPanel();
			// The two buttons sit in a SizeRegistry grid inside a plain panel, so the pair stays
			// together between the two lists.
			JPanel buttonGrid = new JPanel(new SizeRegistry());
			buttonPanel.add(buttonGrid, "Center");
			SizeRegistry buttonLayout;

			buttonGrid.add(publishGroupButton);
			ComponentConstraint[] buttonConstraints = new ComponentConstraint[] {
					new ComponentConstraint(publishGroupButton, unpublishGroupButton, 3, 7, 102),

			};
			buttonLayout = (SizeRegistry) buttonGrid.getLayout();
			SizeRegistry.applyConstraints(buttonGrid, buttonConstraints);
			// Both buttons share one size group so they are laid out to the same size.
			sizing = buttonLayout.createGroup();
			sizing.addComponent(publishGroupButton, 3);
			sizing.addComponent(unpublishGroupButton, 3);

			spacer = Box.createHorizontalStrut(20);

			panel.add(label);
			SizeRegistry.applyConstraints(panel, new ComponentConstraint[] {
					new ComponentConstraint(label, divider, 3, 7, 102),
					new ComponentConstraint(label, spacer, 6, 0, 101),
					new ComponentConstraint(spacer, unpublishedLabel, 2, 0, 102),
					new ComponentConstraint(unpublishedLabel, scrollPane, 6, 0, 101),
					new ComponentConstraint(scrollPane, buttonPanel, 6, 0, 101, 7),
					new ComponentConstraint(buttonPanel, publishedLabel, 6, 0, 101, 7),
					new ComponentConstraint(publishedLabel, subScroll, 6, 0, 101),

			});
			sizing = layout.createGroup();
			sizing.addComponent(subScroll, 1);
			sizing.addComponent(scrollPane, 1);
			sizing.addComponent(buttonPanel, 1);
			layout.setStretch(divider, 1);
			layout.setStretch(subScroll, 1);
		}

		groupsPanel = panel;
		tabbedPane.addTab(Messages.getMessages().getString("Groups"), groupsPanel);

		{
			/* Time Slices tab */
			JLabel label;
			Font font;
			Component spacer;
			JScrollPane scrollPane;
			TableColumnModel columns;
			SizeGroup sizing;

			panel = new JPanel(new SizeRegistry());
			panel.setBorder(new EmptyBorder(7, 7, 7, 7));
			SizeRegistry layout = (SizeRegistry) panel.getLayout();

			label = new JLabel(Messages.getMessages().getString("Published_Time_Slices"));
			font = label.getFont();
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			label.setFont(font);
			JSeparator divider = new JSeparator();

			JPanel buttonPanel;

			/*
			 * "Unpublished time slices:" label + list
			 */
			JLabel unpublishedLabel = new JLabel(Messages.getMessages().getString("Unpublished_time_slices:"));
			unpublishedLabel.setDisplayedMnemonic('b');
			// Same construction as the group tables, except slices use ResultsTableModel and
			// column widths 120, 30, 50 and 80.
			unpublishedSlicesModel = new ResultsTableModel(this, false);
			unpublishedSlicesSorter = new TableSorter(unpublishedSlicesModel);
			unpublishedSlicesTable = new JTable(unpublishedSlicesSorter);
			unpublishedSlicesSorter.installHeaderListener(unpublishedSlicesTable, null);
			unpublishedSlicesSorter.setSelectionModel(unpublishedSlicesTable.getSelectionModel());
			unpublishedSlicesTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(0).setPreferredWidth(120);
			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(1).setPreferredWidth(30);
			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(2).setPreferredWidth(50);
			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(3).setPreferredWidth(80);

			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(1).setCellRenderer(statusRenderer);
			columns = unpublishedSlicesTable.getColumnModel();
			columns.getColumn(3).setCellRenderer(timeRenderer);
			unpublishedSlicesTable.getSelectionModel().addListSelectionListener(
					new SelectionStateListener(this));

			scrollPane = new ResultsScrollPane(this, unpublishedSlicesTable, 20, 31);
			unpublishedLabel.setLabelFor(unpublishedSlicesTable);
			scrollPane.setPreferredSize(new Dimension(1, 90));
			scrollPane.setBackground(SystemColor.window);

			/*
			 * Publish >> "Publish" and "Unpublish" buttons
			 */
			publishSliceButton = new JButton(Messages.getMessages().getString("Publish"), new ImageIcon(Application
					.getApplication().getClass().getResource(Application.getAppResourceDir() + "down.gif")));
			publishSliceButton.setMnemonic('P');
			publishSliceButton.addActionListener(new RefreshAction(this));

			unpublishSliceButton = new JButton(Messages.getMessages().getString("Unpublish"), new ImageIcon(Application
					.getApplication().getClass().getResource(Application.getAppResourceDir() + "up.gif")));
			unpublishSliceButton.setMnemonic('U');
			unpublishSliceButton.addActionListener(new ReloadAction(this));

			/*
			 * "Published time slices:" label + list
			 */
			JLabel publishedLabel = new JLabel(Messages.getMessages().getString("Published_time_slices:"));
			publishedLabel.setDisplayedMnemonic('l');
			// true builds the published time slices model, mirroring the published group model.
			publishedSlicesModel = new ResultsTableModel(this, true);
			publishedSlicesSorter = new TableSorter(publishedSlicesModel);
			publishedSlicesTable = new JTable(publishedSlicesSorter);
			publishedSlicesSorter.installHeaderListener(publishedSlicesTable, null);
			publishedSlicesSorter.setSelectionModel(publishedSlicesTable.getSelectionModel());
			publishedSlicesTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(0).setPreferredWidth(120);
			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(1).setPreferredWidth(30);
			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(2).setPreferredWidth(50);
			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(3).setPreferredWidth(80);

			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(1).setCellRenderer(statusRenderer);
			columns = publishedSlicesTable.getColumnModel();
			columns.getColumn(3).setCellRenderer(timeRenderer);
			publishedSlicesTable.getSelectionModel().addListSelectionListener(
					new SelectionChangeListener(this));

			JScrollPane subScroll = new ResultsScrollPane(this, publishedSlicesTable, 20, 31);
			publishedLabel.setLabelFor(publishedSlicesTable);
			subScroll.setPreferredSize(new Dimension(1, 90));
			subScroll.setBackground(SystemColor.window);

			/*
			 * Wrap buttons
			 */
			buttonPanel = new JPanel();
			JPanel buttonGrid = new JPanel(new SizeRegistry());
			buttonPanel.add(buttonGrid, "Center");
			SizeRegistry buttonLayout;

			buttonGrid.add(publishSliceButton);
			ComponentConstraint[] buttonConstraints = new ComponentConstraint[] {
					new ComponentConstraint(publishSliceButton, unpublishSliceButton, 3, 7, 102),

			};
			buttonLayout = (SizeRegistry) buttonGrid.getLayout();
			SizeRegistry.applyConstraints(buttonGrid, buttonConstraints);
			sizing = buttonLayout.createGroup();
			sizing.addComponent(publishSliceButton, 3);
			sizing.addComponent(unpublishSliceButton, 3);

			spacer = Box.createHorizontalStrut(20);

			panel.add(label);
			SizeRegistry.applyConstraints(panel, new ComponentConstraint[] {
					new ComponentConstraint(label, divider, 3, 7, 102),
					new ComponentConstraint(label, spacer, 6, 0, 101),
					new ComponentConstraint(spacer, unpublishedLabel, 2, 0, 102),
					new ComponentConstraint(unpublishedLabel, scrollPane, 6, 0, 101),
					new ComponentConstraint(scrollPane, buttonPanel, 6, 0, 101, 7),
					new ComponentConstraint(buttonPanel, publishedLabel, 6, 0, 101, 7),
					new ComponentConstraint(publishedLabel, subScroll, 6, 0, 101),

			});
			sizing = layout.createGroup();
			sizing.addComponent(subScroll, 1);
			sizing.addComponent(scrollPane, 1);
			sizing.addComponent(buttonPanel, 1);
			layout.setStretch(divider, 1);
			layout.setStretch(subScroll, 1);
		}

		timeSlicesPanel = panel;
		tabbedPane.addTab(Messages.getMessages().getString("Time_Slices"), timeSlicesPanel);

		// In debug mode this tab is never built, so the radios, custom file table and its buttons
		// stay null. populateFields and the feature-page-type write in saveSettings check the same
		// flag before touching them.
		if(!Application.isDebug()) {
			/* Features tab */
			JLabel label;
			Font font;
			JSeparator divider;
			JScrollPane scrollPane;
			SizeRegistry layout;

			panel = new JPanel(new SizeRegistry());
			panel.setBorder(new EmptyBorder(7, 7, 7, 7));
			layout = (SizeRegistry) panel.getLayout();

			label = new JLabel(Messages.getMessages().getString("Appearance"));
			font = label.getFont();
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			label.setFont(font);
			divider = new JSeparator();

			/* Standard vs. Custom Features frame file set */
			featuresFrameLabel = new JLabel(Messages.getMessages().getString("Features_frame_content:"));
			featuresFrameLabel.setDisplayedMnemonic('t');
			standardRadio = new JRadioButton(Messages.getMessages().getString("Standard"));
			standardRadio.addActionListener(new LabelModeListener(this));
			customRadio = new JRadioButton(Messages.getMessages().getString("Custom"));
			customRadio.addActionListener(new SwitchModeListener(this));
			// The ButtonGroup makes Standard and Custom mutually exclusive.
			ButtonGroup g = new ButtonGroup();
			g.add(standardRadio);
			g.add(customRadio);

			TableColumnModel columns;

			/* List of Custom Features frame HTML files */
			customFilesLabel = new JLabel(Messages.getMessages().getString("Custom_Feature_frame_files:"));
			customFilesLabel.setDisplayedMnemonic('F');
			// Rows are ResultEntry objects whose type, 0 for page names and 1 for the second list,
			// is shown in column 0 through statusRenderer.
			customFilesModel = new ContentsTableModel(this);
			TableSorter sorter = new TableSorter(customFilesModel);
			customFilesTable = new JTable(sorter);
			sorter.installHeaderListener(customFilesTable, null);
			scrollPane = new ResultsScrollPane(this, customFilesTable, 20, 31);
			// Row selection is off and the sorter gets no selection model, unlike the publish
			// tables, because the list is display only.
			customFilesTable.setRowSelectionAllowed(false);
			scrollPane.setPreferredSize(new Dimension(1, 1));
			scrollPane.setBackground(SystemColor.window);
			customFilesLabel.setLabelFor(customFilesTable);

			columns = customFilesTable.getColumnModel();
			columns.getColumn(0).setCellRenderer(statusRenderer);
			columns = customFilesTable.getColumnModel();
			columns.getColumn(0).setPreferredWidth(20);
			columns = customFilesTable.getColumnModel();
			columns.getColumn(1).setPreferredWidth(100);
			columns = customFilesTable.getColumnModel();
			columns.getColumn(2).setPreferredWidth(150);

			loadButton = new JButton(Messages.getMessages().getString("Load..."));
			loadButton.setMnemonic('L');
			loadButton.addActionListener(new LoadIndexAction(this));

			previewButton = new JButton(Messages.getMessages().getString("Preview..."));
			previewButton.setMnemonic('P');
			previewButton.addActionListener(new ShowHistoryListener(this));

			exportButton = new JButton(Messages.getMessages().getString("Export..."));
			exportButton.setMnemonic('E');
			exportButton.addActionListener(new RunSearchListener(this));

			panel.add(label);
			ComponentConstraint[] buttonConstraints = new ComponentConstraint[] {
					new ComponentConstraint(label, divider, 3, 7, 102),
					new ComponentConstraint(label, featuresFrameLabel, 6, 0, 101, 10),
					new ComponentConstraint(featuresFrameLabel, standardRadio, 3, 7, 102, 15),
					new ComponentConstraint(standardRadio, customRadio, 3, 7, 102, 15),
					new ComponentConstraint(featuresFrameLabel, customFilesLabel, 6, 0, 101, 10),
					new ComponentConstraint(customFilesLabel, scrollPane, 6, 0, 101),
					new ComponentConstraint(scrollPane, loadButton, 2, 0, 102, 7),
					new ComponentConstraint(loadButton, previewButton, 6, 0, 101),
					new ComponentConstraint(previewButton, exportButton, 6, 0, 101),

			};
			SizeRegistry.applyConstraints(panel, buttonConstraints);
			SizeGroup sizing;
			sizing = layout.createGroup();
			sizing.addComponent(loadButton, 1);
			sizing.addComponent(previewButton, 1);
			sizing.addComponent(exportButton, 1);
			layout.setStretch(divider, 1);
			layout.setStretch(scrollPane, 3);
		}

		// panel still holds the Time Slices panel in debug mode, so this check keeps it from being
		// added a second time as the features tab.
		if(!Application.isDebug()) {
			featuresPanel = panel;
			tabbedPane.addTab(Messages.getMessages().getString("Features_Frame"), featuresPanel);
		}

		/// The following components all belong to this dialog but are not part of tabbedPane
		SizeRegistry layout;
		// OK and Cancel sit below the tabs in their own layout, with horizontal glue pushing them
		// to the right edge.
		buttonPanel = new JPanel(new SizeRegistry());
		buttonPanel.setBorder(new EmptyBorder(2, 0, 0, 0));
		contentPane.add(buttonPanel, "South");

		okButton = new JButton(Messages.getMessages().getString("OK"));
		// OK becomes the default button, fired by Enter, and Cancel the escape button, fired by
		// Esc.
		setDefaultButton(okButton);
		okButton.addActionListener(new CloseActionListener(this));
		cancelButton = new JButton(Messages.getMessages().getString("Cancel"));
		setEscapeButton(cancelButton);
		cancelButton.addActionListener(new ActionForwarder(this));

		Component spacer = Box.createHorizontalGlue();
		buttonPanel.add(spacer);
		ComponentConstraint[] buttonConstraints = new ComponentConstraint[] {
				new ComponentConstraint(spacer, okButton, 3, 7, 102),
				new ComponentConstraint(okButton, cancelButton, 3, 7, 102, 7),

		};
		SizeRegistry.applyConstraints(buttonPanel, buttonConstraints);
		layout = (SizeRegistry) buttonPanel.getLayout();
		SizeGroup buttonSize = layout.createGroup();
		buttonSize.addComponent(okButton, 3);
		buttonSize.addComponent(cancelButton, 3);
		layout.setStretch(spacer, 1);

		// pack must come first, because centering on the owner needs the dialog's final size.
		pack();
		centerOnOwner();
	}

	/**
	 * Fills the fields from current data before the dialog becomes visible. Because the dialog is
	 * modal, super.show blocks until it is hidden, so every opening shows fresh values and any
	 * earlier unsaved edits are lost.
	 */
	@Override
	public final void show() {
		populateFields();
		super.show();
	}

	/**
	 * Drops pending changes in the setup data, empties the four publish tables and hides the
	 * dialog without saving. The pending group and slice queues are not cleared here;
	 * refreshGroups and refreshTimeSlices clear them the next time the dialog is shown.
	 */
	public final synchronized void inheritKeyBindings() {
		map.clearPending();
		unpublishedGroupsModel.clearItems();
		publishedGroupsModel.clearItems();
		unpublishedSlicesModel.clearItems();
		publishedSlicesModel.clearItems();
		setVisible(false);
	}

	/**
	 * Runs under the glass-pane lock so the dialog takes no input while its fields and tables are
	 * being refilled.
	 */
	private synchronized void populateFields() {
		PublishSetupDialog dialog = this;
		lockGlassPane(true);

		mapTitleField.setText(map.getTitle());
		// The pattern gets argument 0 from getPriority and argument 1 from getSize; for example,
		// 12 and 34000 are both formatted into the localized size text.
		sizeLabel.setText(MessageFormat.format(
				Messages.getMessages().getString("n_Documents_size"),
				new Object[] {
						Integer.valueOf(mapInfo.getPriority()),
						Long.valueOf(mapInfo.getSize()) }));
		// Short date and time formatting in the application's locale, used for both the created
		// and modified labels.
		DateFormat formatter = DateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Application.getLocale());
		createdLabel.setText(formatter.format(mapInfo.getCreatedDate()));
		modifiedLabel.setText(formatter.format(mapInfo.getModifiedDate()));
		autoPublishCheckBox.setSelected(map.isAutoRepublish());
		// The grace period is shown as plain decimal text, for example 15 becomes "15", which
		// saveSettings parses back.
		graceField.setText((new Integer(map.getGracePeriod())).toString());
		descriptionField.setText(map.getPreviewDescription());
		// Each refresh runs before its button update: the refresh clears both table selections, so
		// the update finds no selected rows and disables both Publish and Unpublish.
		refreshGroups();
		updateGroupButtons();
		refreshTimeSlices();
		updateSliceButtons();

		if (!Application.isDebug()) {
			/* Setup features pane */
			dialog.featureMode = map.getFeaturePageType();
			dialog.initialFeatureMode = dialog.featureMode;
			// With standard mode the page selection is reloaded with no pages and an empty image
			// cache, so custom pages from an earlier session are discarded.
			if (dialog.featureMode == 0) {
				dialog.featuresFrameLabel.setLabelFor(dialog.standardRadio);
				dialog.standardRadio.setSelected(true);
				dialog.publishSession.reload(new ContentPage[0], new ImageCache(0));
			}
			else {
				dialog.featuresFrameLabel.setLabelFor(dialog.customRadio);
				dialog.customRadio.setSelected(true);
			}
			// Passing no title table leaves the title of every listed row null.
			dialog.loadFeatureList((Hashtable) null);
			dialog.updateFeatureButtons();
		}

		lockGlassPane(false);
	}

	/**
	 * Refills both group tables from the registry. A published group goes to the published list.
	 * Any pending moves are discarded.
	 */
	private void refreshGroups() {
		Enumeration regEnum;

		// Clearing the selection here means no view row points at a row that is about to be
		// removed.
		unpublishedGroupsModel.clearItems();
		publishedGroupsModel.clearItems();
		unpublishedGroupsTable.clearSelection();
		publishedGroupsTable.clearSelection();
		regEnum = groupRegistry.getElements();
		while (regEnum.hasMoreElements()) {
			DocGroup record = (DocGroup) regEnum.nextElement();
			/* Groups of type 4 are left out of both lists */
			if (record.getGroupType() != 4) {
				if (record.isPublished()) {
					publishedGroupsModel.addItem(record);
				}
				else {
					unpublishedGroupsModel.addItem(record);
				}
			}
		}
		publishedGroupsTable.revalidate();
		unpublishedGroupsTable.revalidate();
		// The tables now match the registry again, so the pending moves no longer describe any
		// difference and are dropped.
		groupsToPublish.clear();
		groupsToUnpublish.clear();
	}

	/**
	 * Each button is enabled only while its source table has at least one selected row; for
	 * example, two rows selected in the unpublished table enable Publish.
	 */
	final void updateGroupButtons() {
		publishGroupButton.setEnabled(unpublishedGroupsTable
				.getSelectedRowCount() > 0);
		unpublishGroupButton.setEnabled(publishedGroupsTable
				.getSelectedRowCount() > 0);
	}

	/**
	 * Publishing sets published to true and unpublishing sets it to false, through a fresh DocGroup
	 * that carries only the identifier and the new flag. The registry is reset only when at least
	 * one record changed.
	 */
	final void applyGroupChanges() {
		int count, i;
		DocGroup record, newRecord;

		/*
		 * Publish all from groupsToPublish
		 */
		count = groupsToPublish.size();
		// Each change is sent as a new record carrying only the uid and the new flag, and
		// modifyData applies it to the existing record.
		for (i = 0; i < count; i++) {
			record = (DocGroup) groupsToPublish.elementAt(i);
			(newRecord = new DocGroup(record.getUid(), null)).setPublished(true);
			record.modifyData(newRecord);
		}

		/*
		 * Unpublish all from groupsToUnpublish
		 */
		count = groupsToUnpublish.size();
		for (i = 0; i < count; i++) {
			record = (DocGroup) groupsToUnpublish.elementAt(i);
			(newRecord = new DocGroup(record.getUid(), null)).setPublished(false);
			record.modifyData(newRecord);
		}

		// count is the total number of changed records, for example 2 publishes plus 1 unpublish
		// gives 3; with no changes the registry is not touched at all.
		if ((count = groupsToPublish.size() + groupsToUnpublish.size()) > 0) {
			LatchCounter counter = new LatchCounter(groupRegistry,
					134217728, count);

			// The counter is built before reset is called and awaited only after reset returns.
			// Group changes go through reset, whereas applySliceChanges uses refresh.
			groupRegistry.reset();
			counter.await();
		}
	}

	/**
	 * Unlike refreshGroups, no type is filtered out: every slice goes to the published or
	 * unpublished list according to isPublished, and the pending slice queues are cleared.
	 */
	private void refreshTimeSlices() {
		Enumeration regEnum;

		unpublishedSlicesModel.clearItems();
		publishedSlicesModel.clearItems();
		unpublishedSlicesTable.clearSelection();
		publishedSlicesTable.clearSelection();
		regEnum = sliceRegistry.getElements();
		while (regEnum.hasMoreElements()) {
			TimeSlice record = (TimeSlice) regEnum.nextElement();
			if (record.isPublished()) {
				publishedSlicesModel.addItem(record);
			}
			else {
				unpublishedSlicesModel.addItem(record);
			}
		}
		publishedSlicesTable.revalidate();
		unpublishedSlicesTable.revalidate();
		slicesToPublish.clear();
		slicesToUnpublish.clear();
	}

	/**
	 * Same rule as updateGroupButtons, applied to the slice tables.
	 */
	final void updateSliceButtons() {
		publishSliceButton.setEnabled(unpublishedSlicesTable
				.getSelectedRowCount() > 0);
		unpublishSliceButton.setEnabled(publishedSlicesTable
				.getSelectedRowCount() > 0);
	}

	/**
	 * Follows applyGroupChanges step for step with TimeSlice records; the publish queue is applied
	 * before the unpublish queue.
	 */
	final void applySliceChanges() {
		int count, i;
		TimeSlice record, newRecord;

		/*
		 * Publish all from slicesToPublish
		 */
		count = slicesToPublish.size();
		for (i = 0; i < count; i++) {
			record = (TimeSlice) slicesToPublish.elementAt(i);
			(newRecord = new TimeSlice(record.getUid(), null)).setPublished(true);
			record.modifyData(newRecord);
		}

		/*
		 * Unpublish all from slicesToUnpublish
		 */
		count = slicesToUnpublish.size();
		for (i = 0; i < count; i++) {
			record = (TimeSlice) slicesToUnpublish.elementAt(i);
			(newRecord = new TimeSlice(record.getUid(), null)).setPublished(false);
			record.modifyData(newRecord);
		}

		if ((count = slicesToPublish.size() + slicesToUnpublish.size()) > 0) {
			LatchCounter counter = new LatchCounter(sliceRegistry,
					134217728, count);

			// The slice registry is updated with refresh, while the group registry is updated with
			// reset.
			sliceRegistry.refresh();
			counter.await();
		}
	}

	/**
	 * Rebuilds the list with no title table, so titles shown after an import are lost on the next
	 * refresh.
	 */
	protected final void refreshFeatureList() {
		loadFeatureList((Hashtable) null);
	}

	/*
	 * Fill the custom files table from the page selection. The given hash
	 * table, if any, is used as a source of titles.
	 */
	private void loadFeatureList(Hashtable titleTable) {
		// The table is emptied in both modes, so in standard mode it stays empty.
		customFilesModel.clearItems();
		customFilesTable.clearSelection();
		boolean isCustom = customRadio.isSelected();

		if (isCustom) {
			String[] list;

			// Entries from getPageNames are added with type 0 and those from getPageTitles with
			// type 1. exportFeaturePages writes the first list as pages and copies the second as
			// images. A null array skips its part.
			if ((list = publishSession.getPageNames()) != null) {
				for (int i = 0; i < list.length; i++) {
					String title = null;

					// Titles are looked up by the same string used as the row name; a name missing
					// from the table gets a null title.
					if (titleTable != null) {
						title = (String) titleTable.get(list[i]);
					}
					customFilesModel.addItem(new ResultEntry(this,
							0, list[i], title));
				}
			}
			if ((list = publishSession.getPageTitles()) != null) {
				for (int i = 0; i < list.length; i++) {
					String title = null;

					if (titleTable != null) {
						title = (String) titleTable.get(list[i]);
					}
					customFilesModel.addItem(new ResultEntry(this,
							1, list[i], title));
				}
			}
		}

		// The label, header and table are enabled only in custom mode, so standard mode shows a
		// greyed, empty list.
		customFilesLabel.setEnabled(isCustom);
		customFilesLabel.repaint();
		// Only header renderers that are JLabels can be disabled; a column with any other
		// renderer, or none, keeps its header as it is.
		for (int i = 0; i < customFilesModel.getColumnCount(); i++) {
			TableCellRenderer renderer;

			if ((renderer = customFilesTable.getColumnModel().getColumn(i).getHeaderRenderer()) instanceof JLabel) {
				((JLabel) renderer).setEnabled(isCustom);
			}
		}
		customFilesTable.getTableHeader().repaint();
		customFilesTable.setEnabled(isCustom);
		customFilesTable.revalidate();
		customFilesTable.repaint();
	}

	/**
	 * Load only needs custom mode. Preview and Export also need the page selection to report
	 * isReady and hasNoQuery to be false.
	 */
	final void updateFeatureButtons() {
		boolean isCustom = customRadio.isSelected();

		loadButton.setEnabled(isCustom);
		previewButton.setEnabled(isCustom && publishSession.isReady()
				&& !publishSession.hasNoQuery());
		exportButton.setEnabled(isCustom && publishSession.isReady()
				&& !publishSession.hasNoQuery());
	}

	/*
	 * Make sure the given directory exists and is writable. If it does not
	 * exist then try to create it. Returns false if this fails.
	 */
	private static boolean ensureDirectory(File path) {
		boolean success;

		if (path.exists()) {
			if (!path.isDirectory()) {
				System.out.println("dir isn't directory: " + path);
				return false;
			}
			if (!path.canWrite()) {
				System.out.println("dir can't be written to: " + path);
				return false;
			}
		}
		else {
			success = path.mkdirs();
			if (!success) {
				System.out.println("dir couldn't be created: " + path);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the reader into the file in 1024-character chunks until read returns -1; FileWriter
	 * uses the default charset. The writer is closed here and the reader is left to the caller.
	 */
	private static void writeText(File file, Reader in) throws IOException {
		FileWriter out = new FileWriter(file);
		try {
			char[] buffer = new char[1024];
			int length;

			for (length = in.read(buffer, 0, buffer.length); length != -1; length = in
					.read(buffer, 0, buffer.length)) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Byte version of writeText, copying in 1024-byte chunks; the output stream is closed here and
	 * the input stream by the caller.
	 */
	private static void copyStream(File file, InputStream in)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int length;

			for (length = in.read(buffer, 0, buffer.length); length != -1; length = in
					.read(buffer, 0, buffer.length)) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
		}
	}

	/*
	 * Import a batch of feature files.
	 */
	final synchronized void importPublishData() {
		Hashtable titleTable;
		ContentPage[] newFiles;
		ImageCache newImages;
		String docDirRoot;
		String mainPage;
		String dstPath;
		Enumeration iter;
		int i;

		// The capacity is the number of title entries expected: one per dependency plus one per
		// page.
		titleTable = new Hashtable(importer.getDependencyCount()
				+ importer.getPageCount());
		docDirRoot = importer.getRootDir();
		mainPage = importer.getCurrentPath();

		/* Handle all dependences */
		newImages = new ImageCache(importer.getDependencyCount());
		// Each dependency entry holds a path relative to the root directory in [0] and its title
		// in [1]; the file itself is resolved under the root directory.
		for (iter = importer.getDependencies(); iter.hasMoreElements();) {
			String[] entry;

			entry = (String[]) iter.nextElement();

			newImages.putFile(entry[0], new File(docDirRoot, entry[0]));
			titleTable.put(entry[0], entry[1]);
		}

		/* Process all pages; the main page always goes first */
		newFiles = new ContentPage[importer.getPageCount()];
		// With N pages, slot 0 is kept for the page whose path equals getCurrentPath, and the
		// others fill slots 1 to N-1 in the order they arrive. For example, pages b, main and c
		// arrive as b, main, c and are stored as main, b, c, with i going 1, 2, 3.
		for (iter = importer.getPages(), i = 1; iter.hasMoreElements();) {
			File filePath;
			String[] entry, imageSet;
			Enumeration links;
			int count;

			entry = (String[]) iter.nextElement();
			dstPath = entry[0];
			filePath = new File(entry[1]);

			// The array is sized from getLinkCount and then filled from getLinksOf, so the two
			// must report the same number of links for this page.
			imageSet = new String[importer.getLinkCount(dstPath)];
			for (count = 0, links = importer.getLinksOf(dstPath); links
					.hasMoreElements(); count++) {
				imageSet[count] = (String) links.nextElement();
			}
			// Each page gets the subset of the image cache named by its links.
			ContentPage info = new ContentPage(publishSession, dstPath, filePath, imageSet,
					newImages.subset(imageSet));

			if (dstPath.equals(mainPage)) {
				newFiles[0] = info;
			}
			else {
				newFiles[i++] = info;
			}
			// For a page, the title stored is entry[1], the source file path, so the list shows
			// where each page came from.
			titleTable.put(dstPath, entry[1]);
		}
		publishSession.load(newFiles, newImages);
		loadFeatureList(titleTable);
		updateFeatureButtons();
		// The importer is reset only after the page selection and list are updated, because every
		// step above reads from it.
		importer.reset();
	}

	/*
	 * Store all settings of the dialog and close it. On a validation error
	 * the offending tab and field are shown and the dialog stays open.
	 */
	static void saveSettings(PublishSetupDialog dialog) {
		// The glass pane stays locked through every catch branch and is unlocked at the end in all
		// cases handled here.
		dialog.lockGlassPane(true);
		try {
			// Settings are written one by one, so an error thrown later in the sequence comes
			// after the earlier setters have already run.
			dialog.map.setTitle(dialog.mapTitleField.getText());
			dialog.map.setAutoRepublish(dialog.autoPublishCheckBox.isSelected());
			// new Integer rejects empty or non-numeric text such as "15m" with
			// NumberFormatException, which becomes error code 64: the General tab is selected and
			// the grace field focused.
			try {
				dialog.map.setGracePeriod(new Integer(dialog.graceField.getText()).intValue());
			} catch (NumberFormatException e) {
				throw new ErrorCodeException(64,
						Messages.getMessages().getString("The_republish_grace_period_must_be_an_integer_value."));
			}
			dialog.map.setPreviewDescription(dialog.descriptionField.getText());
			if (!Application.isDebug()) {
				dialog.map.setFeaturePageType(dialog.standardRadio.isSelected() ? 0 : 1);
			}
			// syncFromServer runs after the field setters and before the queued group and slice
			// changes are applied.
			dialog.map.syncFromServer();
			dialog.applyGroupChanges();
			dialog.applySliceChanges();

			// Whether to publish depends on the mode change. Standard to custom needs a ready page
			// selection or fails with 2048. Custom to standard resets the selection. Custom to
			// custom republishes only when isPublished is true. Standard to standard changes
			// nothing.
			boolean changed = false;
			if (dialog.initialFeatureMode == 0 && dialog.featureMode == 1) {
				if (!dialog.publishSession.isReady()) {
					throw new ErrorCodeException(2048,
							Messages.getMessages().getString("UpdatePublishSetupDataException"));
				}
				changed = true;
			}
			else if (dialog.initialFeatureMode == 1 && dialog.featureMode == 0) {
				dialog.publishSession.reset2();
				changed = true;
			}
			else if (dialog.initialFeatureMode == 1 && dialog.featureMode == 1 && dialog.publishSession.isPublished()) {
				changed = true;
			}
			// Any failure while publishing is wrapped as code 2048, so the Features Frame tab is
			// shown with the original message.
			if (changed) {
				try {
					dialog.publishSession.publishIfNeeded();
				} catch (Exception e) {
					throw new ErrorCodeException(2048, e.getMessage());
				}
				// Standard mode refreshes the content pages with no page data; custom mode passes
				// the query text, the pages for all page names and the image set.
				if (dialog.featureMode == 0) {
					MainFrame.runCommand(new RefreshContentPagesCommand(null));
				}
				else {
					String mainPage = dialog.publishSession.getQueryText();
					ContentPage[] pages = dialog.publishSession.getTerms(dialog.publishSession.getPageNames());
					ImageCache images = dialog.publishSession.getTermSet();
					MainFrame.runCommand(new RefreshContentPagesCommand(mainPage, pages, images));
				}
			}
			// Reached only when nothing above threw, so every failure leaves the dialog open.
			dialog.setVisible(false);
		} catch (ErrorCodeException e) {
			JPanel panel = null;
			// Codes 1, 32 and 64 select the General tab, 128 Preview and 2048 Features Frame; any
			// other code leaves the current tab selected.
			switch (e.getErrorCode()) {
			case 1:
			case 32:
			case 64:
				panel = dialog.generalPanel;
				break;
			case 128:
				panel = dialog.previewPanel;
				break;
			case 2048:
				panel = dialog.featuresPanel;
				break;
			default:
				break;
			}
			if (panel != null) {
				dialog.tabbedPane.setSelectedComponent(panel);
			}
			// The warning uses the exception's own message and the application frame's name as the
			// title.
			JOptionPane.showMessageDialog(dialog.appFrame, e.getMessage(), dialog.appFrame.getName(),
					JOptionPane.WARNING_MESSAGE);
			Component component = null;
			// Codes map to fields: 1 to the title, 32 to the auto-publish box, 64 to the grace
			// field, 128 to the description, and 2048 to the radio matching featureMode.
			switch (e.getErrorCode()) {
			case 1:
				component = dialog.mapTitleField;
				break;
			case 32:
				component = dialog.autoPublishCheckBox;
				break;
			case 64:
				component = dialog.graceField;
				break;
			case 128:
				component = dialog.descriptionField;
				break;
			case 2048:
				component = dialog.featureMode == 0 ? dialog.standardRadio : dialog.customRadio;
				break;
			default:
				break;
			}
			if (component != null) {
				component.requestFocus();
			}
			dialog.requestFocus();
		} catch (ResourceException e) {
			// A ResourceException is only printed; no message box is shown and the dialog stays
			// open.
			System.out.println("FatalException: " + e);
		} catch (Exception e) {
			// Any other exception shows a generic warning and the dialog stays open.
			JOptionPane.showMessageDialog(dialog.appFrame,
					Messages.getMessages().getString("An_error_occurred_while_saving_the_feature_column_data."),
					dialog.appFrame.getName(), JOptionPane.WARNING_MESSAGE);
		}
		dialog.lockGlassPane(false);
	}

	/*
	 * Move the selected unpublished groups to the published list.
	 */
	static void publishSelectedGroups(PublishSetupDialog dialog) {
		int[] selectedRows = dialog.unpublishedGroupsTable.getSelectedRows();
		int[] rows = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			rows[i] = dialog.unpublishedGroupsSorter.toModelRow(selectedRows[i]);
		}
		Object[] items = dialog.unpublishedGroupsModel.getItems(rows);
		for (int i = 0; i < items.length; i++) {
			// A group here was already published when the lists were filled. Moving it back only
			// cancels its pending unpublish, so it is not queued to publish.
			if (((DocGroup) items[i]).isPublished()) {
				dialog.groupsToUnpublish.removeElement(items[i]);
			}
			else {
				dialog.groupsToPublish.addElement(items[i]);
			}
			dialog.unpublishedGroupsModel.removeItem(items[i]);
			dialog.publishedGroupsModel.addItem(items[i]);
		}
		// The moved rows are taken to be the last ones in the published model: for example, with 5
		// rows after moving 2, model rows 3 and 4 are mapped to view rows and selected.
		dialog.unpublishedGroupsTable.clearSelection();
		dialog.publishedGroupsTable.clearSelection();
		/* Select the rows just moved over */
		for (int i = dialog.publishedGroupsModel.getRowCount() - items.length; i < dialog.publishedGroupsModel.getRowCount(); i++) {
			int row = dialog.publishedGroupsSorter.toViewRow(i);
			dialog.publishedGroupsTable.getSelectionModel().addSelectionInterval(row, row);
		}
		dialog.publishedGroupsTable.revalidate();
		dialog.unpublishedGroupsTable.revalidate();
	}

	/*
	 * Move the selected published groups to the unpublished list.
	 */
	static void unpublishSelectedGroups(PublishSetupDialog dialog) {
		int[] selectedRows = dialog.publishedGroupsTable.getSelectedRows();
		int[] rows = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			rows[i] = dialog.publishedGroupsSorter.toModelRow(selectedRows[i]);
		}
		Object[] items = dialog.publishedGroupsModel.getItems(rows);
		for (int i = 0; i < items.length; i++) {
			// A group that was not published to begin with is only taken off the publish queue.
			if (!((DocGroup) items[i]).isPublished()) {
				dialog.groupsToPublish.removeElement(items[i]);
			}
			else {
				dialog.groupsToUnpublish.addElement(items[i]);
			}
			dialog.publishedGroupsModel.removeItem(items[i]);
			dialog.unpublishedGroupsModel.addItem(items[i]);
		}
		dialog.publishedGroupsTable.clearSelection();
		dialog.unpublishedGroupsTable.clearSelection();
		/* Select the rows just moved over */
		for (int i = dialog.unpublishedGroupsModel.getRowCount() - items.length; i < dialog.unpublishedGroupsModel.getRowCount(); i++) {
			int row = dialog.unpublishedGroupsSorter.toViewRow(i);
			dialog.unpublishedGroupsTable.getSelectionModel().addSelectionInterval(row, row);
		}
		dialog.publishedGroupsTable.revalidate();
		dialog.unpublishedGroupsTable.revalidate();
	}

	/*
	 * Move the selected unpublished time slices to the published list.
	 */
	static void publishSelectedSlices(PublishSetupDialog dialog) {
		int[] selectedRows = dialog.unpublishedSlicesTable.getSelectedRows();
		int[] rows = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			rows[i] = dialog.unpublishedSlicesSorter.toModelRow(selectedRows[i]);
		}
		Object[] items = dialog.unpublishedSlicesModel.getItems(rows);
		for (int i = 0; i < items.length; i++) {
			// A slice that was already published when the lists were filled only cancels its
			// pending unpublish and is not queued to publish.
			if (((TimeSlice) items[i]).isPublished()) {
				dialog.slicesToUnpublish.removeElement(items[i]);
			}
			else {
				dialog.slicesToPublish.addElement(items[i]);
			}
			dialog.unpublishedSlicesModel.removeItem(items[i]);
			dialog.publishedSlicesModel.addItem(items[i]);
		}
		dialog.unpublishedSlicesTable.clearSelection();
		dialog.publishedSlicesTable.clearSelection();
		/* Select the rows just moved over */
		for (int i = dialog.publishedSlicesModel.getRowCount() - items.length; i < dialog.publishedSlicesModel.getRowCount(); i++) {
			int row = dialog.publishedSlicesSorter.toViewRow(i);
			dialog.publishedSlicesTable.getSelectionModel().addSelectionInterval(row, row);
		}
		dialog.publishedSlicesTable.revalidate();
		dialog.unpublishedSlicesTable.revalidate();
	}

	/*
	 * Move the selected published time slices to the unpublished list.
	 */
	static void unpublishSelectedSlices(PublishSetupDialog dialog) {
		int[] selectedRows = dialog.publishedSlicesTable.getSelectedRows();
		int[] rows = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			rows[i] = dialog.publishedSlicesSorter.toModelRow(selectedRows[i]);
		}
		Object[] items = dialog.publishedSlicesModel.getItems(rows);
		for (int i = 0; i < items.length; i++) {
			// A slice that was unpublished when the lists were filled is only taken off the
			// publish queue.
			if (!((TimeSlice) items[i]).isPublished()) {
				dialog.slicesToPublish.removeElement(items[i]);
			}
			else {
				dialog.slicesToUnpublish.addElement(items[i]);
			}
			dialog.publishedSlicesModel.removeItem(items[i]);
			dialog.unpublishedSlicesModel.addItem(items[i]);
		}
		dialog.publishedSlicesTable.clearSelection();
		dialog.unpublishedSlicesTable.clearSelection();
		/* Select the rows just moved over */
		for (int i = dialog.unpublishedSlicesModel.getRowCount() - items.length; i < dialog.unpublishedSlicesModel.getRowCount(); i++) {
			int row = dialog.unpublishedSlicesSorter.toViewRow(i);
			dialog.unpublishedSlicesTable.getSelectionModel().addSelectionInterval(row, row);
		}
		dialog.publishedSlicesTable.revalidate();
		dialog.unpublishedSlicesTable.revalidate();
	}

	/*
	 * Write the custom feature pages and their images to a chosen directory.
	 */
	static void exportFeaturePages(PublishSetupDialog dialog) {
		// Only directories can be picked; any result other than CANCEL_OPTION continues.
		JFileChooser chooser = new JFileChooser(dialog.exportDirectory, new DriveFileSystemView(dialog));
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle(Messages.getMessages().getString("Save_To"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(dialog.appFrame, Messages.getMessages().getString("Save")) != JFileChooser.CANCEL_OPTION) {
			File targetDir = chooser.getSelectedFile();
			if (!ensureDirectory(targetDir)) {
				System.out.println("aborted");
				return;
			}
			// syncPages is called before the page names are read, so the export works from the
			// selection's current pages.
			dialog.publishSession.syncPages();
			String[] pages = dialog.publishSession.getPageNames();
			int i = 0;
			while (i < pages.length) {
				// Names use '/' as separator; it is replaced by the platform separator and
				// resolved under the target, so "img/a.gif" becomes a file in an img subdirectory,
				// created here if missing.
				File file = new File(targetDir, pages[i].replace('/', File.separatorChar));
				if (!ensureDirectory(new File(file.getParent()))) {
					System.out.println("aborted");
					return;
				}
				try {
					// The inner finally closes the reader even when writeText fails; i advances
					// only after a successful write.
					Reader reader = dialog.publishSession.getTerm(pages[i]).getReader();
					try {
						writeText(file, reader);
					} finally {
						reader.close();
					}
					i++;
				} catch (IOException e) {
					System.out.println("couldn't write to page file");
					System.out.println("aborted");
					return;
				}
			}
			// The second list from the page selection is copied as binary image files, each read
			// from the image set by its name.
			String[] images = dialog.publishSession.getPageTitles();
			int j = 0;
			while (j < images.length) {
				File file = new File(targetDir, images[j].replace('/', File.separatorChar));
				if (!ensureDirectory(new File(file.getParent()))) {
					System.out.println("aborted");
					return;
				}
				try {
					// Each image stream is opened by name from the image set and closed in the
					// inner finally.
					InputStream imageIn = dialog.publishSession.getTermSet().openStream(images[j]);
					try {
						copyStream(file, imageIn);
					} finally {
						imageIn.close();
					}
					j++;
				} catch (IOException e) {
					System.out.println("Couldn't write to image file");
					System.out.println("aborted");
					return;
				}
			}
		}
	}
}
