/*
 * Runnable that sets the previous and next buttons from a page index and the filter's page count.
 * It then shows the item's HTML as a ResultPage and ignores any exception from doing so.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.model.PairSource;
import com.velvalix.shared.model.ResultPage;

final class UpdateNavigationTask implements Runnable {
    private TopTenTool panel;
    private int index;
    private PairSource item;

    UpdateNavigationTask(TopTenTool panel, int index, PairSource item) {
	this.panel = panel;
	this.index = index;
	this.item  = item;
    }


    public final void run() {
	// Example: index 0 with 3 pages enables only next, and index 2 enables only previous.
	panel.previousButton.setEnabled( index > 0 );
	panel.nextButton.setEnabled( index < panel.filter.getPageCount()-1 );

	try {
	    panel.pagedTable.setHtml(((ResultPage)item).getHtml());
	} catch( Exception ex ) { /* ignore */ }
    }
}
