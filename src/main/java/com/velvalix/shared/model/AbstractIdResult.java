package com.velvalix.shared.model;

/**
 * An entity that has child entities by virtue of being
 * a container of document ids.
 *
 */
public abstract class AbstractIdResult extends ChildProvider {
	// collection of document ids
	protected int[] primaryIds = null;
	protected int[] secondaryIds = null;
	protected int[] tertiaryIds = null;

	/**
	 * Creates an entity having the document ids as
	 * children.
	 * @param kind The logical type of the entity.
	 */
	public AbstractIdResult( int kind ) {
		super( kind, false );
	}

	/**
	 * Loads a snapshot of the current non empty results.
	 * @param model The source query structure.
	 */
	public final synchronized void loadIds( ImplicitQuery model ) {
		int[] rightCriterionDocIds = model.getRightList().getIds();
		if ( rightCriterionDocIds != null ) {
			this.primaryIds = new int[ rightCriterionDocIds.length ];
			System.arraycopy( rightCriterionDocIds, 0, this.primaryIds, 0, rightCriterionDocIds.length );
		}
		int[] midCriterionDocIds = model.getSecondaryList().getIds();
		if ( midCriterionDocIds != null ) {
			this.secondaryIds = new int[ midCriterionDocIds.length ];
			System.arraycopy( midCriterionDocIds, 0, this.secondaryIds, 0, midCriterionDocIds.length );
		}

		int[] leftCriterionDocIds = model.getPrimaryList().getIds();
		if ( leftCriterionDocIds != null ) {
			this.tertiaryIds = new int[ leftCriterionDocIds.length ];
			System.arraycopy( leftCriterionDocIds, 0, this.tertiaryIds, 0, leftCriterionDocIds.length );
		}

		// we have snapshotted the final result
		setReady( true );
	}

	// ------------------------------------- ChildProvider overrides ---------------------------------------

	/**
	 * Restores the query snapshot to a non loaded state.
	 */
	public final synchronized void restore() {
		super.restore();
		this.primaryIds = null;
		this.secondaryIds = null;
		this.tertiaryIds = null;
	}
}
