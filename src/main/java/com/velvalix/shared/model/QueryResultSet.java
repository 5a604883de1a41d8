package com.velvalix.shared.model;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * A container of entities provided by one or more containers
 * of document ids.
 */
public final class QueryResultSet extends AbstractIdResult {
	// the query snapshot
	private QueryCircle query = null;
	// list of document ids
	private int[] ids = null;

	public QueryResultSet( QueryCircle query ) {
		this( query, -1 );
	}

	public QueryResultSet( int id ) {
		this( null, id );
	}

	private QueryResultSet( QueryCircle query, int id ) {
		super( 1 );
		// add query snapshot
		if ( query != null ) {
			this.query = new QueryCircle( query );
		}
		// wrap the selected id
		if ( id != -1 ) {
			this.ids = new int[] { id };
		}
	}

	/**
	 * Constructs an entities object from a set of document ids.
	 * @param ids The input document set.
	 */
	public QueryResultSet( int[] ids ) {
		super( 1 );
		// store the documents as entities
		this.ids = new int[ ids.length ];
		System.arraycopy( ids, 0, this.ids, 0, ids.length );
	}

	/**
	 * Returns the query that produced this snapshot.
	 * @return The corresponding query. May be null.
	 */
	public final QueryCircle getQuery() {
		return this.query;
	}

	/**
	 * Returns the ids that apply to this entity.
	 * @return The list of document ids.
	 */
	public final int[] getIds() {
		return this.ids;
	}

	// ---------------------------------- ChildProvider abstracts -----------------------------------------

	/**
	 * Return the children.
	 */
	public final ChildEntry[] getChildren() {
		final Vector entries = new Vector();
		final HashSet set = new HashSet();
		if ( this.primaryIds != null ) {
			addChildren( entries, set, this.primaryIds, 0 );
		} else if ( this.ids != null ) {
			addChildren( entries, set, this.ids, 0 );
		}
		if ( this.secondaryIds != null ) {
			addChildren( entries, set, this.secondaryIds, 2 );
		}
		if ( this.tertiaryIds != null ) {
			addChildren( entries, set, this.tertiaryIds, 0 );
		}
		// save it
		final ChildEntry[] documents = new ChildEntry[ entries.size() ];
		int ix = 0;
		for ( Enumeration enum1 = entries.elements(); enum1.hasMoreElements(); ) {
			documents[ ix++ ] = ( ChildEntry )enum1.nextElement();
		}
		return documents;
	}
}
