package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Modifies tool options and keeps the previous values for undo.
 */

public final class OptionsTask extends Command {
	private Hashtable newOptions = null;
	private Hashtable savedOptions = null;
	private com.velvalix.shared.settings.SettingsStore optionStore = null;
	private com.velvalix.shared.settings.OptionsDialog callback = null; // callback when options are done

	public OptionsTask(Hashtable options, com.velvalix.shared.settings.SettingsStore globalOptions, com.velvalix.shared.settings.OptionsDialog optionsDialog) {
		this.newOptions = options;
		this.optionStore = globalOptions;
		this.callback = optionsDialog;
	}

	/**
	 * Copies the options from newOptions to optionStore after saving the
	 * current values for undo.
	 */
	@Override
	public final void execute() {
		MainFrame.getMessages().setLabel(Messages.getMessages().getString("Making_changes_to_options..."));
		if (tracker != null){
			tracker.advance(0.2);
		}

		// get saved options in case this gets paused
		if (savedOptions == null){
			savedOptions = new Hashtable();
			Enumeration keys = newOptions.keys();
			while(keys.hasMoreElements()){
				String key = (String) keys.nextElement();
				String value = optionStore.getSetting(key);
				if (value == null){
					// Hashtable does not accept null values, so a missing setting is recorded as
					// "NULL". On undo that string is written back through setSetting.
					value = "NULL";
				}
				savedOptions.put(key, value);
			}
		}

		applyOptions(newOptions);
		optionStore.applyAll();
		// Changes are applied and then saved. unexecute applies the old values but does not save
		// them.
		optionStore.save();

		if (tracker != null){
			tracker.advance(0.5);
		}

        MainFrame.getInstance().render();

		if (tracker != null){
			tracker.advance(0.3);
			tracker.complete();
		}
		CommandQueue.getInstance().removeCommand(this);

        if (callback!=null){
            callback.setValues(optionStore.getSettings());
        }
        MainFrame.openFile(Messages.getMessages().getString("Option_changes_complete."));
        MainFrame.closeFramework();

	}

	/**
	 * Restores old options.
	 */
	@Override
	public final void unexecute(){
		applyOptions(savedOptions);
		optionStore.applyAll();
		MainFrame.getInstance().render();
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void cancel(){
		}

	/**
	 * Returns false.
	 */
	@Override
	public final boolean blocks(Command Command)
	{
		return false;
	}

	/**
	 * Returns a descriptive name for this command.
	 */
	@Override
	public final String getName()
	{
		return new String(Messages.getMessages().getString("Modify_Tool_Options"));
	}

    /**
	 * Returns true if this command can appear on the undo stack.
	 */
	@Override
	public final boolean isUndoable(){
		return true;
	}

	private void applyOptions(Hashtable opts){
		Asserts.assertWithMessage(opts != null, "Trying to set to null values. ");
		Enumeration keys = opts.keys();
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			// Values must be Strings; any other type throws ClassCastException here.
			String value = (String) opts.get(key);
			optionStore.setSetting(key, value);
		}
	}
}
