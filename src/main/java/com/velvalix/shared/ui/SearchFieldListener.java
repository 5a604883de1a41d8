/*
 * Runs an ExplicitQueryCommand for the owner panel's query field on each action event. Text that
 * is empty or only whitespace is ignored, and otherwise the untrimmed text is sent.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.ExplicitQueryCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchFieldListener implements ActionListener
{
	private SearchToolPanel owner;

	SearchFieldListener( SearchToolPanel owner )
	{ this.owner = owner; }

	public final void actionPerformed( ActionEvent e )
	{
		String queryText;

		if ( (queryText = owner.queryField.getText()).trim().length() > 0 )
			MainFrame.runCommand( (Command)new ExplicitQueryCommand( queryText ) );
	}
}
