/*
 * Turns the select button's four commands into one DocumentSelectionCommand. The command name
 * decides whether documents are selected or unselected, and whether all listed children or only
 * the current document are affected. Only ids whose state would actually change are sent. When the
 * browser has no current panel, nothing runs.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.ChildProvider;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocBrowserHistory;

final class SelectActionListener implements ActionListener {
	
	private SelectionTool2 selectionTool;
	
	SelectActionListener(SelectionTool2 selectionTool) {
		this.selectionTool = selectionTool;
	}

	public final void actionPerformed(ActionEvent e) {
	
		// select is true for SELECT_ALL and SELECT_DOC. all is true for SELECT_ALL and
		// UNSELECT_ALL, so UNSELECT_DOC gives false for both.
		boolean select = e.getActionCommand().equals("SELECT_ALL_COMMAND")
			|| e.getActionCommand().equals("SELECT_DOC_COMMAND");
		boolean all = e.getActionCommand().equals("SELECT_ALL_COMMAND")
			|| e.getActionCommand().equals("UNSELECT_ALL_COMMAND");
		
		DocBrowserHistory selectionModel;
		ParentPanel selection;
		if ( (selection = (ParentPanel)(selectionModel = this.selectionTool.selectionState).current()) != null ) {
			
			ArrayList ids = new ArrayList();
			
			if (all) {
				ChildProvider context;
				ChildEntry[] children;
				for (int i=0, e2=(children = (context=selection.getContext()).getChildren()).length; i<e2; i++) {
					int id = children[i].getId();
					boolean selected = this.selectionTool.selectionState2.isSelected(id);
					// Skips ids already in the target state. For example, SELECT_ALL_COMMAND over
					// children 4, 7 and 9 with 7 already selected collects only 4 and 9.
					if (select && !selected || !select && selected)
						ids.add(new Integer(children[i].getId()));
				}
			}
			else {
				int docId = selection.getCurrentDoc();
				boolean selected = this.selectionTool.selectionState2.isSelected(docId);
				if (select && !selected || !select && selected)
					ids.add(new Integer(selection.getCurrentDoc()));
			}
			
			// Runs even when no id changed; the list is then empty.
			MainFrame.runCommand(new DocumentSelectionCommand(ids, false, select, false));
		}
	}
}
