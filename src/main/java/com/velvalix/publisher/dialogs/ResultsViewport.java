package com.velvalix.publisher.dialogs;

import java.awt.Graphics;

import javax.swing.JViewport;

/**
 * Viewport of a ResultsScrollPane. The area that the view does not cover takes the scroll pane's
 * background.
 */
final class ResultsViewport extends JViewport
{
	private ResultsScrollPane owner;

	ResultsViewport( ResultsScrollPane owner )
	{
		this.owner = owner;
	}

	@Override
	public final void paint( Graphics g )
	{
		g.setColor( owner.getBackground() );
		g.fillRect( 0, 0, getSize().width, getSize().height );

		super.paint( g );
	}
}
