/*
 * Item listener that keeps a label's wording in line with the dialog's scope combo, and records
 * each new combo index in the dialog's searchMode.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

final class ComboLabelListener implements ItemListener
{
	private SearchDialog owner;
	private JLabel label;

	ComboLabelListener( SearchDialog owner, JLabel label )
	{
		this.owner = owner;
		this.label = label;
	}

	public final void itemStateChanged( ItemEvent e )
	{
		int selected = owner.scopeCombo.getSelectedIndex();

		// The label is rewritten only when the index differs from the one recorded last time.
		// Index 4 picks the exact-match text and any other index picks the whole-words text.
		if ( selected != owner.searchMode )
		{
			String text = selected == 4 ? 
											owner.exactMatchLabel :
											owner.wholeWordsLabel;

			label.setText( text );
		}

		owner.searchMode = selected;
	}
}
