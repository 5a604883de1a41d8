package com.velvalix.shared.ui2;

import java.awt.Component;

/**
 * A DeferredWidth shares its underlying component's width.
 */
final class DeferredWidth extends DefaultableValue
{
    public DeferredWidth(Component c)
    { 
        super();
        this.c = c; 
    }

    public final String toString()
    { 
        return "DeferredWidth of something";
    }

    /**
     * Sizes are read from the component on each call, so they follow later changes to it.
     */
    public final int getValue()
    {
        // the maximum width is capped at Short.MAX_VALUE
        return Math.min(Short.MAX_VALUE, c.getMaximumSize().width);
    }

    public final int getMinimum()
    {
        return c.getMinimumSize().width;
    }

    public final int getMaximum()
    {
        return c.getPreferredSize().width;
    }

    private Component c;
}
