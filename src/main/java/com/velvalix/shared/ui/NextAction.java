/*
 * Runs a TopTenPageAction for the page after the topic table's current ResultPage, but only when
 * that index is within the filter's page count.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.TopTenPageAction;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ResultPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextAction implements ActionListener {
    private TopTenTool owner;


    NextAction(TopTenTool owner) {
	this.owner = owner;
    }


    public final void actionPerformed(ActionEvent e) {
	ResultPage root = (ResultPage)owner.topicTable.getCurrent();
        int        next;

	// With 3 pages the last index is 2, so from page 2 next is 3 and no command runs.
	if( (next=root.getPageIndex()+1) <= owner.filter.getPageCount()-1 ) {
	    MainFrame.runCommand( new TopTenPageAction(next) );
	}
    }
}
