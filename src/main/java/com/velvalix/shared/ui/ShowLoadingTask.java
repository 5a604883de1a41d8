/*
 * Runnable that puts a minimal HTML page holding the localized Retrieving_documents... text into
 * the TopTenTool's paged table. Any exception the update throws is ignored.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;

final class ShowLoadingTask implements Runnable {
    private TopTenTool panel;

    ShowLoadingTask(TopTenTool panel) {
	this.panel = panel;
    }


    public final void run() {
	try {
	    String        str   = Messages.getMessages().getString("Retrieving_documents...");
	    
	    panel.pagedTable.setHtml("<HTML><TITLE></TITLE><BODY>" + str + "</BODY></HTML>");
	} catch( Exception ex ) { /* ignore */ }
    }
}
