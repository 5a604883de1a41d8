/*
 * Copies the labels of the topics selected in the table to the system clipboard, one label per
 * line, in the order getSelectedRows returns the view rows.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.ui2.TableSorter;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopySelectedRowsListener implements ActionListener {

  private ClipboardOwner owner;
  private TopicsPanel topicsPanel;

  CopySelectedRowsListener(TopicsPanel topicspanel, ClipboardOwner clipboardowner) {
    topicsPanel = topicspanel;
    owner = clipboardowner;
  }

  public final void actionPerformed(ActionEvent actionevent) {
    String s = "";
    int selectedRows[] = topicsPanel.table.getSelectedRows();
    ItemIdList axis = MainFrame.getProject().getAxis();
    for(int i = 0; i < selectedRows.length; i++) {
      // Selected indices are view rows of the sorted table; toModelRow maps each back to an axis
      // row, whose id then finds the item.
      int id = axis.getIdAt(((TableSorter) topicsPanel.table.getModel()).toModelRow(selectedRows[i]));
      s = s + axis.getItem(id).getLabel();
      // Each label ends with a newline, so rows labelled A and B give A, newline, B, newline.
      s = s + "\n";
    }

    StringSelection stringselection = new StringSelection(s);
    topicsPanel.getToolkit().getSystemClipboard().setContents(stringselection, owner);
  }
}
