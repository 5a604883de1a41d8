/*
 * Copies each slider change into the text field as the snapped value, so in choice mode the field
 * shows the choice rather than its index.
 */
package com.velvalix.shared.ui2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderToTextListener implements ChangeListener
{
	 private HandCursorTextField textField_;
    private GradientSnapSlider slider_;
	
	SliderToTextListener( FormPanel panel, HandCursorTextField textField, GradientSnapSlider slider )
	{
		this.textField_ = textField;
		this.slider_ = slider;
	}

	public final void stateChanged(ChangeEvent e) 
	{
		textField_.setText("" + slider_.getSnappedValue());
	}
}
