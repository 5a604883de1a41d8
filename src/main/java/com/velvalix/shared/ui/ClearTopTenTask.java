/*
 * Runnable that resets the paged table navigator of the given TopTenTool. Any exception from the
 * reset is printed to standard output instead of being rethrown.
 */
package com.velvalix.shared.ui;

final class ClearTopTenTask implements Runnable {
    private TopTenTool panel;

    ClearTopTenTask(TopTenTool panel) {
	this.panel = panel;
    }


    public final void run() {
	try {
	    panel.pagedTable.resetNavigator();
	} catch( Exception ex ) {
	    System.out.println("Exception while clearing the top ten tool=" + ex);
	}
    }
}
