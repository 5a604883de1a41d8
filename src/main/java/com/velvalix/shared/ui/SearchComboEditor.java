package com.velvalix.shared.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.border.EmptyBorder;

import com.velvalix.shared.ui2.HandCursorTextField;

final class SearchComboEditor extends HandCursorTextField
	implements ComboBoxEditor {

    public SearchComboEditor(FindDialog owner) {
        // The editor starts with the text "abc" and is 20 columns wide.
        super("abc", 20);
	  
        this.owner = owner;
	  
        // set the border for the editor
        setBorder(new EmptyBorder(0, 2, 0, 2));
	}
	
    final public Component getEditorComponent() {
        return this;
	}
	
    protected final void processKeyEvent(KeyEvent e) {
        // The superclass handles the key first, so on KEY_RELEASED the text already holds the
        // change.
        super.processKeyEvent(e);
		
        // check for ENTER
        if (e.getID() == KeyEvent.KEY_PRESSED &&
		    e.getKeyCode() == KeyEvent.VK_ENTER &&
			    e.getModifiers() == 0)
			{
            // Only a bare Enter, with no modifier keys, triggers find next.
            owner.findNext();
			}
		
        // enable/disable the find next/previous buttons
        if (e.getID() == KeyEvent.KEY_RELEASED) {
            // if the text has changed, then capture the current
			//	state
            String newText = owner.getSearchText();
            // State is captured only when the text differs from the owner's saved search text.
            if (!newText.equals(owner.searchText))
                owner.captureState();
			
            // disable the search buttons if there is no text,
			//	otherwise enable them
            owner.findButton.setEnabled(newText.length() > 0);
			
		  
            // limit the text to 255 characters
            if (newText.length() > 255) {
                // Text over 255 characters is cut back with a beep; while owner.updatingHistory is
                // set, setItem ignores the cut.
                Toolkit.getDefaultToolkit().beep();
                setItem(newText.substring(0, 255));
			}
	  }
	}
	
    /**
     * A null item clears the text.
     */
    final public void setItem(Object item) {
        // don't allow program-generated notifications to update
		//	the document states
        if (owner.updatingHistory)
            return;
		
        // set the text
        if (item != null)
            setText(item.toString());
        else
            setText("");
	}
	
    final public Object getItem() {
        return getText();
	}

    private FindDialog owner;
}
