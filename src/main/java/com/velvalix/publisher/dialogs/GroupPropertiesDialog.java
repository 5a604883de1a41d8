/*
 * Builds a modal dialog from a DocGroup and then keeps it in step with the group as its fields
 * arrive. The constructor and setGroup ask the group for fields, build the panels and buttons with
 * buildUi, and register the dialog as an observer. update then queues one small Runnable per field
 * code on the Swing event thread, and those runnables read the package-private labels and boxes.
 * Each editable control is registered in a SettingsForm under a key, and createGroup and
 * inheritKeyBindings turn those values back into a new DocGroup through groupFromValues.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Properties dialog for one DocGroup. It lays out name, size, dates, creation settings and the
 * publish flag, and refreshes labels as the group reports fields through update. The shown type
 * codes are 1 (selection), 2 (query) and 4; any type other than 1 and 2 is labelled as a topic
 * index group.
 */
public final class GroupPropertiesDialog extends com.velvalix.shared.ui2.BaseDialog

	implements com.velvalix.shared.ui2.RowUpdateListener {

	/**
	 * The group being shown and observed. It is package-private so the updater runnables can read
	 * its fields, and setGroup moves the observer registration when it is replaced.
	 */
	DocGroup group = null;
	
	/**
	 * Package-private so OkClickListener can click it. Callers attach their own handling through
	 * addOkListener.
	 */
	JButton okButton = null;

	private JButton cancelButton = null;

	/**
	 * Registered as GROUP_NAME. Pressing Enter in this field clicks OK.
	 */
	JTextField nameField = null;

	/**
	 * Shows the document count, or a retrieving placeholder until update reports code 128.
	 */
	JLabel sizeLabel = null;

	JLabel createdLabel = null;

	JLabel modifiedLabel = null;

	/**
	 * Set only at build time from the group type. update never changes it.
	 */
	private JLabel typeLabel = null;

	/**
	 * Created only for type 2 groups and stays null for the others.
	 */
	private JTextArea searchArea = null;

	/**
	 * Created only for type 1 and type 4 groups. RemoveContentsListener removes entries from its
	 * items.
	 */
	SliceListModel contentsModel = null;

	/**
	 * Registered as PUBLISHED. groupFromValues reads its selected state directly.
	 */
	JCheckBox publishedBox = null;

	/**
	 * Created only for type 2 groups, so it is null otherwise.
	 */
	JCheckBox autoUpdateBox = null;

	/**
	 * Replaced on every buildUi, so after setGroup only the new controls report values.
	 */
	private com.velvalix.shared.ui2.SettingsForm bindings = null;

	/**
	 * The frame that setVisible centers the dialog over.
	 */
	private Frame owner3;

	/**
	 * Shown between parentheses beside the publish check box.
	 */
	private ImageIcon publishedIcon = new ImageIcon(
			getClass().getResource("/com/velvalix/shared/resources/published_small.gif"), null);

	static {
		new EmptyBorder(5, 5, 5, 5);
	}

	public GroupPropertiesDialog(Frame frame, DocGroup group) {
		super(frame, Messages.getMessages().getString("Group_Properties"));
		owner3 = frame;
		this.group = group;
		// Ask the group for the fields shown in this dialog
		if (this.group.getGroupType() != 4) {
			// 5088 is the bitwise OR of 32, 64, 128, 256, 512 and 4096, which covers the codes
			// that update dispatches on, apart from 1024.
			this.group.requestFields(5088);
			if (this.group.getGroupType() == 2) {
				// 3072 is 2048 | 1024. buildUi watches code 2048 for the query string of a type 2
				// group. Other groups ask for 16 instead, and type 4 groups ask for nothing.
				this.group.requestFields(3072);
			} else {
				this.group.requestFields(16);
			}
		}
		// The UI is built before addObserver, so a field update that arrives later always finds
		// the labels already created.
		buildUi();
		// 8112 is the OR of 16, 32, 128, 256, 512, 1024, 2048 and 4096.
		this.group.addObserver(this, 8112);
	}

	/**
	 * okButton only exists after buildUi. setGroup builds a new button, so a listener added before
	 * setGroup stays on the discarded button.
	 */
	public final void addOkListener(ActionListener listener) {
		okButton.addActionListener(listener);
	}

	public final void addCancelListener(ActionListener listener) {
		cancelButton.addActionListener(listener);
	}

	/**
	 * Builds a group from every registered value, then copies the data bits that the original
	 * group holds and the new one lacks. For example, an original mask of 0b1110 and a new mask of
	 * 0b0110 give 0b1000, so only that part is copied from this.group.
	 */
	public final DocGroup inheritKeyBindings() {
		DocGroup group = groupFromValues(bindings.getAllValues());
		// Copy over the data that the edited values do not carry
		int stuff = this.group.getDataMask() & ~group.getDataMask();
		group.set(this.group, stuff);
		return group;
	}

	/**
	 * Only edited values are used. The result is null when nothing was changed; otherwise it
	 * carries just the changed fields plus the uid and type.
	 */
	public final DocGroup createGroup() {
		DocGroup group = groupFromValues(bindings.getChangedValues());
		return group;
	}

	public final void setGroup(DocGroup group) {
		// This pairs with the addObserver call made when the previous group was attached.
		if (this.group != null) {
			this.group.removeObserver(this);
		}
		this.group = group;
		if (this.group.getGroupType() != 4) {
			this.group.requestFields(5088);
			if (this.group.getGroupType() == 2) {
				this.group.requestFields(3072);
			} else {
				this.group.requestFields(16);
			}
		}
		// The whole content is rebuilt because which creation controls exist depends on the group
		// type. validate then lays out the new components.
		getContentPane().removeAll();
		buildUi();
		validate();
		this.group.addObserver(this, 7600);
	}

	/**
	 * Centers the dialog over owner3. For example, an owner at x=100 that is 800 wide and a dialog
	 * 400 wide give x = 100 + (800 - 400) / 2 = 300. A dialog larger than the owner gets a smaller
	 * offset than the owner's origin.
	 */
	@Override
	public final void setVisible(boolean b) {
		if (b) {
			Frame owner = owner3;
			Rectangle bounds = owner.getBounds();
			setLocation(bounds.x + (int) ((bounds.getWidth() - getSize ().width) / 2.0),
					bounds.y + (int) ((bounds.getHeight() - getSize().height) / 2.0));
		}
		// The centering relies on getSize, which is only meaningful after pack has run in buildUi.
		super.setVisible(b);
	}

	/**
	 * Objects that are not DocGroup, and codes other than the six listed, are ignored. Each label
	 * change is queued with invokeLater, so Swing components are only touched on the event thread,
	 * whatever thread calls update.
	 */
	public final void update(int theBirthday, Object object) {
		if (object instanceof DocGroup) {
			if (theBirthday == 32) {
				SwingUtilities.invokeLater(new LabelTextUpdater(this));
			} else if (theBirthday == 128) {
				SwingUtilities.invokeLater(new DocumentCountLabelUpdater(this));
			} else if (theBirthday == 512) {
				SwingUtilities.invokeLater(new DateTimeLabelUpdater(this));
			} else if (theBirthday == 256) {
				SwingUtilities.invokeLater(new ModifiedDateLabelUpdater(this));
			} else if (theBirthday == 1024) {
				SwingUtilities.invokeLater(new CheckBoxSyncer(this));
			} else if (theBirthday == 4096) {
				SwingUtilities.invokeLater(new PublishedCheckUpdater(this));
			}
		}
	}

	/**
	 * Lays out the basic info, creation settings and publication panels and the buttons top to
	 * bottom, each placed relative to the one above. It registers the editable controls with a
	 * fresh SettingsForm. Every field it uses is reassigned, so setGroup can run it again.
	 */
	private void buildUi() {
		SizeRegistry mainLayout = new SizeRegistry();
		mainLayout.setMode(0);
		getContentPane().setLayout(mainLayout);
		mainLayout.setMargins(7, 7, 7, 7);

		bindings = new com.velvalix.shared.ui2.SettingsForm();

		// Basic info panel

		GroupPropertiesDialog self = this;
		JPanel basicInfoPanel = new JPanel();
		SizeRegistry basicInfoLayout = new SizeRegistry();
		basicInfoLayout.setMode(0);
		basicInfoPanel.setLayout(basicInfoLayout);

		Font oldFont = null;
		JLabel basicInfoTitle = new JLabel(Messages.getMessages().getString("Basic_Information"));
		oldFont = basicInfoTitle.getFont();
		// Keeps the label's font name and size and only makes it bold. The section titles below do
		// the same.
		basicInfoTitle.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
		basicInfoPanel.add(basicInfoTitle, null);

		JLabel nameLabel = new JLabel(Messages.getMessages().getString("Name:"));
		nameLabel.setDisplayedMnemonic('N');
		basicInfoPanel.add(nameLabel, new com.velvalix.shared.ui2.RelativeConstraint(basicInfoTitle,
																													 6, 2, 100, 5));

		self.nameField = new com.velvalix.shared.ui2.HandCursorTextField(20);
		nameLabel.setLabelFor(self.nameField);
		// Enter in the name field fires OkClickListener, which clicks okButton, so Enter here acts
		// like pressing OK.
		self.nameField.addActionListener(new OkClickListener(self));
		// A field that is not loaded yet shows a "Retrieving" placeholder. update replaces it
		// once the group reports the field.
		if (self.group.observeIfMissing(32,
																						 self))
			self.nameField.setText(self.group.getName());
		else self.nameField.setText(Messages.getMessages()
														.getString("Retrieving_name..."));
		// This key, and the others registered below, must match the keys that groupFromValues
		// looks up.
		self.bindings.register(self.nameField, "GROUP_NAME");
		basicInfoPanel.add(self.nameField, new com.velvalix.shared.ui2.RelativeConstraint(nameLabel, 3, 7, 102));
		basicInfoLayout.setStretch(self.nameField, 1);

		JLabel sizeLabelTitle = new JLabel(Messages.getMessages().getString("Size:"));
		basicInfoPanel.add(sizeLabelTitle, new com.velvalix.shared.ui2.RelativeConstraint(nameLabel, 4, 2, 101));

		// When the count is already present, MessageFormat puts it into the n_Documents pattern as
		// argument {0}. For example, 42 documents fills {0} with 42.
		if (self.group.observeIfMissing(128,
																						 self))
		self.sizeLabel = new JLabel(java.text.MessageFormat.format(Messages.getMessages()
 																															.getString("n_Documents"), new Object[] {
	Integer.valueOf(self.group.getNumDocs()) }));
		else self.sizeLabel = new JLabel(Messages.getMessages()
																						 .getString("Retrieving_number_of_docs..."));
		basicInfoPanel.add(self.sizeLabel, new com.velvalix.shared.ui2.RelativeConstraint(sizeLabelTitle, 2, 0, 102));

		JLabel createdTitle = new JLabel(Messages.getMessages()
																							 .getString("Created:"));
		basicInfoPanel.add(createdTitle, new com.velvalix.shared.ui2.RelativeConstraint(sizeLabelTitle, 4, 2, 101));

		// One SHORT date and SHORT time formatter in the application locale serves both date
		// labels.
		java.text.DateFormat formatter = java.text.DateFormat.getDateTimeInstance(
																																							java.text.DateFormat.SHORT,
																																							java.text.DateFormat.SHORT,
																																							com.velvalix.shared.Application
																																							.getLocale());

		// Same observe-or-placeholder step as the name, here for code 512.
		if (self.group.observeIfMissing(512, self))

		self.createdLabel = new JLabel(formatter.format(self.group.getEndTime()));

		else self.createdLabel = new JLabel(Messages.getMessages().
																												getString("Retrieving_creation_date..."));

		basicInfoPanel.add(self.createdLabel, new com.velvalix.shared.ui2.RelativeConstraint(createdTitle, 2, 0, 102));

		JLabel modifiedTitle = new JLabel(Messages.getMessages()
																							 .getString("Modified:"));
		basicInfoPanel.add(modifiedTitle, new com.velvalix.shared.ui2.RelativeConstraint(createdTitle, 4, 2, 101));

		// Same step for code 256.
		if (self.group.observeIfMissing(256, self))

		self.modifiedLabel = new JLabel(formatter.format(self.group.getStartTime()));

		else self.modifiedLabel = new JLabel(Messages.getMessages()
																						 .getString("Retrieving_modification_date..."));
		basicInfoPanel.add(self.modifiedLabel, new com.velvalix.shared.ui2.RelativeConstraint(modifiedTitle, 2, 0, 102));

		getContentPane().add(basicInfoPanel);
		mainLayout.setStretch(basicInfoPanel, 1);

		// Creation settings panel

		SizeRegistry creationSettingsLayout = new SizeRegistry();
		creationSettingsLayout.setMode(0);
		JPanel creationSettingsPanel = new JPanel(creationSettingsLayout);
		JLabel creationTitle = new JLabel(Messages.getMessages()
																							.getString("Creation_Settings"));
		oldFont = creationTitle.getFont();
		creationTitle.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont
			.getSize()));
		creationSettingsPanel.add(creationTitle);
		JSeparator creationSettingsDivider = new JSeparator();
		creationSettingsPanel.add(creationSettingsDivider, new com.velvalix.shared.ui2.RelativeConstraint(
														creationTitle, 3, 7, 102));
		creationSettingsLayout.setStretch(creationSettingsDivider, 1);

		JLabel typeTitle = new JLabel(Messages.getMessages()
																					.getString("Type:"));
		creationSettingsPanel.add(typeTitle, new com.velvalix.shared.ui2.RelativeConstraint(creationTitle,
																																				 6, 2, 100,
																																				 5));

		if (self.group.getGroupType() == 2)
			self.typeLabel = new JLabel(Messages.getMessages().getString(
																																					 "Query_Group"));
		else if (self.group.getGroupType() == 1)
			self.typeLabel = new JLabel(Messages.getMessages().getString(
																																					 "Selection_Group"));
		else self.typeLabel = new JLabel(Messages.getMessages()
																				 .getString("Topic_Index_Group"));
		creationSettingsPanel.add(self.typeLabel, new com.velvalix.shared.ui2.RelativeConstraint(typeTitle, 2, 0, 102));

		// Types 1 and 4 get a contents list, and type 2 gets a search area. Any other type gets
		// neither control, and its registered values have no CONTENTS or QUERY_STRING key.
		if (self.group.getGroupType() == 1
				|| self.group.getGroupType() == 4) {
			JLabel contentsTitle = new JLabel(Messages.getMessages().getString(
																																						 "Contents:"));
			creationSettingsPanel.add(contentsTitle, new com.velvalix.shared.ui2.RelativeConstraint(typeTitle,
																																												4, 2, 101));

			// The model is built from the group's ids and the project's documents. It is also
			// registered under CONTENTS, so removals show up as edited values.
			self.contentsModel = new SliceListModel(self, self.group.getIds(),
										MainFrame.getProject().getRenderer());
			JList contentsList = new JList(self.contentsModel);
			// Single selection, so RemoveContentsListener acts on exactly one index.
			contentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			contentsTitle.setDisplayedMnemonic('C');
			contentsTitle.setLabelFor(contentsList);
			contentsList.setVisibleRowCount(5);
			// Registering the list together with its model lets the form report the current
			// contents when entries are removed.
			self.bindings.register(contentsList, "CONTENTS", self.contentsModel);
			// FixedWidthScrollPane keeps the list at 250 pixels wide.
			JScrollPane scrollPane = new FixedWidthScrollPane(self, contentsList);

			creationSettingsPanel.add(scrollPane, new com.velvalix.shared.ui2.RelativeConstraint(contentsTitle, 2, 0, 102));
			creationSettingsLayout.setComponentSize(contentsList, new Dimension(contentsList
				.getPreferredSize().height, 300));

			JButton removeButton = new JButton(Messages.getMessages()
																								 .getString("Remove"));
			creationSettingsPanel.add(removeButton, new com.velvalix.shared.ui2.RelativeConstraint(scrollPane,
																																						4, 2, 101));
			removeButton.setMnemonic('R');
			removeButton.addActionListener(new RemoveContentsListener(self,
																																contentsList));
		} else if (self.group.getGroupType() == 2) {
			JLabel searchTitle = new JLabel(Messages.getMessages().getString(
																																						 "Search_String:"));
			creationSettingsPanel.add(searchTitle, new com.velvalix.shared.ui2.RelativeConstraint(typeTitle,
																																												4, 2, 101));

			self.searchArea = new JTextArea(5, 20);
			self.searchArea.setCursor(Cursor.getPredefinedCursor(
								Cursor.TEXT_CURSOR));
			// Wraps a long query within the 20 columns instead of scrolling sideways.
			self.searchArea.setLineWrap(true);
			self.searchArea.setFont(searchTitle.getFont());
			searchTitle.setDisplayedMnemonic('S');
			searchTitle.setLabelFor(self.searchArea);

			JScrollPane scrollPane = new JScrollPane(self.searchArea);
			creationSettingsPanel.add(scrollPane, new com.velvalix.shared.ui2.RelativeConstraint(searchTitle, 2,
																																												0, 102));
			creationSettingsLayout.setStretch(scrollPane, 3);
			String queryString = "";
			// Registers this dialog for code 2048 when the query string is not yet present.
			if (self.group.observeIfMissing(2048,
																							 self))
				queryString = self.group.getQueryString();
			else queryString = Messages.getMessages().getString(
																									"Retrieving_query_string...");
			self.searchArea.setText(self.group.getQueryString());
			self.bindings.register(self.searchArea, "QUERY_STRING");

			self.autoUpdateBox = new JCheckBox(Messages.getMessages()
																								 .getString("Auto_Update"));
			creationSettingsPanel.add(self.autoUpdateBox, new com.velvalix.shared.ui2.RelativeConstraint(
													scrollPane, 6, 0, 101));
			// Starts from isEnabled. groupFromValues writes the box state back with setEnabled.
			self.autoUpdateBox
				.setSelected(self.group.isEnabled());
			self.autoUpdateBox.setMnemonic('A');
			self.bindings.register(self.autoUpdateBox, "AUTO_UPDATE");
		}

		getContentPane().add(creationSettingsPanel, new com.velvalix.shared.ui2.RelativeConstraint(basicInfoPanel,
																																						 6, 0, 101));
		mainLayout.setStretch(creationSettingsPanel, 3);

		// Publication settings panel

		SizeRegistry publicationSettingsLayout = new SizeRegistry();
		publicationSettingsLayout.setMode(0);
		JPanel publicationSettingsPanel = new JPanel(
																				publicationSettingsLayout);
		JLabel publicationSettingsTitle = new JLabel(Messages.
																								 getMessages().getString(
																									"Publication_Settings"));
		oldFont = publicationSettingsTitle.getFont();
		publicationSettingsTitle.setFont(new Font(oldFont.getName(), Font.BOLD,
			oldFont.getSize()));
		publicationSettingsPanel.add(publicationSettingsTitle);

		JSeparator publicationSettingsDivider = new JSeparator();
		publicationSettingsPanel.add(publicationSettingsDivider, new com.velvalix.shared.ui2.RelativeConstraint(
																		publicationSettingsTitle, 3, 7, 102));
		publicationSettingsLayout.setStretch(publicationSettingsDivider, 1);

		// The box has no text of its own. The '(' label, the icon and the ')' label that follow
		// form its caption.
		self.publishedBox = new JCheckBox();
		self.publishedBox.setMnemonic('P');
		publicationSettingsPanel.add(self.publishedBox, new com.velvalix.shared.ui2.RelativeConstraint(
																									 publicationSettingsTitle, 6, 0, 60, 5));
		JLabel startParenLabel = new JLabel("(");
		publicationSettingsPanel.add(startParenLabel,
																 new com.velvalix.shared.ui2.RelativeConstraint(self.publishedBox, 4, 6, 1, -3));

		JLabel pubish_image = new JLabel();
		pubish_image.setIcon(self.publishedIcon);
		publicationSettingsPanel
			.add(pubish_image, new com.velvalix.shared.ui2.RelativeConstraint(startParenLabel, 4, 6, 2, -2));

		JLabel endParenLabel = new JLabel(")"
																			+ Messages.getMessages()
																				.getString("Publish_Group"));
		publicationSettingsPanel.add(endParenLabel, new com.velvalix.shared.ui2.RelativeConstraint(pubish_image,
																																						4, 6, 2, 2));
		endParenLabel.setDisplayedMnemonic('P');

		// For type 4 groups the publish controls are disabled, but the box is still set from the
		// group and registered below.
		if (self.group.getGroupType() == 4) {
			self.publishedBox.setEnabled(false);
			startParenLabel.setEnabled(false);
			pubish_image.setEnabled(false);
			endParenLabel.setEnabled(false);
		}

		self.publishedBox.setSelected(self.group.isPublished());
		self.bindings.register(self.publishedBox, "PUBLISHED");
		getContentPane().add(publicationSettingsPanel, new com.velvalix.shared.ui2.RelativeConstraint(
																		creationSettingsPanel, 6, 0, 101));
		mainLayout.setStretch(publicationSettingsPanel, 1);

		// Create button panel

		self.cancelButton = new JButton(Messages.getMessages().getString(
			"Cancel"));
		self.okButton = new JButton(Messages.getMessages().getString("OK"));
		// The distinct action commands let a single listener tell OK from Cancel.
		self.okButton.setActionCommand("OK");
		self.cancelButton.setActionCommand("CANCEL");
		getContentPane().add(self.cancelButton, new com.velvalix.shared.ui2.RelativeConstraint(
																	 publicationSettingsPanel, 4, 2, 101));
		getContentPane()
			.add(self.okButton, new com.velvalix.shared.ui2.RelativeConstraint(self.cancelButton, 7, 3, 103));
		// OK is given Cancel's preferred size so that both buttons match.
		mainLayout.setComponentSize(self.okButton, self.cancelButton.getPreferredSize());

		setDefaultButton(self.okButton);
		setEscapeButton(self.cancelButton);

		// pack sizes the dialog before it is fixed as non-resizable. setVisible uses that size to
		// center the dialog.
		pack();
		setResizable(false);
		setModal(true);
	}

	/**
	 * Turns a table of registered values into a new DocGroup with the same uid and type. Only the
	 * keys present in the table are copied.
	 */
	private DocGroup groupFromValues(Hashtable values) {
		DocGroup group = null;
		// An empty table returns null.
		if (values.size() > 0) {
			group = new DocGroup(this.group.getUid(), null);
			group.setGroupType(this.group.getGroupType());
			// Check for which to copy.
			if (values.get("GROUP_NAME") != null)
				group.setName((String) values.
											get("GROUP_NAME"));
			if (values.get("QUERY_STRING") != null)
				group.setQueryString((String) values.get("QUERY_STRING"));
			// The value only signals that the box is present or changed. The flag itself is read
			// from autoUpdateBox, and the same holds for PUBLISHED.
			if (values.get("AUTO_UPDATE") != null)
				group.setEnabled(autoUpdateBox.isSelected());
			if (values.get("PUBLISHED") != null) {
				group.setPublished(publishedBox.isSelected());
			}
			if (values.get("CONTENTS") != null) {
				// CONTENTS must be a Vector of Integer. For example, [3, 7] becomes ids {3, 7}
				// with numDocs 2.
				Vector ids = (Vector) values.get("CONTENTS");
				int[] array = new int[ids.size()];
				for (int i = 0; i < array.length; i++) {
					array[i] = ((Integer) ids.elementAt(i)).intValue();
				}
				group.setIds(array);
				group.setNumDocs(array.length);
			}
		}
		return group;
	}
}
