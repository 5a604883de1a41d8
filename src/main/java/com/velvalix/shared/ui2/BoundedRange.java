/*
 * Abstract integer range with a minimum, maximum, current value and pivot, whose static factories
 * return implementations built from bounds, from a wrapped range, or from two ranges combined.
 * getFraction and moveByFraction express positions as signed fractions measured from the maximum.
 */
package com.velvalix.shared.ui2;

public abstract class BoundedRange 
{
	protected BoundedRange() {}
	
	public static BoundedRange fixed(int score) 
	{
		return new SimpleSpring(score, score, score);
	}
	
	public static BoundedRange of(int min, int preferred, int max) 
	{
		return new SimpleSpring(min, preferred, max);
	}
	
	public abstract int getValue();
	public abstract int getMinimum();
	public abstract int getMaximum();
	public abstract int getPivot();
	public abstract void setValue(int newValue);

	public static BoundedRange wrap(BoundedRange range)
	{
		return new SynchronizedRange(range);
	}
	
	private int getSpan() 
	{
		return getMaximum() - getMinimum();
	}

	private int getOverflow() 
	{
		return getValue() - getMaximum();
	}

	final double getFraction() 
	{
		int pivot = getPivot();
		int max = getMaximum();

		// Below the maximum the span scales the fraction, otherwise the overflow: min 0, max 10,
		// pivot 5 gives (5-10)/10 = -0.5; a zero denominator becomes 1.
		int maxRel = (pivot < max) ? getSpan() : getOverflow();
		if (maxRel == 0) 
		{
			maxRel = 1;
		}
		return (pivot - max)/(double)maxRel;
	}

	final void moveByFraction(double weight) 
	{
		int maxRel = (weight < 0) ? getSpan() : getOverflow();
		setValue(getMaximum() + (int) (weight * maxRel));
	}


	
	public static BoundedRange  combine
		(BoundedRange  left, BoundedRange  right) 
	{
		return new AddSpring(left, right);
	}

	
}
