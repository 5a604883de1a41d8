package com.velvalix.shared.ui2;

import java.awt.event.MouseEvent;

/**
 *  Merge mouse event listeners.
 */
public class MouseListenerBase implements ExtendedMouseListener
{
	/**
	 *  Empty method stub.
	 */
	public void mouseEntered(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public void mouseExited(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public void mouseClicked(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public void mouseDragged(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public final void mouseMoved(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public final void mouseWheelMoved(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public void mousePressed(MouseEvent ev)
	{
	}

	/**
	 *  Empty method stub.
	 */
	public void mouseReleased(MouseEvent ev)
	{
	}
}
