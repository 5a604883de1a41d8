/*
 * Builds a titled settings form on a GridBagLayout, adding rows from top to bottom in call order,
 * optionally inside a titled group panel opened by beginGroup and closed by endGroup. Each
 * component that carries a value is kept in components with client properties: NAME (the
 * preference key), VALUE (the last known string) and, for combo boxes, VALUES (the stored strings
 * by index) or, for other kinds, ACCESSOR (a Labeled). getValues compares current widget state
 * with VALUE and returns only changes, while setValues and refreshComponents push strings back
 * into the widgets. All values are strings, with "NULL" for empty and "TRUE"/"FALSE" for check
 * boxes.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import com.velvalix.shared.Messages;
import com.velvalix.shared.settings.Preferences;

/**
 * This class offers fluid layout options facilities that are built on top of an underlying GridBagLayout manager.
 * Components and groups are added to the form panel in the order they are called (other than the constraints)
 *
 * Keeps track of a "binding". Should be the Prefs Instance that this FormPanel is based on.
 */
public final class FormPanel extends JPanel {

	/**
	 * Shared by every font chooser as both the displayed size items and their stored VALUES.
	 */
	private static String[] sizes = {"Small", "Medium", "Large"};

	/**
	 * Next free row of the top-level grid; the constructor's title label takes row 0, so the first
	 * added row is 1.
	 */
	private int rowIndex = 0;
	/**
	 * Every component read by getValues and written by setValues and refreshComponents, in the
	 * order it was added.
	 */
	private Vector components = new Vector(); //components whose values are tracked
	private GridBagLayout layout = new GridBagLayout();
	private String title;
	/**
	 * Non-null while a group is open; rows then go into this panel and are numbered by groupRow
	 * instead of rowIndex.
	 */
	private JPanel groupPanel = null;
	private GridBagLayout groupLayout = null;
	private int groupRow = 0;
	/**
	 * Read only when a component is created, so changing it affects later additions, not widgets
	 * already on the form.
	 */
	private boolean enabled = true;
	/**
	 * Only stored and returned for callers; no method here reads it.
	 */
	private Preferences binding = null;

	/**
	 * Places the title in bold, two points larger than the default label font, across the full
	 * width of row 0.
	 */
	public FormPanel( String title) {
		this.title = title;
		setLayout( layout);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = rowIndex++;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets( 2, 7,10, 0);

		JLabel label = new JLabel( this.title);
		Font font = label.getFont();
		label.setFont( new Font( font.getName(), Font.BOLD, font.getSize() + 2));
		add( label);
		layout.setConstraints( label, constraints);
	}

	public final String getTitle() {
		return title;
	}

	@Override
	public final void setEnabled( boolean we) {
		// Overrides JPanel's setEnabled to only record the flag, which later add calls apply to
		// their new widgets.
		this.enabled = we;
	}

	public final void setBinding( Preferences binding) {
		this.binding = binding;
	}

	public final Preferences getBinding() {
		return this.binding;
	}

