package com.velvalix.shared.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JScrollPane;

import com.velvalix.shared.ui2.SelectableTable;

/**
 * Scroll pane that stretches to its parent's width and takes its minimum height from the layout
 * sizer table.
 */
final class ScrollPaneFill extends JScrollPane
{
	private SelectableTable layoutSizer;

	ScrollPaneFill(	GroupDialog owner,
						Component view,
						int verticalScrollBarPolicy,
						int horizontalScrollBarPolicy,
						SelectableTable layoutSizer )
	{
		super( view, verticalScrollBarPolicy, horizontalScrollBarPolicy );

		this.layoutSizer = layoutSizer;
	}

	@Override
	public final Dimension getPreferredSize()
	{
		Dimension parent = getParent().getSize();

		Dimension d = super.getPreferredSize();

		// Fill the parent's width, less twice its left inset.
		d.width = parent.width -
						(getParent().getInsets().left << 1);

		// Zero preferred height; getMinimumSize supplies the real lower bound.
		d.height = 0;

		return d;
	}

	@Override
	public final Dimension getMinimumSize()
	{
		Dimension d = super.getPreferredSize();

		d.height = layoutSizer.getMinimumSize().height;

		return d;
	}

	@Override
	public final Dimension getMaximumSize()
	{
		Dimension d = super.getPreferredSize();

		d.height = 1000;
		d.width  = 1000;

		return d;
	}

	@Override
	public final void paint( Graphics g )
	{
		// Fills the whole area with the window colour before the normal painting draws over it.
		g.setColor( SystemColor.window );
		g.fillRect( 0, 0, getSize().width, getSize().height );

		super.paint( g );
	}
}
