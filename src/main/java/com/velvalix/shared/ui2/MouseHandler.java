package com.velvalix.shared.ui2;

import java.awt.event.MouseAdapter;

/**
 *  Non-implementing method stub class used to instantiate the event listener for a component.
 */
final class MouseHandler extends MouseAdapter
{
	/**
	 * Both arguments are ignored; every mouse event reaches MouseAdapter's empty methods.
	 */
	MouseHandler(BusyComponent busy, BaseDialog dialog)
	{
	}

}
