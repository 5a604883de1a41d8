/*
 * Object with a text label that can be read and replaced.
 */
package com.velvalix.shared.ui2;

public interface Labeled  {
	public String getLabel();
	public void setLabel(String newLabel);
	
}
