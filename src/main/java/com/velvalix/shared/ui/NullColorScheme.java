/*
 * ColorScheme that reports no color for any id: hasColor is always false and getColor always
 * returns null.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.ui2.ColorScheme;

import java.awt.Color;

final class NullColorScheme implements ColorScheme
{
    NullColorScheme(DocumentViewer viewer)
    {
    }


    public final boolean hasColor(String colorId)
    {
        return false;
    }

    public final Color getColor(String colorId)
    {
        return null;
    }

}
