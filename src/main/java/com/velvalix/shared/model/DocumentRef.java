/*
 * Pairs a document id with a byte rank. On the first getDocument call it fetches the Document
 * through the project's renderer and caches it; toString shows that document's title.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;

public class DocumentRef
{
	private int id;
	private Document document = null;
	private byte rank;

	public DocumentRef( int id, byte rank )
	{
		this.id = id;
		this.rank = rank;
	}

	public final int getId()
	{
		return this.id;
	}

	public final Document getDocument()
	{
		if( this.document == null )
			this.document = MainFrame.getProject().getRenderer().getLabel( this.id );

		return this.document;
	}

	public final int getRank()
	{
		return this.rank;
	}

	public String toString()
	{
		return getDocument().getTitle();
	}
}
