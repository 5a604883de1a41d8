/*
 * Builds one page of up to ten documents from the project's top document ids. The page is rendered
 * as HTML for the document browser and as SourcePair entries with the configured icons. Page index
 * -1 gives an empty page without loading. The HTML and the entries are each built on first request
 * and then cached.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.settings.SystemPreferences;
import com.velvalix.shared.ui.TopTenTool;
import com.velvalix.shared.ui2.Asserts;

public class ResultPage implements PairSource{

	private int pageIndex;
	private Document[] documents;
	private int firstIndex;
	private int lastIndex;
	private String queryText;
	private String html;
	private SourcePair[] items;

	public ResultPage( int pageIndex ) {
		
		this.pageIndex = pageIndex;
		
		// Filling every field here means getHtml and getEntries return these empty values as
		// already cached.
		if ( pageIndex == -1 ) {
			this.documents = new Document[ 0 ];
			this.queryText = "";
			this.firstIndex = -1;
			this.lastIndex = -1;
			this.html = "<HTML></HTML>"; 
			this.items = new SourcePair[ 0 ];
			return;
		}
		
		load();
		
	}
	
	public final int getPageIndex() {
		return this.pageIndex;
	}
	
	/**
	 * Returns the html content suitable for the document browser.
	 */
	public final synchronized String getHtml() {
		// Built once from queryText and documents; later calls return the stored string.
		if ( this.html == null ) {
			final StringBuffer sidebar = new StringBuffer();
			sidebar.append( "<HTML>" );
			sidebar.append( "<TITLE></TITLE><BODY>" );
			// the query text
			String out = "<B>" + escapeHtml( this.queryText ) + "</B><P><P>";
			sidebar.append( out );
			// the topics hot items list
			String anchor;
			StringBuilder b;
			for ( int ix = 0; ix < this.documents.length; ix++ ) {
				if ( this.documents[ ix ] != null ) {
					b = new StringBuilder();
					final Document d = this.documents[ ix ];
					Asserts.assertWithMessage( d != null, null );
					// The title and the query text are escaped. The snippet is not, because
					// getSnippet already adds bold and break tags.
					anchor = "<A HREF=document://id=" + d.getUid() + "><B>" + escapeHtml( d.getTitle() ) + "</B></A>";
					b.append( anchor ).append( "<P>" );
					out = b.toString();
					sidebar.append( out );
					out = this.documents[ ix ].getSnippet() + "<P><P>";
					sidebar.append( out );
				}
			}
			sidebar.append( "</BODY></HTML>" );
			// store the result info
			this.html = sidebar.toString();
		}
		return this.html;
	}
	
	/**
	 * Returns the entry name.
	 */
	public final String getName() {
		return TopTenTool.TITLE;
	}

	/**
	 * Returns the hot item positions and their metadata objects.
	 */
	public final synchronized SourcePair[] getEntries() {
		if ( this.items == null ) {
			// One entry per document slot, each with the top-ten icon and the rollover icon from
			// system preferences.
			this.items = new SourcePair[ this.documents.length ];
			final SystemPreferences prefs = Application.getPreferenceData().getSystemPreferences();
			for ( int ix = 0; ix < this.items.length; ix++ ) {
				this.items[ ix ] = new SourcePair( this.documents[ ix ], prefs.getTopTenDocIcon(), prefs.getRolloverFeaturedDocIcon() );
			}
		}
		return this.items;
	}
	
	/**
	 * Loads the documents associated with a given page.
	 */
	private synchronized void load() {
		// get the result index
		final int[] ids = MainFrame.getProject().getTopDocuments().getIds();
		// Example: page 2 with 25 ids gives firstIndex 20, lastIndex min(29, 24) = 24, and five
		// documents. When firstIndex equals ids.length, the page is empty. Beyond that, countDocs
		// goes negative and the array allocation throws NegativeArraySizeException.
		this.firstIndex = this.pageIndex * 10;
		this.lastIndex = Math.min( this.firstIndex + 10 - 1, ids.length - 1 );
		// fetch the docs
		final int countDocs = this.lastIndex - this.firstIndex + 1;
		// fetch the 'page'
		final LabelTable labelTable = MainFrame.getProject().getRenderer();
		final int[] docIds = new int[ countDocs ];
		for ( int ix = 0; ix < docIds.length; ix++ ) {
			docIds[ ix ] = ids[ this.firstIndex + ix ];
		}
		// All ids of the page go to markLabels together before each is fetched one by one with
		// getLabel.
		labelTable.markLabels( docIds, 302 );
		// save them
		this.documents = new Document[ countDocs ];
		for ( int bucket = 0; bucket < this.documents.length; bucket++ ) {
			this.documents[ bucket ] = labelTable.getLabel( docIds[ bucket ]);
		}
		// save the query
		this.queryText = MainFrame.getProject().getTopDocumentsTitle();
	}	

	/**
	 * Encodes plain text for inclusion in the html content.
	 */
	static String escapeHtml( final String s ) {
		if ( s == null ) {
			return null;
		}
		final StringBuffer buf = new StringBuffer( s.length() );
		// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; null input returns null.
		for ( int ix = 0; ix < s.length(); ix++ ) {
			final char c = s.charAt( ix );
			switch ( c ) {
				case '&': buf.append( "&amp;" ); break;
				case '<': buf.append( "&lt;" ); break;
				case '>': buf.append( "&gt;" ); break;
				case '"': buf.append( "&quot;" ); break;
				case '\'': buf.append( "&#39;" ); break;
				default: buf.append( c );
			}
		}
		return buf.toString();
	}
}
