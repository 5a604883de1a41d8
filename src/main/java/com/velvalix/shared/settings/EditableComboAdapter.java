/*
 * Exposes a combo box whose items read like "12x12" as one label value, splitting that doubled
 * form on read and building it on write.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.ui2.ComboBox;
import com.velvalix.shared.ui2.Labeled;

final class EditableComboAdapter implements Labeled {
   
	private ComboBox comboBox;

   
	EditableComboAdapter(GridSettings outer, ComboBox comboBox) {
    
		this.comboBox = comboBox;
 
	}

   
	public final String getLabel() {
   
		String label = null;
      	int val = comboBox.getSelectedIndex();
     
		// Index -1 means the text was typed, so the editor's item is returned, or "NULL" when it
		// is null.
		if (val == -1) {
        
			Object obj = comboBox.getEditor().getItem() ;
         	label = (obj == null) ? "NULL" : (String) obj;

      	} else {
      
			// items have the form "<label>x<label>"
			String item = (String) comboBox.getSelectedItem();
         	// For "12x12" the first 'x' is at index 2, giving "12".
         	label = item.substring(0, item.indexOf('x'));
	      }
	      return label;
	   }

   
	public final void setLabel(String label) {
	   String strVal = label + "x" + label;
      	comboBox.setSelectedItem(strVal);
      
	}

}
