package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

final class PageLoader extends Thread
{
    private DocBrowserState owner;
    private boolean cancelled;

    PageLoader( DocBrowserState owner )
    {
        super();
        this.owner = owner;
    }

    public final void start()
    {
    	this.cancelled = false;
    	DocBrowserState.instanceCount++;
    	super.start();
    }

    public final void cancel()
    {
        this.cancelled = true;
    }

    public final void run()
    {
    	// --------------------------------- evaluate the selection event ---------------------------------

        if( this.cancelled )
        	return;

        if( this.owner.currentDoc == -1 )
            DocBrowserState.setHtml(this.owner, "<HTML></HTML>" );
        else
        {
            final Document d = MainFrame.getProject().getLabelTable().getLabel( this.owner.currentDoc );
		    final String html = d.getText();
			if( !this.cancelled )
				DocBrowserState.setHtml(this.owner, html );
        }

		if( !this.cancelled )
		{
        	DocBrowserState.postMessage(this.owner, 2, this.owner.queryText );
        	DocBrowserState.postEvent(this.owner, 2 );
        	DocBrowserState.setQueryText(this.owner, null );
		}
    }
}
