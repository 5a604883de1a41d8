package com.velvalix.shared.ui2;

import java.util.Enumeration;

/**
 * An enumeration that also reports whether it is finished.
 * 
 **/
public interface AdvanceableEnumeration extends Enumeration {
  						   
	/**
	 * Reported separately from hasMoreElements.
	 */
	boolean isFinished();
	
}
