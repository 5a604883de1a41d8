/*
 * Static color helper whose toOpaque returns the same Color when alpha is already 255, otherwise a
 * new one with equal RGB.
 */
package com.velvalix.shared.ui2;

import java.awt.Color;

public final class ColorUtil {

	public ColorUtil() {
  
	}
 

	
	/**
	 * Convert color to fully opaque version.
	 *
	 **/
	public static Color toOpaque( Color color ) {
	
		/* initialize */
		Color result = null;

		result = color;
        if( color.getAlpha() != 255 ) {
           	result = new Color(color.getRed(), color.getGreen(), color.getBlue());
		}

        return result;
  
	}		

}
