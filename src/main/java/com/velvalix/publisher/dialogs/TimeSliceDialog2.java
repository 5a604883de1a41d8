package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Builds a dialog for the properties settings and one for an automatic timeslice creator
 * 
 */
public final class TimeSliceDialog2 extends com.velvalix.shared.ui2.BaseDialog implements com.velvalix.shared.ui2.RowUpdateListener {
/**
 * Filler border representing a margin.
 */
static {
	new EmptyBorder(5,5,5,5);
}

	/* GUI ELEMENTS */
	JTextField nameField = null;
	JLabel documentCountLabel = null;
	JLabel createdLabel = null;
	JLabel modifiedLabel = null;
	com.velvalix.shared.ui2.DateField startDateField = null;
	com.velvalix.shared.ui2.DateField endDateField = null;
	JCheckBox autoSliceCheckBox = null;
	JRadioButton annualRadioButton = null;
	JRadioButton decadeRadioButton = null;
	JCheckBox publishCheckBox = null;
	JButton okButton = null;
	private JButton cancelButton = null;
	private ImageIcon publishedIcon;
 
	/* DEFAULT VALUES */
	com.velvalix.shared.model.TimeSlice timeSlice = null;

	/* FORMATTERS/UTILITIES */
	private com.velvalix.shared.ui2.SettingsForm binder = null;
	private Frame parentFrame;

public TimeSliceDialog2(Frame timeSliceViewFrame, com.velvalix.shared.model.TimeSlice timeSlice) {
	super(timeSliceViewFrame, Messages.getMessages().getString("TimeSlice_Properties"));
	this.parentFrame = timeSliceViewFrame;
	publishedIcon = new ImageIcon(this.getClass().getResource("/com/velvalix/shared/resources/published_small.gif"),null);
	/* REMEMBER REFERENCE */
	this.timeSlice = timeSlice;
	// 508 is the sum of the field bits 4, 8, 16, 32, 64, 128 and 256, which are exactly the masks
	// update handles. The same mask is passed to addListener at the end.
	this.timeSlice.requestFields(508);
	TimeSliceDialog2 instance = this;
	SizeRegistry topLayout = new SizeRegistry();
	instance.getContentPane().setLayout(topLayout);
	topLayout.setMode(0);
	topLayout.setMargins(7, 7, 7, 7);
		/* CREATE SETTINGS FORM */
		instance.binder = new com.velvalix.shared.ui2.SettingsForm();
		/***** BASIC PANEL *****/
		TimeSliceDialog2 basic = instance;
		// Install layout
		Font f;
		JLabel l;
		JPanel basicPanel = new JPanel();
		SizeRegistry basicLayout = new SizeRegistry();
		basicLayout.setMode(0);
		basicPanel.setLayout(basicLayout);
		// Create Basic Information Frame
		l = new JLabel(Messages.getMessages().getString("Basic_Information"));
		f = l.getFont();
		l.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
		basicPanel.add(l, null);	
		JLabel astartDateLabel = l;
		// Name:
		JLabel nameLabel = new JLabel(Messages.getMessages().getString("Name:"));
		basicPanel.add(nameLabel,new RelativeConstraint(astartDateLabel,6,0,40,5));
		JLabel ad = nameLabel;
		// Variable to modify
		basic.nameField = new com.velvalix.shared.ui2.HandCursorTextField(20);
		nameLabel.setDisplayedMnemonic('N');
		nameLabel.setLabelFor(basic.nameField);
		// The dialog is handed to observeIfMissing as observer while later fields are still null.
		// When a value is not available yet, a placeholder is shown and update replaces it once
		// the matching mask arrives.
		basic.nameField.addActionListener(new SecondClickListener(basic));
		// Connect document to field
		if (basic.timeSlice.observeIfMissing(16, basic)) {
			// Transfer what is now there
			basic.nameField.setText(basic.timeSlice.getLabel());
		} else {
			basic.nameField.setText(Messages.getMessages().getString("Retrieving_name..."));
		}
		// Register
		basic.binder.register(basic.nameField, "TIMESLICE_NAME");	// Track changes
		basicPanel.add(basic.nameField,new RelativeConstraint(ad,3,7,102));	// Fill container space
		basicLayout.setStretch(basic.nameField,1);	// Stretch with container
		// Size,
		l = new JLabel(Messages.getMessages().getString("Size:"));
		basicPanel.add(l,new RelativeConstraint(ad,4,2,101));
		String sizeStr = null;
		// Same pattern with bit 256 for the document count. The placeholder stays until update
		// sees mask 256.
		if (basic.timeSlice.observeIfMissing(256, basic)) {
			MessageFormat myFormat = new MessageFormat(Messages.getMessages().getString("n_Documents"));
			sizeStr = myFormat.format(new Object[]{Integer.valueOf(basic.timeSlice.getNumDocs())});
		} else {
			sizeStr = Messages.getMessages().getString("Retrieving_number_of_docs...");
		}
		basic.documentCountLabel = new JLabel(sizeStr);
		basicPanel.add(basic.documentCountLabel,new RelativeConstraint(l,2,0,102));
		JLabel sizeLabel = l;
		// Created
		l = new JLabel(Messages.getMessages().getString("Created:"));
		basicPanel.add(l,new RelativeConstraint(sizeLabel,4,2,101));
		// One date-time formatter serves both the created and modified labels. It uses the
		// application locale, not the platform default.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM, Application.getLocale());
		String dateString = null;
		if (basic.timeSlice.observeIfMissing(128, basic)) {
			dateString = format.format(basic.timeSlice.getCreateDate());
		} else {
			dateString = Messages.getMessages().getString("Retrieving_creation_date...");
		}
		basic.createdLabel = new JLabel(dateString);
		basicPanel.add(basic.createdLabel,new RelativeConstraint(l,2,0,102));
		JLabel createdLabel = l;
		// Modified
		l = new JLabel(Messages.getMessages().getString("Modified:"));
		basicPanel.add(l,new RelativeConstraint(createdLabel,4,2,101));
		dateString = null;
		if (basic.timeSlice.observeIfMissing(64, basic)) {
			dateString = format.format(basic.timeSlice.getModDate());
		} else {
			dateString = Messages.getMessages().getString("Retrieving_modification_date...");
		}
		basic.modifiedLabel = new JLabel(dateString);
		basicPanel.add(basic.modifiedLabel,new RelativeConstraint(l,2,0,102));
		// Add without constraints and fill the area.
		JPanel basePanel = basicPanel;
		instance.getContentPane().add(basePanel);
		topLayout.setStretch(basePanel, 1);
		/***** CREATION SETTINGS ******/
		TimeSliceDialog2 creation = instance;
		SizeRegistry creationLayout = new SizeRegistry();
		creationLayout.setMode(0);
		JPanel creationPanel = new JPanel(creationLayout);
		l = new JLabel(Messages.getMessages().getString("Creation_Settings"));
		f = l.getFont();
		l.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
		creationPanel.add(l);	
		// Add separator under heading
		JSeparator r = new JSeparator();
		creationPanel.add(r,new RelativeConstraint(l,3,7,102));
		creationLayout.setStretch(r,1);	// Stretch with container
		// Available time range:
		JLabel rangeLabel = new JLabel(Messages.getMessages().getString("Available_time_Range:"));
		creationPanel.add(rangeLabel,new RelativeConstraint(l,6,0,20,5));
		/* CALCULATE THE RANGE */
		dateString = "";
		Visualization p = MainFrame.getProject();
		Calendar cal = Calendar.getInstance();
		cal.setTime(p.getCreatedDate());
		// The instant is kept, and only the zone changes. Re-setting the time makes the calendar
		// fields follow GMT, so the range shows GMT calendar days.
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.setTime(cal.getTime());	// Normalize
		// The formatter now holds a date-only GMT format. The two date fields below get this same
		// formatter, so they show and edit days only.
		format = DateFormat.getDateInstance(DateFormat.MEDIUM, Application.getLocale());
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateString = dateString + format.format(cal.getTime()) + " - ";
		cal.setTime(p.getModifiedDate());
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.setTime(cal.getTime());
		dateString = dateString + format.format(cal.getTime());
		l = new JLabel(dateString);
		creationPanel.add(l,new RelativeConstraint(rangeLabel,2,0,102));
		// Start Date/Time:
		JLabel sdLabel = new JLabel(Application.isDebug() ? Messages.getMessages().getString("Start_Date:_"): Messages.getMessages().getString("Start_Date/Time:_"));
		creationPanel.add(sdLabel,new RelativeConstraint(rangeLabel,4,2,101));
		// The field is registered with a source tied to the end field. The end field gets the
		// mirror arrangement below.
		creation.startDateField = new com.velvalix.shared.ui2.DateField(basic.timeSlice.getStartTime(),format);
		creation.startDateField.addActionListener(new FirstClickListener(creation));
		sdLabel.setDisplayedMnemonic('S');
		sdLabel.setLabelFor(creation.startDateField);
		creationPanel.add(creation.startDateField,new RelativeConstraint(sdLabel,2,0,102));
		basic.binder.register(creation.startDateField,"START_DATE",new EndDateSource(creation));
		// End Date/Time:
		JLabel edLabel = new JLabel(Application.isDebug() ? Messages.getMessages().getString("End_Date:_") : Messages.getMessages().getString("End_Date/Time:_"));
		creationPanel.add(edLabel,new RelativeConstraint(sdLabel,4,2,101));
		creation.endDateField = new com.velvalix.shared.ui2.DateField(basic.timeSlice.getEndTime(),format);
		creation.endDateField.addActionListener(new NavigationModeClickListener(creation));
		edLabel.setDisplayedMnemonic('E');
		edLabel.setLabelFor(creation.endDateField);
		creationPanel.add(creation.endDateField,new RelativeConstraint(edLabel,2,0,102));
		basic.binder.register(creation.endDateField,"END_DATE",new StartDateSource(creation));
		// GROUP
		SizeGroup group = creationLayout.createGroup();
		group.addComponent(sdLabel,2);
		group.addComponent(creation.startDateField,2);
		group.addComponent(edLabel,2);
		group.addComponent(creation.endDateField,2);
		// Add container to dialog
		JPanel creationContainer = creationPanel;
		instance.getContentPane().add(creationContainer, new RelativeConstraint(basePanel,6,0,101));
		topLayout.setStretch(creationContainer, 3);
		/* AUTOMATIC SLICING */
		TimeSliceDialog2 auto = instance;
		SizeRegistry autoLayout = new SizeRegistry();
		autoLayout.setMode(0);
		JPanel autoPanel = new JPanel(autoLayout);
		l = new JLabel(Messages.getMessages().getString("Automatic_Slicing"));
		f = l.getFont();
		l.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
		autoPanel.add(l);
		JSeparator separator = new JSeparator();
		autoPanel.add(separator, new RelativeConstraint(l, 3, 7, 102));
		autoLayout.setStretch(separator, 1);
		// Automatic slicing
		auto.autoSliceCheckBox = new JCheckBox(Messages.getMessages().getString("Create_a_set_of_timeslices_with_the_following_interval:"));
		auto.autoSliceCheckBox.setMnemonic('S');
		autoPanel.add(auto.autoSliceCheckBox, new RelativeConstraint(l, 6, 0, 60, 5));
		auto.autoSliceCheckBox.addActionListener(new SyncEnabledListener(auto));	// Keep the radio button groups in synch with the check box
		// Intervals
		auto.decadeRadioButton = new JRadioButton(Messages.getMessages().getString("Decade"),true);
		// Decade starts selected, but both radio buttons start disabled. Only the checkbox
		// listener changes their enabled state.
		auto.decadeRadioButton.setEnabled(false);
		auto.decadeRadioButton.setMnemonic('D');
		autoPanel.add(auto.decadeRadioButton, new RelativeConstraint(auto.autoSliceCheckBox,6,0,40,5));
		auto.annualRadioButton = new JRadioButton(Messages.getMessages().getString("Annual"),false);
		auto.annualRadioButton.setEnabled(false);
		auto.annualRadioButton.setMnemonic('A');
		autoPanel.add(auto.annualRadioButton, new RelativeConstraint(auto.decadeRadioButton,2,0,102));
		ButtonGroup bg = new ButtonGroup();
		bg.add(auto.decadeRadioButton);
		bg.add(auto.annualRadioButton);
		// Add container to dialog
		JComponent autoContainer = autoPanel;
		instance.getContentPane().add(autoContainer,new RelativeConstraint(creationContainer,6,0,101));
		topLayout.setStretch(autoContainer, 1);
		// Automatic slicing is only shown for the timeslice with uid -1
		if (instance.timeSlice.getUid() != -1) {
			autoContainer.setVisible(false);
		}
		/* PUBLISHING SETTINGS */
		TimeSliceDialog2 publishSettings = instance;
		SizeRegistry publishLayout = new SizeRegistry();
		publishLayout.setMode(0);
		JPanel publishPanel = new JPanel(publishLayout);
		l = new JLabel(Messages.getMessages().getString("Publication_Settings"));
		f = l.getFont();
		l.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
		publishPanel.add(l);	
		// Add separator under heading
		separator = new JSeparator();
		publishPanel.add(separator, new RelativeConstraint(l, 3, 7, 102));
		publishLayout.setStretch(separator, 1);
		// Publish
		publishSettings.publishCheckBox = new JCheckBox();
		publishSettings.publishCheckBox.setMnemonic('P');
		publishPanel.add(publishSettings.publishCheckBox, new RelativeConstraint(l, 6, 0, 60, 5));
		JLabel leftParen = new JLabel("(");
		publishPanel.add(leftParen, new RelativeConstraint(publishSettings.publishCheckBox, 4, 6, 1, -3));
		l = new JLabel();
		l.setIcon(publishSettings.publishedIcon);
		publishPanel.add(l, new RelativeConstraint(leftParen, 4, 6, 2, -2));
		JLabel rightParen = new JLabel(")" + Messages.getMessages().getString("Publish_Timeslice"));
		publishPanel.add(rightParen, new RelativeConstraint(l, 4, 6, 2, 2));
		rightParen.setDisplayedMnemonic('P');
		// The checkbox starts from the stored published state. The binder therefore sees it as a
		// change only if the user flips it.
		publishSettings.publishCheckBox.setSelected(timeSlice.isPublished());
		publishSettings.binder.register(publishSettings.publishCheckBox, "PUBLISHED");
		JPanel publishContainer = publishPanel;
		instance.getContentPane().add(publishContainer,new RelativeConstraint(autoContainer,6,0,101));
		// Fill parent
		topLayout.setStretch(publishContainer, 1);
		// OK Button
		instance.cancelButton = new JButton(Messages.getMessages().getString("Cancel"));
		instance.okButton = new JButton(Messages.getMessages().getString("OK"));
		// Actions
		instance.okButton.setActionCommand("OK");
		instance.cancelButton.setActionCommand("CANCEL");
		instance.getContentPane().add(instance.cancelButton, new RelativeConstraint(publishContainer,4,2,101));
		// OK is placed relative to Cancel and then given Cancel's preferred size, so both buttons
		// are the same size.
		instance.getContentPane().add(instance.okButton, new RelativeConstraint(instance.cancelButton,7,3,103));
		// Make a button size with the rules
		topLayout.setComponentSize(instance.okButton,instance.cancelButton.getPreferredSize());
		instance.setDefaultButton(instance.okButton);
		instance.setEscapeButton(instance.cancelButton);
		// Packing here fixes the size that setVisible uses to centre the dialog over the parent
		// frame.
		instance.pack();
	// Track changes to document
	instance.timeSlice.addObserver(this, 508);
	// Lock settings
	setResizable(false);
	// Being modal, setVisible(true) does not return until the dialog is closed.
	setModal(true);
}

/**
 * Adds a listener to the OK button.
 * @param listener The listener.
 */
public final void addOkListener(ActionListener listener) {
	okButton.addActionListener(listener);
}

/**
 * Adds a listener to the Cancel button.
 * @param listener The listener.
 */
public final void addCancelListener(ActionListener listener) {
	cancelButton.addActionListener(listener);
}

/**
 * Returns a timeslice holding the changed values.
 * @return The timeslice, or null if nothing changed.
 */
public final com.velvalix.shared.model.TimeSlice inheritKeyBindings() {
	// Retrieve timeslice describing changes
	return buildTimeSlice(binder.getChangedValues());
}	

/**
 * Returns a timeslice describing the range to go to
 * @return A time slice, or null if an automatic sliced was selected
 */
public final com.velvalix.shared.model.TimeSlice getTimeSliceForRange() {
	/* CHECK FOR AUTOMATIC SLICING */
	if (autoSliceCheckBox.isSelected()) {
		return null;
	}
	/* GET ALL VALUES */
	Hashtable values = binder.getAllValues();
	// All values are used, not only the changed ones. The result is null when the binder holds no
	// values at all.
	com.velvalix.shared.model.TimeSlice created = buildTimeSlice(values);
	// Adjust the dates to whole days
	if ((created != null) && (created.hasData(4) || created.hasData(8))) {
		// Bits 4 and 8 are the start and end dates. If either is present, both are re-read from
		// the fields and widened to whole GMT days, 00:00:00 to 23:59:59.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Copy span
		cal.setTime((Date)startDateField.getValue());
		// Bring down to midnight
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		created.setStartTime(cal.getTime());
		// Adjust and get
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.setTime((Date)endDateField.getValue());
		// Bring up to last moment of the day
		cal.set(Calendar.HOUR_OF_DAY,23);
		cal.set(Calendar.MINUTE,59);
		cal.set(Calendar.SECOND,59);
		created.setEndTime(cal.getTime());
	}
	return created;
}

/**
 * Returns the timeslices for the selected interval
 * @return A blank vector if no dates are set, or the timeslices.
 */
public final Vector getAutomaticSlices() {
	/* RETURN VALUE */
	Vector slices = new Vector();
	Hashtable values = binder.getAllValues();
	// Get the timeslice
	com.velvalix.shared.model.TimeSlice created = buildTimeSlice(values);
	// Without a start or end date, the returned vector is empty.
	if ((created == null) || !(created.hasData(4) || created.hasData(8))) {
		return slices;
	}
	// Get interval
	Calendar cal = Calendar.getInstance();
	cal.setTimeZone(TimeZone.getTimeZone("GMT"));
	// Copy span
	cal.setTime((Date)startDateField.getValue());
	// Bring down to midnight
	cal.set(Calendar.HOUR_OF_DAY,0);
	cal.set(Calendar.MINUTE,0);
	cal.set(Calendar.SECOND,0);
	// A fresh slice is built so the one used for the check above is never added.
	created = buildTimeSlice(values);
	created.setStartTime(cal.getTime());
	// Move to the start of the next interval
	int year = cal.get(Calendar.YEAR);
	int divisor = (decadeRadioButton.isSelected()?10:1);
	// This rounds up to the next interval boundary. For a decade starting in 1987, (1987+10)/10*10
	// = 1990. For annual, 1987 becomes 1988. Month and day go to January 1, and the time is
	// already midnight.
	cal.set(Calendar.YEAR,((year+divisor)/divisor)*divisor);
	cal.set(Calendar.MONTH,0);
	cal.set(Calendar.DAY_OF_MONTH,1);
	// One second before the start of the next interval
	Calendar innerCal = Calendar.getInstance();
	innerCal.setTimeZone(TimeZone.getTimeZone("GMT"));
	innerCal.setTime(cal.getTime());
	// innerCal trails cal by one second, so each full slice ends at 23:59:59 on December 31.
	innerCal.add(Calendar.SECOND,-1);
	/* ADD EACH SLICE AND DO THE AGGREGATE */
	for (;innerCal.getTime().getTime() < ((Date)endDateField.getValue()).getTime();) {
		// Bank the last one
		created.setEndTime(innerCal.getTime());
		// Save
		created.setLabel(created.getLabel() + " - " + (cal.get(Calendar.YEAR)-divisor) + (divisor == 10?"s":""));
		// The year in the label is the start of the interval just closed. For cal in 1990 with
		// divisor 10, the label ends in "1980s".
		slices.addElement(created);
		// Increment
		created = buildTimeSlice(values);
		// The next slice starts exactly at the boundary, one second after the previous end. This
		// leaves no gap and no overlap.
		created.setStartTime(cal.getTime());
		
		cal.add(Calendar.YEAR, divisor);
		// Both calendars advance together, keeping the one-second offset.
		innerCal.add(Calendar.YEAR, divisor);
	}
	/* HANDLE LAST DATE AS END */
	Calendar endCal = Calendar.getInstance();
	// The last slice always ends at the end date's 23:59:59 GMT. With a start of 1987-03-05 and an
	// end of 2003-06-01, decade mode gives 1980s, 1990s and 2000s, the last running from
	// 2000-01-01 to 2003-06-01. If the end falls before the first boundary, only this one slice is
	// returned.
	endCal.setTimeZone(TimeZone.getTimeZone("GMT"));
	// Adjust and get
	endCal.setTime((Date)endDateField.getValue());
	// Bring up to last moment of the day
	endCal.set(Calendar.HOUR_OF_DAY,23);
	endCal.set(Calendar.MINUTE,59);
	endCal.set(Calendar.SECOND,59);
	created.setEndTime(endCal.getTime());
	// Save
	created.setLabel(created.getLabel() + " - " + (cal.get(Calendar.YEAR)-divisor) + (divisor == 10?"s":""));
	slices.addElement(created);
	// Return
	return slices;
}

@Override
public final void setVisible(boolean s) {
	/* SET NEW POSITION */
	if (s) {
		// The dialog is centred over the parent frame. If the dialog is larger than the frame, the
		// offsets go negative and it extends past the frame's edges.
		Rectangle rect = parentFrame.getBounds();
		/* CALCULATE POPUP POSITION */
		setLocation(rect.x + (int)((rect.getWidth() - getSize().width) / 2.0), rect.y + (int)((rect.getHeight() - getSize().height) / 2.0));
	}
	super.setVisible(s);
}

// Refreshes the component of a changed field, if the component exists
public final void update(int mask, Object source) {
	// Each mask is matched exactly, so a combined mask such as 12 updates nothing. The null checks
	// cover calls that arrive while the constructor is still creating fields.
	if (source instanceof com.velvalix.shared.model.TimeSlice) {
		// Component changes are queued with invokeLater rather than made on the calling thread.
		if ((mask == 16) && (nameField != null)) {
			SwingUtilities.invokeLater(new NameTextUpdater(this));
		} else if ((mask == 256) && (documentCountLabel != null)) {
			SwingUtilities.invokeLater(new DocCountUpdater(this));
		} else if ((mask == 128) && (createdLabel != null)) {
			SwingUtilities.invokeLater(new CreatedDateUpdater(this));
		} else if ((mask == 64) && (modifiedLabel != null)) {
			SwingUtilities.invokeLater(new ModifiedDateUpdater(this));
		} else if ((mask == 4) && (startDateField != null)) {
			SwingUtilities.invokeLater(new CreatedDateFieldUpdater(this));
		} else if ((mask == 8) && (endDateField != null)) {
			SwingUtilities.invokeLater(new ModifiedDateFieldUpdater(this));
		} else if ((mask == 32) && (publishCheckBox != null)) {
			// Do this on the queue
			SwingUtilities.invokeLater(new PublishedStateUpdater(this));
		}
	}
}

/**
 * Builds a timeslice from the validated inputs.
 */
private com.velvalix.shared.model.TimeSlice buildTimeSlice(Hashtable changes) {
	/* PRESET */
	com.velvalix.shared.model.TimeSlice changed = null;
	/* BUILD "CHANGE TIMESLICE" */
	if (changes.size() > 0) {
		// A non-empty map gives a slice with the same uid carrying only the listed fields. An
		// empty map gives null.
		changed = new com.velvalix.shared.model.TimeSlice(timeSlice.getUid(),null);
		// Transfer value
		if (changes.get("TIMESLICE_NAME") != null) {
			changed.setLabel((String)changes.get("TIMESLICE_NAME"));
		}
		// Transfer value
		if (changes.get("PUBLISHED") != null) {
			// The published value is taken from the checkbox, not from the map entry.
			changed.setPublished(publishCheckBox.isSelected());
		}
		// Both dates are read from their fields, not from the map. The start is truncated to
		// 00:00:00 GMT.
		if (changes.get("START_DATE") != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Copy span
			cal.setTime((Date)startDateField.getValue());
			// Bring down to midnight
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			changed.setStartTime(cal.getTime());
		}
		// The end is raised to 23:59:59 GMT so the slice includes the whole last day.
		if (changes.get("END_DATE") != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Copy span
			cal.setTime((Date)endDateField.getValue());
			// Bring up to last moment of the day
			cal.set(Calendar.HOUR_OF_DAY,23);
			cal.set(Calendar.MINUTE,59);
			cal.set(Calendar.SECOND,59);
			changed.setEndTime(cal.getTime());
		}
	}
	/* RETURN */
	return changed;
}
}
