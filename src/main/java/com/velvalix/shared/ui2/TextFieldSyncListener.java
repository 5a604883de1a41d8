/*
 * Pushes every edit of the text field into the slider: the text is parsed as an integer and passed
 * to setSnappedValue, which clamps it and, in choice mode, snaps it to the nearest choice.
 */
package com.velvalix.shared.ui2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextFieldSyncListener implements DocumentListener
{
	 private HandCursorTextField textField_;
    private GradientSnapSlider slider_;
	
	TextFieldSyncListener( FormPanel panel, HandCursorTextField textField, GradientSnapSlider slider )
	{
		this.textField_ = textField;
		this.slider_ = slider;
	}
	
    
    private void applyTextToSlider()
    {
    	try
    	{
    		// Empty or unparsable text, such as a lone "-" typed mid-edit, leaves the slider
    		// unchanged, and every exception from parsing or setting is swallowed.
    		if( textField_.getText().length() == 0 )
    		   return;
    	
    		int newVal = Integer.parseInt(textField_.getText());
    		slider_.setSnappedValue(newVal);
    	}
     catch( Exception ex )
     {}
    }

    
    public final void changedUpdate( DocumentEvent e )
    {
    	applyTextToSlider();
    }
    
    public final void insertUpdate( DocumentEvent e )
    {
    	 applyTextToSlider();
    }
    
    public final void removeUpdate( DocumentEvent e )
    {
       applyTextToSlider();
    }

}
