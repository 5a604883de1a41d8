/*
 * Forwards the value, minimum, maximum, pivot and setValue calls for one edge of a component to
 * the range that a CellLayoutManager holds for that component. Each call repeats the lookup
 * through getSpan, so changes to the component's constraints made after construction are still
 * followed.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * A DeferredSpring delegates to the spring of one edge of the
 * underlying component's constraints.
 */
final class DeferredSpring extends BoundedRange
{
    public final String toString()
    { 
        return "DeferredSpring of edge" +edge+ " of something";
    }

    public DeferredSpring(CellLayoutManager layoutMap, String edge, Component c)
    {
        super();
        this.layoutMap = layoutMap;
        this.edge = edge;
        this.c = c;
    }

    // looks up the spring for this edge of the component
    private BoundedRange getSpan()
    {        
        // The constraints are fetched again on every call instead of being kept in a field.
        CombinedValues cv = layoutMap.getCellConstraints(c);
        String edge = this.edge;
        BoundedRange span = null;
        // Only the SpringLayout NORTH, WEST, SOUTH and EAST names are matched; any other edge name
        // leaves span null.
        if(edge.equals(SpringLayout.NORTH))
        {
            span = cv.getTop();
        }
        else if(edge.equals(SpringLayout.WEST))
        {
            span = cv.getLeft();
        }
        else if(edge.equals(SpringLayout.SOUTH))
        {
            span = cv.getBottom();
        }
        else if(edge.equals(SpringLayout.EAST))
        {
            span = cv.getRight();
        }
        return span;
    }

    public final int getValue()
    {
        return getSpan().getValue();
    }

    public final int getMinimum()
    {
        return getSpan().getMinimum();
    }

    public final int getMaximum()
    {
        return getSpan().getMaximum();
    }

    public final int getPivot()
    {
        int pivot = getSpan().getPivot();
        // An unset pivot falls back to the same edge's maximum instead of returning the UNSET
        // marker.
        if(pivot == Spring.UNSET)
        {
            pivot = getSpan().getMaximum();
        }
        return pivot;
    }

    public final void setValue(int value)
    {
        getSpan().setValue(value);
    }

    private String edge;
    private Component c;
    private CellLayoutManager layoutMap;
}
