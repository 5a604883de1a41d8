/*
 * Horizontal slider that either works on a plain integer range or, given an array of choices,
 * moves over choice indices while its snapped getters and setter speak in choice values. Optional
 * start and end colors paint gradient strips along the top edge before the normal slider is drawn.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JSlider;

final class GradientSnapSlider extends JSlider 
{
	private int [] snapValues = null;
 	Color startColor;
 	Color endColor;
 	  	
 	GradientSnapSlider( FormPanel panel, int minimum, int maximum, int initial ) 
 	{
		super(JSlider.HORIZONTAL, minimum, maximum, initial );
 	}
 
    GradientSnapSlider( FormPanel panel, int [] choices, int initial ) 
    {
		// In choice mode the slider range is the index range 0..choices.length-1, and
		// setSnappedValue then moves it to the index nearest the initial value.
		super(JSlider.HORIZONTAL, 0, choices.length-1, 0 );
		snapValues = choices;
		setSnapToTicks(true);
		setSnappedValue(initial);
    }
    	
    /**
     * Translates the current index into its choice value in choice mode; otherwise the raw slider
     * value is returned.
     */
    public final int getSnappedValue()
	{
		if( snapValues != null )
		{
			return snapValues[getValue()];
		}
		else
		{
			return getValue();
		}
	}

	public final int getSnappedMinimum()
	{
		if( snapValues != null )
		{
			return snapValues[getMinimum()];
		}
		else
		{
			return getMinimum();
		}
	}

	public final int getSnappedMaximum()
	{
		if( snapValues != null )
		{
			return snapValues[getMaximum()];
		}
		else
		{
			return getMaximum();
		}
	}

	public final void setSnappedValue( int newValue )
	{
		// Clamping to the first and last choice values happens before the nearest-index search.
		if( newValue < getSnappedMinimum() )
		{
			newValue = getSnappedMinimum();
		}
		else if( newValue > getSnappedMaximum() )
		{
			newValue = getSnappedMaximum();
		}

		// map the (clamped) value onto the index of the nearest choice
		if( snapValues != null )
		{
			int bestIndex=0;
			int bestDelta=Integer.MAX_VALUE;

			// The search stops at the first choice whose distance does not shrink, which finds the
			// nearest when choices ascend: choices {10,20,50} and value 30 give distances 20, 10,
			// then 20, so index 1; on a tie such as 15 the earlier index 0 wins.
			for( int i=0; i<snapValues.length && Math.abs(snapValues[i] - newValue) < bestDelta; i++)
			{
				bestDelta = Math.abs(snapValues[i] - newValue);
				bestIndex = i;
			}

			newValue = bestIndex;
		}

		setValue(newValue);
	}

	@Override
	public final boolean isOpaque()
	{
		// Reporting non-opaque when a gradient color is set lets whatever lies behind show outside
		// the painted strips.
		if( startColor == null &&
		    endColor == null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
 	
 	@Override
 	public final void paint(Graphics _graphics)
	{
	 	// Two 5-pixel strips are filled: the left half from x=15 fades from startColor to the
	 	// background, the right half fades from the background to endColor, ending 15 pixels
	 	// before the right edge; a missing color falls back to the background.
	 	if( _graphics instanceof Graphics2D &&
	 	    ( startColor != null || endColor != null ) )
	 	{
	    	Rectangle rect = new Rectangle(15,0,getWidth()/2 - 15,5);
     	GradientPaint gradient =
         	new GradientPaint(rect.x,0,startColor != null ? startColor : getBackground(),rect.x+rect.width,0,getBackground(),false);

     	((Graphics2D)_graphics).setPaint(gradient);
     	((Graphics2D)_graphics).fill(rect);
     
     	rect = new Rectangle(getWidth()/2,0,getWidth()/2-15,5);
     	gradient =
         	new GradientPaint(rect.x,0,getBackground(),rect.x+rect.width,0,endColor != null ? endColor : getBackground(),false);
     
     	((Graphics2D)_graphics).setPaint(gradient);
     	((Graphics2D)_graphics).fill(rect);
  	}
  	
  	// Drawn last, so the slider itself appears over the gradient strips.
  	super.paint(_graphics);
 	}
}
