package com.velvalix.publisher.dialogs;

import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.Saveable;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * List model of the group contents in GroupPropertiesDialog. items holds the document ids as
 * Integers and each row shows the title of that document. A title that is not loaded yet shows the
 * id until the document reports it.
 */
final class SliceListModel extends AbstractListModel implements Saveable, RowUpdateListener
{
	GroupPropertiesDialog owner;
	Vector items = new Vector();
	private LabelTable documents;

	SliceListModel( GroupPropertiesDialog owner, int[] ids, LabelTable documents )
	{
		this.owner = owner;
		this.documents = documents;
		for ( int i = 0; i < ids.length; i++ )
		{
			items.addElement( Integer.valueOf( ids[i] ) );
		}
	}

	public final int getSize()
	{
		return items.size();
	}

	public final Object getElementAt( int index )
	{
		Integer id = (Integer) items.elementAt( index );
		Document document = documents.getLabel( id.intValue() );
		if ( document.observeIfMissing( 32, this ) )
		{
			return document.getTitle();
		}
		document.requestFields( 32 );
		return id.toString();
	}

	/**
	 * A copy of the ids, so the value registered with the settings form stays as it was when the
	 * list changes.
	 */
	public final Object saveState()
	{
		return new Vector( items );
	}

	/** A document title arrived: the list is repainted on the event thread */
	public final void update( int flags, Object source )
	{
		SwingUtilities.invokeLater( new RepaintTask2( this ) );
	}
}