	/**
	 * Example: a check box added with selected=false has VALUE "FALSE", and once ticked the result
	 * maps its NAME to "TRUE". Unchanged components are left out, so an empty table means no
	 * edits. VALUE is not updated here, so repeated calls report the same changes until setValues
	 * records them.
	 */
	public final Hashtable getValues() {
		Hashtable oldAndNew = new Hashtable();
		for( int i = 0; i < components.size(); i++) {
			JComponent component = (JComponent) components.elementAt( i);
			Object value = component.getClientProperty( "VALUE"); //Get the previous value
			String name = (String) component.getClientProperty( "NAME"); //Get the preference name
			Object newValue = null;
			if( component instanceof JComboBox) {
				JComboBox combo = (JComboBox) component; //Get updated value

				int currentIndex = combo.getSelectedIndex();
				// No list entry is chosen, as with text typed into an editable combo, so the
				// editor's item is used, or "NULL" when it holds nothing.
				if( currentIndex == -1) {
					if( combo.getEditor().getItem() == null) {
						newValue = "NULL"; //Set NULL on empty dropdown
					} else {
						newValue = combo.getEditor().getItem();
					}
				} else {
					String[] values = (String[]) combo.getClientProperty( "VALUES");
					// The index maps into VALUES, so the stored string is returned rather than the
					// displayed name.
					newValue = values[currentIndex];
				}
			} else if( component instanceof JTextField) {
				JTextField field = (JTextField) component;
				newValue = field.getText();
				// An empty field is reported as "NULL", the same form in which its VALUE was
				// stored when it was added.
				if( newValue.equals( "")) {
					newValue = "NULL";
				}
			} else if( component instanceof JCheckBox) {
				JCheckBox check = (JCheckBox) component;
				newValue = check.isSelected() ? "TRUE" : "FALSE";
			} else if( component instanceof GradientSnapSlider) {
				GradientSnapSlider slider = (GradientSnapSlider) component;
				newValue = new Integer( slider.getSnappedValue()).toString();
			} else {
				// Any other component kind must have been added through addComponent with a
				// Labeled accessor, which supplies its current value.
				Labeled accessor = (Labeled) component.getClientProperty( "ACCESSOR"); //Get updated value
				Asserts.assertWithMessage( accessor != null, "Component wasn't added with a accessor");
				newValue = accessor.getLabel();
			}

			Asserts.assertWithMessage( newValue != null, "Error in code. ");
			// Only entries whose string differs from VALUE go into the result, keyed by NAME.
			if( !value.equals( newValue)) {
				oldAndNew.put( name, newValue);
			}
		}
		return oldAndNew;
	}

	/**
	 * Resets each widget to its stored VALUE, discarding edits that setValues has not recorded.
	 */
	public final void refreshComponents() {
		for( int i = 0; i < components.size(); i++) {
			JComponent component = (JComponent) components.elementAt( i);
			String value = (String) component.getClientProperty( "VALUE"); //Get the previous value
	
			if( component instanceof JComboBox) {
				JComboBox combo = (JComboBox) component;
				String[] values = (String[]) combo.getClientProperty( "VALUES");
				// A VALUE that is not among VALUES gives index -1, which clears the combo's
				// selection.
				int index = Arrays.asList( values).indexOf( value);
				combo.setSelectedIndex( index);
			} else if( component instanceof JTextField) {
				JTextField field = (JTextField) component;
				field.setText( value.equals( "NULL") ? "" : value);
			} else if( component instanceof JCheckBox) {
				JCheckBox check = (JCheckBox) component;
				check.setSelected( value.equalsIgnoreCase( "TRUE"));
			} else if( component instanceof GradientSnapSlider) {
				GradientSnapSlider slider = (GradientSnapSlider) component;
				// VALUE holds a decimal string, which new Integer parses, throwing
				// NumberFormatException for any other text.
				slider.setSnappedValue( new Integer( value).intValue());
			} else {
				Labeled accessor = (Labeled) component.getClientProperty( "ACCESSOR");
				Asserts.assertWithMessage( accessor != null, "Component wasn't added with a accessor");
				// The stored string is passed on unchanged, including "NULL".
				accessor.setLabel( value);
			}
		}
	}

