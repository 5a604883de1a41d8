package com.velvalix.shared.ui2;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;

import com.velvalix.shared.model.Saveable;

/*
 * A panel that keeps track of registered components and reports their
 * values by name.
 *
 **/
public final class SettingsForm extends JPanel {
   	
	/* components registered with this form */
	private java.util.Vector registeredComponents;
  
   
	public SettingsForm() {
  
		this.registeredComponents = new java.util.Vector();
 
	}

	
	
	/*
	 * Registers a component under a value binding name and remembers its current value,
	 * so that <code>getChangedValues</code> can report whether it was modified.
	 *
	 **/
	public final void register(JComponent component, String name) {

		// This snapshot is the baseline getChangedValues compares against; it is never refreshed.
		component.putClientProperty("NAME", (String) name);
		component.putClientProperty("VALUE", readComponentValue(component));
		this.registeredComponents.addElement(component);
	
	}

	/*
	 * Registers a component with a value binding name and an optional restorer.  The restorer
	 * is used to read the value of components that are not of a known type.
	 *
	 **/
	public final void register( JComponent component, String name, Saveable saveable ) {

		// The restorer must be stored before reading the value, since readComponentValue falls
		// back to it for unknown types.
		if(saveable != null) {
        	component.putClientProperty("RESTORER", (Saveable) saveable);
		}

		component.putClientProperty("NAME", (String) name);
        component.putClientProperty("VALUE", readComponentValue(component));
        this.registeredComponents.addElement(component);
 
	}

 	/*
	 * Returns the a <code>Hashtable</code> containing the names of components that have had their values changed, and their values. 
	 *
	 **/
	public final Hashtable getChangedValues() {
   
		/* initialize */
		Hashtable changedValues = new Hashtable();
		JComponent component = null;
		Object oldValue = null;
		String name = null;
		Object newValue = null;

		for( int i = 0; i < this.registeredComponents.size(); i++) {
			
			// Components are visited in registration order.
			oldValue = (Object) ((component = (JComponent) this.registeredComponents.elementAt( i )).getClientProperty("VALUE"));
        	name = (String) component.getClientProperty("NAME");
        	Asserts.assertWithMessage((newValue = readComponentValue(component)) != null, "Error in code. ");
        	
			// Values are compared as strings such as "TRUE" or "NULL". A changed component keeps
			// being reported on every call.
			if( !oldValue.equals(newValue)) {
           		// If two components share a name, the later one overwrites the earlier.
           		changedValues.put(name, newValue);
			}
		}
      
		return changedValues;
	
	}

	/*
	 * Returns a <code>Hashtable</code> containing the current values of all registered components under their names.
	 *
	 **/
  	public final Hashtable getAllValues() {
   
		/* initialize */
		Hashtable allValues = new Hashtable();
		JComponent component = null;

		for (int i = 0; i < this.registeredComponents.size(); i += 1) {
          
		 	component = (JComponent) this.registeredComponents.elementAt(i);
      		// Hashtable rejects null keys and values, so every registered name must be non-null.
      		allValues.put((String) component.getClientProperty("NAME"), readComponentValue(component));
      	}

      	return allValues;
	
	}

  	/*
	 * Returns the current value of the given component. 
	 *
	 **/
  	private static Object readComponentValue( JComponent component) {
   		
		/* initialize */
		Object value = null;
		JComboBox comboBox = null;
   		JTextComponent textComponent = null;
		JCheckBox checkBox = null;
		JSlider slider = null;
   		int val;
		
		if( component instanceof JComboBox ) {
        	// The type checks run in this order. ACCESSOR and RESTORER are consulted only for
        	// components of none of these types.
        	if((val = (comboBox = (JComboBox) component).getSelectedIndex()) == -1) {
           		Object object = comboBox.getEditor().getItem();
            	value = object == null ? "NULL" : object.toString();
           	
			} else {
            
				value = comboBox.getSelectedItem() == null ? null : comboBox.getSelectedItem().toString();
            
			}

      	} else if( component instanceof JTextComponent ) {
          
			// An empty text field is reported as "NULL", not "".
			if((value = (textComponent = (JTextComponent) component).getText()).equals("")) {
            
				value = "NULL";
			}

      	} else if( component instanceof JCheckBox ) {
         
		 	value = (checkBox = (JCheckBox) component).isSelected() ? "TRUE" : "FALSE";
         
		} else if( component instanceof JSlider ) {
          
		 	slider = (JSlider) component;
         	// The slider value is reported as a decimal string, e.g. "50".
         	value = (new Integer(slider.getValue())).toString();
         
		} else if( component.getClientProperty("ACCESSOR") != null) {
           	Labeled accessor = null;
         	Asserts.assertWithMessage((accessor = (Labeled) component.getClientProperty("ACCESSOR")) != null, "Component wasn't added with a accessor");
         	value = accessor.getLabel();
      
		} else {
        
		 	// Reached only when the component is of no known type and has no ACCESSOR.
		 	Saveable restorer = (Saveable) component.getClientProperty("RESTORER");
         	Asserts.assertWithMessage(restorer != null, "Component wasn't added with a restorer");
         	value = restorer.saveState();
      	}
      
		return value;
	
	}

}
