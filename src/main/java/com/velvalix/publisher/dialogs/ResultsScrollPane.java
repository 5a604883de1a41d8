/*
 * Scroll pane that installs a ResultsViewport through createViewport, the factory JScrollPane
 * calls while it is being constructed.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

final class ResultsScrollPane extends JScrollPane
{
	public ResultsScrollPane( PublishSetupDialog owner, Component view, int verticalScrollBarPolicy, int horizontalScrollBarPolicy )
	{
		super( view, verticalScrollBarPolicy, horizontalScrollBarPolicy );
	}

	@Override
	protected final JViewport createViewport()
	{
		return new ResultsViewport( this );
	}
}
