package com.velvalix.shared.ui;

import com.velvalix.shared.command.ChangeCurrentDocCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.ui2.SwingHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * When a row in the table is selected, the previous/next buttons are
 * updated to reflect the selection.  Unless the viewer is busy, the
 * current document is then changed to the document in the selected row.
 */
final class GroupSelectionListener implements ListSelectionListener
{
    private DocumentViewer view;


    GroupSelectionListener(DocumentViewer view)
    {
        this.view = view;
    }


    /**
     * Handle the selection change.
     */
    public final void valueChanged(ListSelectionEvent e)
    {
        //  Ignore events caused by adjusting the selection.
        if (e.getValueIsAdjusting())  return;
        
        // The row read, the queued button updates and the selectedDocId check and write all run
        // while holding the viewer's monitor. The buttons change on the event thread: this may run
        // on a loader thread, and enabling a button there takes the tree lock under the monitor.
        synchronized(view)
        {
            ParentPanel state;
            // getSelectedRow returns -1 when no row is selected, which disables both buttons
            // below.
            int selectedRow = view.documentTable.getSelectedRow();
    
            // Previous needs a row above the selection, next a row below; with 5 rows and row 4
            // selected, only previous is enabled.
            SwingHelper.setEnabledLater(view.previousButton, selectedRow > 0);
            SwingHelper.setEnabledLater(view.nextButton, (selectedRow >= 0) &&
                                  (selectedRow < view.documentTable.getRowCount()-1));
    
            //  Don't send any selection change events through the
            //  framework while the viewer is busy.
            if (view.busy == true)  return;
    
            //  Translate the selected row into an index into the docs
            //  array.  Rows that are not documents give a negative index.
            int index = view.documentSelection.toModelRow(selectedRow);
    
            // A row with a null document still gets through here and yields id -1 below.
            if (index < 0)  return;
    
            //  Get the new document ID.
            int nextDocId = view.docs[index] != null ? view.docs[index].getId() : -1;
    
            //  Don't update anything if they selected the same document.
            if (view.selectedDocId == nextDocId)  return;  else  view.selectedDocId = nextDocId;
    
            //  Get the current document state from the model.
            state = (ParentPanel)view.selectionState.current();
    
            //  Nothing to do when no current document is set.
            if (state == null)  return;
    
            //  If a document was selected, then run the selection change command.
            MainFrame.runCommand(new ChangeCurrentDocCommand(nextDocId));
        }
    }
}
