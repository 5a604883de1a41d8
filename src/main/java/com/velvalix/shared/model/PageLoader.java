/*
 * A background thread loads the HTML text for the owner panel's current document and publishes it.
 * start clears the cancel flag and increments the shared ParentPanel counter. cancel sets the flag
 * under the owner's lock, and run checks it again under that lock, so a cancelled load, or one
 * whose document was replaced, does not set the text.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

final class PageLoader extends Thread
{
    private ParentPanel owner;
    private boolean cancelled;

    PageLoader( ParentPanel owner )
    {
        super();
        this.owner = owner;
    }

    public final void start()
    {
    	this.cancelled = false;
    	ParentPanel.counter++;
    	super.start();
    }

    public final void cancel()
    {
        synchronized( this.owner )
        {
            this.cancelled = true;
        }
    }

    public final void run()
    {
    	// --------------------------------- evaluate the selection event ---------------------------------

        if( this.cancelled )
        	return;

        if( this.owner.currentDoc == -1 )
            this.owner.setQueryText( "<HTML></HTML>" );
        else
        {
            final int doc = this.owner.currentDoc;
            final Document d = MainFrame.getProject().getRenderer().getLabel( doc );
		    final String html = d.getText();
			// getText may wait for loading, so it runs outside the owner lock. The recheck of
			// currentDoc drops the result if the selection moved in the meantime.
			synchronized( this.owner )
			{
				if( !this.cancelled && this.owner.currentDoc == doc )
					this.owner.setQueryText( html );
			}
        }

		if( !this.cancelled )
		{
        	this.owner.notifyObservers( 2, this.owner.queryText );
        	this.owner.postEvent( 2 );
        	this.owner.queryLoader = null;
		}
    }
}