	/**
	 * @param oldAndNew a hashtable containing the old values to put back in the ui. the passed in hashtable is keyed by string and contains string values as well.
	 */
	public final void setValues( Hashtable oldAndNew) {
		// Only components whose NAME is a key in the table are touched, and each restored string
		// becomes the new VALUE, so a later getValues compares against it. Example: "Large" for a
		// font chooser's size combo selects index 2 of sizes.
		for( int i = 0; i < components.size(); i++) {
			JComponent component = (JComponent) components.elementAt( i);
			String name = (String) component.getClientProperty( "NAME"); //Get the preference name
			if( !oldAndNew.containsKey( name)) { //Skip components that have no value to restore
				continue;
			}
			String oldValue = (String) oldAndNew.get( name); //Get the value to restore

			if( component instanceof JComboBox) {
				JComboBox combo = (JComboBox) component;
				String[] values = (String[]) combo.getClientProperty( "VALUES");
				int index = Arrays.asList( values).indexOf( oldValue);
				combo.setSelectedIndex( index);
			} else if( component instanceof JTextField) {
				JTextField field = (JTextField) component;
				if( !oldValue.equals( "NULL")) {
					field.setText( oldValue);
				} else {
					field.setText( "");
				}
			} else if( component instanceof JCheckBox) {
				JCheckBox check = (JCheckBox) component;
				check.setSelected( oldValue.equalsIgnoreCase( "TRUE"));
			} else if( component instanceof GradientSnapSlider) {
				GradientSnapSlider slider = (GradientSnapSlider) component;
				slider.setSnappedValue( new Integer( oldValue).intValue());
			} else {
				Labeled accessor = (Labeled) component.getClientProperty( "ACCESSOR");
				Asserts.assertWithMessage( accessor != null, "Component wasn't added with a accessor");
				if( !oldValue.equals( "NULL")) {
					accessor.setLabel( oldValue);
				} else {
					// "NULL" becomes a null label, mirroring addComponent, which stores "NULL"
					// when the accessor's label is null.
					accessor.setLabel( null);
				}
			}
			component.putClientProperty( "VALUE", oldValue);
		}
	}

	public final void beginGroup( String title) {
		// Groups cannot nest; a second beginGroup before endGroup fails this check.
		Asserts.assertWithMessage( groupPanel == null, "Error, attempt to add a group when one is already open");

		groupLayout = new GridBagLayout();
		JPanel panel = new javax.swing.JPanel( groupLayout);
		TitledBorder border = new TitledBorder( title);
		panel.setBorder( border);

		// Added before groupPanel is assigned, so the group panel takes a row of the top-level
		// form instead of being placed inside itself.
		this.addComponent( panel);
		groupPanel = panel;
	}

	/**
	 * Later rows go to the top-level form again, and the next group starts at row 0.
	 */
	public final void endGroup() {
		groupPanel = null;
		groupLayout = null;
		groupRow = 0;
	}

	public final JSlider addSlider( String title, int minimum, int maximum, String minLabel, String maxLabel, int defaultValue, String name) {
		int defaultSliderValue = 10;
		// Delegates with no text field, no gradient colours and no snap points.
		return addSlider( title, minimum, maximum, minLabel, maxLabel, defaultValue, name, false, null, null, null);
	}

	/**
	 * The title label, the optional text field and the slider share a nested panel that takes one
	 * form row. When snap is given the slider is built from those points and minimum and maximum
	 * are not passed. With showField, a five-column field is shown and wired to the slider through
	 * focus, document and change listeners.
	 */
	public final JSlider addSlider( String title, int minimum, int maximum, String minLabel, String maxLabel, int defaultValue, String name, boolean showField, Color startColor, Color endColor, int snap[]) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;

		GradientSnapSlider slider = snap == null ? new GradientSnapSlider( this, minimum, maximum, defaultValue) : new GradientSnapSlider( this, snap, defaultValue);
		slider.startColor = startColor;
		slider.endColor = endColor;
		slider.setEnabled( this.enabled);

		HandCursorTextField display = showField ? new HandCursorTextField( new Integer( defaultValue).toString(), 5) : null;
		if( showField) {
			display.setEnabled( this.enabled);
			display.setHorizontalAlignment( JTextField.RIGHT);
			display.addFocusListener( new SliderFieldFocusListener( this, display, slider));
			display.getDocument().addDocumentListener( new TextFieldSyncListener( this, display, slider));
			javax.swing.event.ChangeListener listener = new SliderToTextListener( this, display, slider);
			slider.addChangeListener( listener);
		}

		Hashtable tableNums = new Hashtable();
		// The end labels sit one step inside the range; for a slider from 0 to 100 they are placed
		// at 1 and 99.
		tableNums.put( new Integer( slider.getMinimum() + 1), new JLabel( minLabel));
		tableNums.put( new Integer( slider.getMaximum() - 1), new JLabel( maxLabel));
		slider.setLabelTable( tableNums);
		slider.setPaintLabels( true);

