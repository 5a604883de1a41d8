/*
 * Property listener that asks the owning layout to repopulate its selection whenever the property
 * named "selection" changes; every other property name is ignored.
 */
package com.velvalix.shared.ui2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectionChangeListener implements PropertyChangeListener 
{
	private Layout owner;

	SelectionChangeListener( Layout owner )
	{
		this.owner = owner;
	}
	
	
	public final void propertyChange(PropertyChangeEvent e) 
	{
		if( e.getPropertyName().equals("selection"))
		{
			owner.populateSelection();
		}
	}
}
