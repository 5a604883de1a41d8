/*
 * Lookup of colors by name, with a check for whether a name exists.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;

public interface ColorScheme 
{
	public boolean hasColor(String name);
	public Color getColor(String name);
}
