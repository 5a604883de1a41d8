/*
 * Runs a TopTenPageAction for the page before the topic table's current ResultPage when that index
 * is not negative.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.TopTenPageAction;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ResultPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousAction implements ActionListener {
    private TopTenTool owner;


    PreviousAction(TopTenTool owner) {
	this.owner = owner;
    }


    public final void actionPerformed(ActionEvent e) {
	ResultPage root = (ResultPage)owner.topicTable.getCurrent();
	int        prev;

	// From page 0, prev is -1 and no command runs.
	if( (prev=root.getPageIndex()-1) >= 0 ) {
	    MainFrame.runCommand( new TopTenPageAction(prev) );
	}
    }
}