		GridBagLayout sliderLayout = new GridBagLayout();
		JPanel panel = new JPanel( sliderLayout);
		this.addComponent( panel);

		JLabel label = new JLabel( title);
		label.setEnabled( this.enabled);
		panel.add( label);
		sliderLayout.setConstraints( label, constraints);

		if( showField) {
			constraints.gridx = 1;
			constraints.weightx = 1;
			panel.add( display);
			sliderLayout.setConstraints( display, constraints);
		}

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 10; //Weight it so the textfield doesnt take up too much space.
		constraints.weighty = 1;
		// Column 2 when the text field occupies column 1, otherwise column 1 right after the
		// label.
		constraints.gridx = showField ? 2 : 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.ipady = 10;
		panel.add( slider);
		sliderLayout.setConstraints( slider, constraints);

		components.addElement( slider);
		slider.putClientProperty( "NAME", name);
		// VALUE records getValue as a decimal string, which getValues later compares with the
		// snapped value turned into a string.
		slider.putClientProperty( "VALUE", new Integer( slider.getValue()).toString());

		return slider;
	}

	/**
	 * Puts a label, a five-column field and fieldName as a trailing label in one row. The trailing
	 * label's weight of 30 takes most of the spare width, so the field stays narrow.
	 */
	public final HandCursorTextField addLabeledField( String labelText, String fieldName, String defaultText, String name) {
		JLabel label = new JLabel( labelText);
		JLabel unit = new JLabel( fieldName);
		HandCursorTextField text = new HandCursorTextField( defaultText, 5);

		label.setEnabled( this.enabled);
		unit.setEnabled( this.enabled);
		text.setEnabled( this.enabled);

		GridBagLayout paneLayout = new GridBagLayout();
		JPanel pane = new javax.swing.JPanel( paneLayout);
		this.addComponent( pane);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		pane.add( label);
		paneLayout.setConstraints( label, constraints);

		constraints.gridx      = 1;
		constraints.weightx = 1;
		pane.add( text);
		paneLayout.setConstraints( text, constraints);

		constraints.gridx = 2;
		constraints.weightx = 30;
		pane.add( unit);
		paneLayout.setConstraints( unit, constraints);

		this.components.add( text);
		text.putClientProperty( "NAME", name);
		// An empty default is stored as "NULL", the form getValues reports for an empty field.
		text.putClientProperty( "VALUE", text.getText().equals( "") ? "NULL" : text.getText());

		return text;
	}

	/**
	 * Adds a font combo and a size combo in one row, each tracked under its own NAME with its own
	 * VALUE and VALUES.
	 */
	public final void addFontChooser( String currentFont, String currentFontName, String currentSize, String currentSizeName) {
		String fonts[] = Toolkit.getDefaultToolkit().getFontList(); //get the fonts

		ComboBox fontDD = new ComboBox();
		fontDD.setEnabled( this.enabled);

		for( int i = 0; i < fonts.length; i++) {
			fontDD.addItem( fonts[i]);
		}
		fontDD.setSelectedItem( currentFont);

		ComboBox fontSize = new ComboBox();
		fontSize.setEnabled( this.enabled);
		for( int i = 0; i < sizes.length; i++) {
			fontSize.addItem( sizes[i]);
		}
		fontSize.setSelectedItem( currentSize);

		// This local layout hides the field of the same name and lays out only the nested panel.
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel( layout);
		this.addComponent( panel);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		JLabel label = new javax.swing.JLabel( Messages.getMessages().getString( "Font:"));
		label.setEnabled( this.enabled);
		panel.add( label);
		layout.setConstraints( label, constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.weightx = 10;
		panel.add( fontDD);
		layout.setConstraints( fontDD, constraints);

		label = new javax.swing.JLabel( Messages.getMessages().getString( "Size:"));
		label.setEnabled( this.enabled);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 2;
		constraints.weightx = 1;
		// The 15-pixel left inset separates the size label from the font combo.
		constraints.insets = new Insets( 0, 15, 0, 0);
		panel.add( label);
		layout.setConstraints( label, constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 3;
		constraints.weightx = 3;
		constraints.insets = new Insets( 0, 0, 0, 0);
		panel.add( fontSize);
		layout.setConstraints( fontSize, constraints);

		this.components.addElement( fontDD);
		this.components.addElement( fontSize);
		fontDD.putClientProperty( "NAME", currentFontName);
		fontDD.putClientProperty( "VALUE", currentFont);
		// VALUES is the same array as the displayed items, so the selected index maps straight to
		// the font name.
		fontDD.putClientProperty( "VALUES", fonts);
		fontSize.putClientProperty( "NAME", currentSizeName);
		fontSize.putClientProperty( "VALUE", currentSize);
		fontSize.putClientProperty( "VALUES", sizes);
	}

	/**
	 * Takes one full-width row through addToLayout; VALUE uses the same "TRUE"/"FALSE" form that
	 * getValues produces.
	 */
	public final javax.swing.JCheckBox addCheckBox( String title, boolean selected, String name) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets( 4, 7, 0, 7);
		constraints.anchor = GridBagConstraints.CENTER;

		JCheckBox check = new JCheckBox( title, selected);
		check.setEnabled( this.enabled);

		check.putClientProperty( "NAME", name);
		check.putClientProperty( "VALUE", selected ? "TRUE" : "FALSE");

		this.components.addElement( check);
		this.addToLayout( check, constraints);
		return check;
	}

	/**
	 * names are shown and values are stored, matched by index, so values needs at least as many
	 * entries as names. Example: names {"Small","Big"}, values {"s","b"} and default "b" select
	 * index 1 and store VALUE "b". The last parameter becomes NAME.
	 */
	public final ComboBox addComboBox( String title, String[] names, String values[], String defaultValue, boolean editable, String label) {
		//Determine the items to display and an internal representation for each structural entry.
		//The items to display are generally in a language the user understands and
		//values[] are in the programmers language
		ComboBox combo = new ComboBox();
		combo.setEditable( editable);

		int index = -1;
		for( int i = 0; i < names.length; i++) {
			combo.addItem( names[ i]);
			if( values[ i].equals( defaultValue)) {
				index = i;
			}
		}
		if( index != -1) {
			combo.setSelectedIndex( index);
		}

		combo.putClientProperty( "VALUES", values);
		combo.putClientProperty( "NAME", label);
		// The stored string at the selected index, or "NULL" when nothing is selected.
		combo.putClientProperty( "VALUE", combo.getSelectedIndex() == -1 ? "NULL" : values[ combo.getSelectedIndex()]);
		this.components.addElement( combo);
		this.addLabeledComponent( title, combo, null);
		return combo;
	}

	/**
	 * The field's text becomes VALUE, or "NULL" when empty, and the last parameter becomes NAME.
	 */
	public final HandCursorTextField addTextField( String title, String defaultValue, String label) {
		HandCursorTextField text = new HandCursorTextField( defaultValue);
		text.putClientProperty( "NAME", label);
		text.putClientProperty( "VALUE", text.getText().equals( "") ? "NULL" : text.getText());

		this.components.addElement( text);
		this.addLabeledComponent( title, text, null);
		return text;
	}

	public final void addComponent( JComponent component, Labeled accessor, String name) {
		// The public overloads route to the private addComponent, passing null for whichever of
		// title and constraints is not given.
		this.addComponent( null, component, accessor, name);
	}

	public final void addComponent( JComponent component, GridBagConstraints constraints, Labeled accessor, String name) {
		this.addComponent( null, component, constraints, accessor, name);
	}

	public final void addComponent( String title, JComponent component, Labeled accessor, String name) {
		this.addComponent( title, component, null, accessor, name);
	}

	/**
	 * accessor must not be null, since its label is read at once to set VALUE. A title gives a
	 * labeled row and constraints2 an explicit placement; with neither the component gets the
	 * default full-width row.
	 */
	private void addComponent( String title, JComponent component, GridBagConstraints constraints2, Labeled accessor, String name) {
		component.setEnabled( this.enabled);
		component.putClientProperty( "NAME", name);
		component.putClientProperty( "VALUE", accessor.getLabel() == null ? "NULL" : accessor.getLabel());
		component.putClientProperty( "ACCESSOR", accessor);
		this.components.addElement( component);

		if( title != null) {
			if( constraints2 != null) {
				this.addLabeledComponent( title, component, constraints2, null);
			} else {
				this.addLabeledComponent( title, component, null);
			}
		} else {
			if( constraints2 != null) {
				addToLayout( component, constraints2);
			} else {
				this.addComponent( component);
			}
		}
	}

	private void addToLayout( Component component, GridBagConstraints constraints) {
		component.setEnabled( this.enabled);
		// Any gridy set by the caller is overwritten with the current row of whichever container
		// is in use.
		constraints.gridy = this.groupPanel == null ? this.rowIndex : this.groupRow; //handle groups

		if( this.groupPanel == null) {
			this.add( component, constraints);
			// The row counter advances only for the container that received the component, so the
			// top-level and group rows count separately.
			rowIndex++;
		} else {
			this.groupPanel.add( component, constraints);
			groupRow++;
		}
	}

	/**
	 * Adds a default full-width row without tracking the component in components, which is how
	 * nested panels are placed.
	 */
	public final void addComponent( java.awt.Component component) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = this.groupPanel == null ? this.rowIndex : this.groupRow; //handle groups
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.insets = new Insets( 4, 7, 2, 7);
		constraints.anchor = GridBagConstraints.NORTH;
		this.addToLayout( component, constraints);
	}

	/**
	 * Places the label in column 0 with its right edge against the component and does not stretch
	 * it, then delegates.
	 */
	private void addLabeledComponent( String title, JComponent component, Character mnemonic) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = this.groupPanel == null ? this.rowIndex : this.groupRow; //handle groups
		constraints.insets = new Insets( 4, 7, 0, 0);
		constraints.anchor = GridBagConstraints.EAST;
		this.addLabeledComponent( title, component, constraints, mnemonic);
	}

	/**
	 * Label and component share one row: with a label the component moves to column 1, otherwise
	 * it spans the row from its given column and is centred. The constraints object is changed in
	 * place and reused for both. A mnemonic makes the label transfer focus to the component.
	 */
	private void addLabeledComponent( String title, JComponent component, GridBagConstraints constraints, Character mnemonic) {
		//-set up the label
		if( title != null && title.length() > 0) {
			JLabel label = new JLabel( title);
			label.setEnabled( this.enabled);
			//-see if we have a mnemonic, if so, make this label respond to it
			if( mnemonic != null) {
				char mn = mnemonic.charValue();;
				label.setDisplayedMnemonic( mn);
				label.setLabelFor( component);
			}
			if( this.groupPanel == null) {
				this.add( label); //-add the label to the layout
				layout.setConstraints( label, constraints);
			} else {
				this.groupPanel.add( label); //-add the label to the layout
				this.groupLayout.setConstraints( label, constraints);
			}
			// The label has already been given its constraints, so the same object can now be
			// changed for the component.
			constraints.gridx = 1; //next comp
			constraints.insets = new Insets( 4, 3, 2, 7);
			constraints.anchor = GridBagConstraints.NORTH;
		} else {
			constraints.anchor = GridBagConstraints.CENTER;
		}

		//-set up the component
		component.setEnabled( this.enabled);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 100;
		constraints.weighty = 0;
		// The label was placed on this same row number, since the counter advances only after the
		// component is added.
		constraints.gridy = this.groupPanel == null ? this.rowIndex : this.groupRow;

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;

		if( this.groupPanel == null) {
			this.add( component);
			layout.setConstraints( component, constraints);
			rowIndex++;
		} else {
			this.groupPanel.add( component);
			this.groupLayout.setConstraints( component, constraints);
			groupRow++;
		}
	}
}
