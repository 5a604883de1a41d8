/*
 * Holds the group and alert settings: load reads four keys from the backing Properties into fields
 * and fires a change code only when a field's value differs, save writes the fields back as
 * strings, and createPanel builds the form that shows them. The constructor sets defaults before
 * its call to load, and the alert options appear in the form only when MainFrame reports
 * isKnetMode.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.FormPanel;

import java.util.Properties;

public final class GroupProperties extends Preferences {

	private boolean updateQueryGroups;

	private boolean displayNewAlerts;
   
	private String combinationMode;
   
	private boolean colorizeMode;

   
   public GroupProperties(Properties properties) {
    
		super(properties);
      	// Must be non-null before load, because setCombinationMode compares against the current
      	// value with equals.
      	combinationMode = "Single";
      	colorizeMode = false;
      	this.load();
 	
	}

   
	@Override
	public final String getName() {
       
		return "GroupProperties";
 	
	}

   
	@Override
	public final void load() {
   
		super.load();
      	// Only a missing key or the exact string "FALSE" gives false; "TRUE", "yes" and even
      	// lowercase "false" give true.
      	boolean value = this.getProperty("UPDATE_QUERY_GROUPS") != null && !this.getProperty("UPDATE_QUERY_GROUPS").equals("FALSE");
      	if (value != updateQueryGroups) {
        	updateQueryGroups = value;
         	// Fires only on a real change; the first load with the key missing leaves the field at
         	// false and fires nothing.
         	this.fireChange(4);
      	}

      	value = this.getProperty("DISPLAY_NEW_ALERTS") != null && !this.getProperty("DISPLAY_NEW_ALERTS").equals("FALSE");
      	if (value != displayNewAlerts) {
        	displayNewAlerts = value;
         	this.fireChange(8);
      	}

     
		// A missing key falls back to "Single"; any stored value other than the four mode names
		// fails the assertion in setCombinationMode.
		this.setCombinationMode(this.getProperty("DEFAULT_COMBINATION_MODE") == null ? "Single" : this.getProperty("DEFAULT_COMBINATION_MODE"));
      	this.setColorizeMode(this.getProperty("DEFAULT_COLORIZE_MODE") != null && !this.getProperty("DEFAULT_COLORIZE_MODE").equals("FALSE"));
     
 	
	}

   
	@Override
	public final void save() {
   
		super.save();
      	// Booleans are written as "TRUE" or "FALSE", which load reads back to the same values.
      	this.setProperty("UPDATE_QUERY_GROUPS", updateQueryGroups ? "TRUE" : "FALSE");
      	this.setProperty("DISPLAY_NEW_ALERTS", displayNewAlerts ? "TRUE" : "FALSE");
      	this.setProperty("DEFAULT_COMBINATION_MODE", combinationMode);
      	this.setProperty("DEFAULT_COLORIZE_MODE", colorizeMode ? "TRUE" : "FALSE");
 	
	}

   
	@Override
	public final FormPanel createPanel() {
   
		GroupProperties groupProperties = this;
      	FormPanel formPanel = null;
      	if (MainFrame.getInstance().isKnetMode()) {
        	
			formPanel = new FormPanel(Messages.getMessages().getString("Groups_and_Alerts"));
      	} else {
		
    		formPanel = new FormPanel( Messages.getMessages().getString("Groups"));
      	}
		
		formPanel.beginGroup(Messages.getMessages().getString("Group_Options"));
        
	  	formPanel.addCheckBox( Messages.getMessages().getString("Update_search_groups_when_map_is_updated"), 
			groupProperties.updateQueryGroups, groupProperties.qualifyKey("UPDATE_QUERY_GROUPS"));
        // The displayed names are translated, while the second array keeps the untranslated names
        // in the same order, matching the values setCombinationMode accepts.
        formPanel.addComboBox(Messages.getMessages()
			.getString("Default_combination_mode:"), new String[]
         	{ Messages.getMessages().getString("Single"),
			  Messages.getMessages().getString("Intersection"),
			  Messages.getMessages().getString("Union"),
			  Messages.getMessages().getString("Difference")}, new String[] { "Single", "Intersection", "Union", "Difference"}, groupProperties.combinationMode, false, groupProperties.qualifyKey("DEFAULT_COMBINATION_MODE"));
     	
		formPanel.endGroup();

     
		if (MainFrame.getInstance().isKnetMode()) {
        
		 	formPanel.beginGroup(Messages.getMessages().getString("Alert_Options"));
         	formPanel.addCheckBox(Messages.getMessages().getString("Display_new_alerts_when_maps_are_opened"), groupProperties.displayNewAlerts, groupProperties.qualifyKey("DISPLAY_NEW_ALERTS"));
         	formPanel.endGroup();
      	}

     
		return formPanel;
 	
	}

   
	public final String getCombinationMode() {
    
		return combinationMode;
 	
	}

   
	public final boolean getColorizeMode() {
    
		return colorizeMode;
 	
	}

   
	public final void setCombinationMode(String combinationMode) {
		// Rejects anything but the four mode names; a null argument throws on the first equals
		// call.
		Asserts.assertCondition(combinationMode.equals("Single") || combinationMode.equals("Intersection") || combinationMode.equals("Difference") || combinationMode.equals("Union"));
      	if (!this.combinationMode.equals(combinationMode)) {
        	this.combinationMode = combinationMode;
         	this.fireChange(16);
		}
 
	}

   
	public final void setColorizeMode(boolean colorizeMode) {
    
		if (colorizeMode != this.colorizeMode) {
        
		 	this.colorizeMode = colorizeMode;
         	// Uses change code 16, the same code setCombinationMode fires.
         	this.fireChange(16);
      	}
 	
	}
}
