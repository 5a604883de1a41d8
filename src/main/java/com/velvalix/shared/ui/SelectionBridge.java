/*
 * Maps text events to document selection for the top-ten tool. Added text whose parsed document id
 * is not -1 sets the topic table's index, and clearing sets that index to -1. Removed text with a
 * valid id runs a SelectDocumentCommand for that document. Text that parses to -1 is ignored on
 * add and on remove.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocumentUrlParser;
import com.velvalix.shared.ui2.ItemListener2;
import com.velvalix.shared.ui2.TextEvent;

final class SelectionBridge implements ItemListener2 {
    private TopTenTool owner;

    SelectionBridge(TopTenTool owner) {
        this.owner = owner;
    }

    @Override
    public final void itemAdded(TextEvent e) {
        int docId;
        if((docId = DocumentUrlParser.parseDocumentId(e.getText())) != -1)
            owner.topicTable.setIndex(docId);
    }

    @Override
    public final void itemsCleared() {
        owner.topicTable.setIndex(-1);
    }

    @Override
    public final void itemRemoved(TextEvent e) {
        int docId;
        if((docId = DocumentUrlParser.parseDocumentId(e.getText())) != -1)
            MainFrame.runCommand((Command) new SelectDocumentCommand(docId));
    }
}
