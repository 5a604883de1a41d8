/*
 * When the text field loses focus its text is checked against the slider's snapped range:
 * out-of-range numbers are replaced by the nearest bound, and anything unparsable by the slider's
 * current snapped value.
 */
package com.velvalix.shared.ui2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class SliderFieldFocusListener extends FocusAdapter 
{
    private HandCursorTextField textField_;
    private GradientSnapSlider slider_;

    SliderFieldFocusListener(FormPanel panel,HandCursorTextField field, GradientSnapSlider slider ) 
    {
      this.textField_ = field;
      this.slider_ = slider;
    }

    @Override
    public final void focusLost(FocusEvent event) 
    {
       try
       {
          int newVal = Integer.parseInt(textField_.getText());
          
          // With bounds 0..100, text "150" becomes "100"; an in-range value is left as typed, even
          // if it is not one of the choices.
          if( newVal < slider_.getSnappedMinimum() )
          {
             textField_.setText(""+slider_.getSnappedMinimum());
          }
             
          if( newVal > slider_.getSnappedMaximum() )
          {
             textField_.setText(""+slider_.getSnappedMaximum());
          }
       
       }
       catch( Exception ex )
       {
          // Reached for empty or non-numeric text, such as "" or "abc".
          textField_.setText(""+slider_.getSnappedValue());
       }
    }
}
