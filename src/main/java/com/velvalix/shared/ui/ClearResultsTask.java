/*
 * Runnable that resets the paged table navigator of the given TopTenTool and discards any
 * exception the reset throws.
 */
package com.velvalix.shared.ui;

final class ClearResultsTask implements Runnable {
    private TopTenTool panel;

    ClearResultsTask(TopTenTool panel) {
	this.panel = panel;
    }


    public final void run() {
	try {
	    panel.pagedTable.resetNavigator();
	} catch( Exception ex ) { /* just clear, nothing else */ }
    }
}
