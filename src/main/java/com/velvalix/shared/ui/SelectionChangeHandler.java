/*
 * Turns row selection in the topics table into a SelectTopicCommand carrying the ids of the
 * selected topics. Events are skipped while the panel is updating, while the selection is still
 * adjusting, when hasSelectedTopics is off, or while the sorter is sorting. When present, the
 * unselect-all and copy buttons are enabled only if at least one row is selected.
 */
package com.velvalix.shared.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectTopicCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.ui2.TableSorter;

final class SelectionChangeHandler implements ListSelectionListener {
    private TopicsPanel owner;

    SelectionChangeHandler(TopicsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if(owner.updating || e.getValueIsAdjusting() || !owner.hasSelectedTopics)
            return;

        if(((TableSorter) owner.table.getModel()).isSorting())
            return;
        int[] list = owner.table.getSelectedRows();
        if(owner.unselectAllButton != null)
            owner.unselectAllButton.setEnabled(list.length > 0);
        if(owner.copyButton != null)
            owner.copyButton.setEnabled(list.length > 0);
        int[] itemList = new int[list.length];
        ItemIdList ids = MainFrame.getProject().getAxis();

        for(int index = 0; index < list.length; ++index) {
            // View rows are converted to model rows before the axis lookup, so sorting does not
            // change which id is sent; view row 0 mapped to model row 4 sends the axis id at 4.
            itemList[index] = ids.getIdAt(((TableSorter) owner.table.getModel()).toModelRow(list[index]));
        }

        // With no rows selected, an empty id array is still sent.
        MainFrame.runCommand((Command) new SelectTopicCommand(itemList));
    }
}
