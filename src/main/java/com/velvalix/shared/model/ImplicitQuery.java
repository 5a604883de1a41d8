package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.message.CancelRequestMessage;
import com.velvalix.shared.message.IdResponseMessage;
import com.velvalix.shared.message.ImplicitLinksAndLabelsResponseMessage;
import com.velvalix.shared.message.ImplicitQueryMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.TemporaryDocumentsResponseMsg;
import com.velvalix.shared.settings.SearchSamplingPrefs;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Point;

/**
 * Holds the results of an implicit query - the anchor circle and the lists
 * of document ids retrieved for it. Only responses belonging to the current
 * query are accepted.
 */
public final class ImplicitQuery extends ObservableHandler 
		implements ItemObservable, RowUpdateListener, 
			Saveable, MessageListener {

	/* id of the query document, or -1 if none */
	private int currentIndex;

	/* id of active query or -1 if no query currently active */
	private int activeQueryId;

	/* id of a further pending request, or -1 if none */
	private int pendingCancelId;

	/* radius of the query circle */
	private int maxResults;

	/* circle representation */
	private QueryCircle anchor;

	/* linked document ids */
	private IdSelection primaryList;

	/* temporary document ids */
	private IdSelection secondaryList;

	/* label ids */
	private IdSelection leftList;

	/* label disclosures */
	private int[] selectedIds;

	/* ids from the id response */
	private IdSelection rightList;

	Visualization owner;

	private int pageSize; // updated from the search sampling preferences

	private int pageCount;

	/**
	 * Sets up the initial state and registers for changes of the search
	 * sampling preferences.
	 * 
	 * @param state
	 *            View associated with retrieved results
	 */
	public ImplicitQuery(Visualization state) {
		// -1 marks "none" for each id field.
		activeQueryId = -1;
		pendingCancelId = -1;
		currentIndex = -1;
		anchor = null;

		primaryList = new IdSelection(8, 16);
		secondaryList = new ControlledGroup(this, 268435456,
				32);
		leftList = new IdSelection(64, 128);
		selectedIds = null;
		rightList = new IdSelection(256, 512);

		this.owner = state;
		// These defaults are replaced just below by the preference values.
		maxResults = 2000;
		pageSize = 10;
		pageCount = 10;

		SearchSamplingPrefs settings = Application.getPreferenceData().getSearchSamplingPrefs();

		// Registers for properties 8 and 16, the only ones update accepts.
		settings.addObserver(this, 8);
		settings.addObserver(this, 16);
		this.pageSize = settings.getNumImplicitLinks();
		this.pageCount = settings.getNumQcircleDocs();
	}

	/**
	 * Starts an asynchronous ImplicitQueryMessage for the given document. If
	 * this ImplicitQueryData is already performing another query, that query
	 * is cancelled immediately.
	 * 
	 * @param main
	 *            Document whose id will be the basis for the ImplicitQuery
	 */
	public final synchronized void query(Document main,
			int[] defaultPageList, int defaultLabelTree) {

		// Cancel before reset: reset sets activeQueryId to -1 without sending a cancel, so the old
		// request would keep its handler.
		if (isActive())
			cancelQuery();

		reset();

		// The circle's radius is maxResults; setAnchor copies the radius back.
		setAnchor(new QueryCircle(new Point(main.getLocation()), maxResults));

		// The value returned by sendMessage is the request uid. onMessage drops responses carrying
		// any other uid.
		activeQueryId = owner.getConnection().sendMessage(
				new ImplicitQueryMessage(main, maxResults, defaultPageList,
						defaultLabelTree, pageSize, pageCount), this);
	}

	/**
	 * Starts an asynchronous ImplicitQueryMessage for the given document ids,
	 * anchored at the first of them. If this ImplicitQueryData is already
	 * performing another query, that query is cancelled immediately.
	 * 
	 * @param queries
	 *            Document ids that form the query
	 */
	public final synchronized void queryByIds(int[] queries,
			int[] defaultPageList, int defaultLabelTree) {

		if (isActive())
			cancelQuery();

		reset();

		// Anchored at the rendered location of the first id, so queries must not be empty.
		Point poi = owner.getRenderer().getLabel(queries[0]).getLocation();
		setAnchor(new QueryCircle(poi, maxResults));

		activeQueryId = owner.getConnection().sendMessage(
				new ImplicitQueryMessage(queries, maxResults, defaultPageList,
						defaultLabelTree, pageSize, pageCount), this);
	}

	/**
	 * Starts an asynchronous ImplicitQueryMessage based solely on the given
	 * query circle anchor. If this ImplicitQueryData is already performing
	 * another query, that query is cancelled immediately.
	 * 
	 * @param anchor
	 *            circle that defines the query
	 */
	public final synchronized void queryAt(QueryCircle anchor,
			int[] defaultPageList, int defaultLabelTree) {

		if (isActive())
			cancelQuery();

		reset();
		setAnchor(anchor);

		// No maxResults is passed; the radius comes from the anchor.
		activeQueryId = owner.getConnection().sendMessage(
				new ImplicitQueryMessage(anchor, defaultPageList,
						defaultLabelTree, pageSize, pageCount), this);
	}

	/**
	 * Starts an asynchronous ImplicitQueryMessage for the given document and
	 * anchor. The anchor is set before the query starts. If this
	 * ImplicitQueryData is already performing another query, that query is
	 * cancelled immediately. Unlike the other queries, the right list is kept.
	 * 
	 * @param doc
	 *            Document whose id is the basis for the ImplicitQuery
	 * @param anchor
	 *            circle whose radius is the basis for the query
	 */
	public final synchronized void queryFrom(Document doc, QueryCircle anchor,
			int[] defaultPageList, int defaultLabelTree) {

		if (isActive())
			cancelQuery();

		// Same steps as reset, except that rightList is kept.
		setAnchor((QueryCircle) null);

		primaryList.clearIds();
		secondaryList.clearIds();
		leftList.clearIds();
		selectedIds = null;

		activeQueryId = -1;
		if (pendingCancelId != -1) {
			owner.getConnection().sendMessage(new CancelRequestMessage(
					pendingCancelId), this);
			owner.getConnection().clearHandler(pendingCancelId);
			pendingCancelId = -1;
		}

		dispatch(8192, this);

		// The anchor is set after the 8192 event, so observers see the cleared state first and
		// then the new anchor.
		setAnchor(anchor);

		activeQueryId = owner.getConnection().sendMessage(
				new ImplicitQueryMessage(doc, anchor, defaultPageList,
						defaultLabelTree, pageSize, pageCount), this);
	}

	/**
	 * Starts an asynchronous ImplicitQueryMessage for the given contour, with
	 * no anchor set. If this ImplicitQueryData is already performing another
	 * query, that query is cancelled immediately.
	 * 
	 * @param dragContour
	 *            contour that defines the query
	 */
	public final synchronized void queryWith(Contour dragContour,
			int[] defaultPageList, int defaultLabelTree) {

		if (isActive())
			cancelQuery();

		reset();

		// Assigned directly, bypassing setAnchor: event 2 is not fired and maxResults keeps its
		// value.
		anchor = null;
		dispatch(4, this);

		activeQueryId = owner.getConnection().sendMessage(
				new ImplicitQueryMessage(dragContour, defaultPageList,
						defaultLabelTree, pageSize, pageCount), this);
	}

	/**
	 * Cancel the currently active query immediately so its results don't
	 * interfere with the new ImplicitQueryData.
	 */
	public final synchronized void cancelQuery() {
		// The cancel request is sent first, then the handler is cleared, so no later response for
		// that uid reaches this listener.
		if (isActive()) {
			owner.getConnection().sendMessage(new CancelRequestMessage(
					activeQueryId), this);
			owner.getConnection().clearHandler(activeQueryId);
			activeQueryId = -1;
		}
	}

	/**
	 * Nullify query by clearing all data lists and cancelling a pending request.
	 */
	private synchronized void reset() {
		setAnchor((QueryCircle) null);

		primaryList.clearIds();
		secondaryList.clearIds();
		rightList.clearIds();
		leftList.clearIds();
		selectedIds = null;

		activeQueryId = -1;
		if (pendingCancelId != -1) {
			owner.getConnection().sendMessage(new CancelRequestMessage(
					pendingCancelId), this);
			owner.getConnection().clearHandler(pendingCancelId);
			pendingCancelId = -1;
		}

		dispatch(8192, this);
	}

	/**
	 * Clears all data lists.
	 */
	public final synchronized void clear3() {
		reset();
	}

	/**
	 * Determines if this ImplicitQueryData is currently performing a query.
	 * 
	 * @return true if this ImplicitQueryData is currently performing a query,
	 *         false otherwise.
	 */
	private synchronized boolean isActive() {
		// A query is active from the moment it is sent until its links-and-labels response arrives
		// or it is cancelled.
		return (activeQueryId != -1);
	}

	/**
	 * Gets the anchor defining the area of relevance for the results.
	 * 
	 * @return The QueryCircle defining the area of relevance for the results.
	 */
	public final QueryCircle getAnchor() {
		return anchor;
	}

	/**
	 * Gets the list of linked document ids.
	 * 
	 * @return The list of linked document ids.
	 */
	public final IdSelection getPrimaryList() {
		return primaryList;
	}

	/**
	 * Gets the list of temporary document ids.
	 * 
	 * @return The list of temporary document ids.
	 */
	public final IdSelection getSecondaryList() {
		return secondaryList;
	}

	/**
	 * Gets the list of ids from the id response.
	 * 
	 * @return The list of ids from the id response.
	 */
	public final IdSelection getRightList() {
		return rightList;
	}

	public final IdSelection getLeftList() {
		return leftList;
	}

	/**
	 * Gets the radius of the query circle.
	 * 
	 * @return The radius of the query circle.
	 */
	public final int getMaxResults() {
		return maxResults;
	}

	/**
	 * Sets the anchor to be used for this ImplicitQuery.
	 */
	public final void setAnchor(QueryCircle anchor) {
		this.anchor = anchor;

		// A null anchor keeps the previous maxResults.
		if (anchor != null)
			maxResults = anchor.getRadius();

		dispatch(2, this);
	}

	/**
	 * Stores the data retrieved in response to the query in the internal
	 * arrays.
	 */
	public final synchronized void onMessage(Message msg) {
		Asserts
				.assertWithMessage(msg instanceof TemporaryDocumentsResponseMsg
						|| msg instanceof ImplicitLinksAndLabelsResponseMessage
						|| msg instanceof IdResponseMessage,
						"Wrong type of message passed to ImplicitQueryData");

		// Stale responses are ignored: the uid must match the active or the pending request.
		if (msg.getUid() != activeQueryId && msg.getUid() != pendingCancelId) {
			return;
		}

		if (msg instanceof TemporaryDocumentsResponseMsg) {
			TemporaryDocumentsResponseMsg data = (TemporaryDocumentsResponseMsg) msg;

			currentIndex = data.getQueryDocId();
			int[] items = new int[] { currentIndex };

			// A query document id of -1 means no document, and then nothing is marked.
			if (currentIndex == -1)
				items = null;

			if (items != null)
				owner.getStatusTracker().selectIndices(items);

			secondaryList.setIds(data.getTempDocIds());

			dispatch(2048, this);
			// Temporary-document and id responses return without clearing the handler or ending
			// the query. Only the links-and-labels response finishes it.
			return;
		}

		if (msg instanceof IdResponseMessage) {
			IdResponseMessage response = (IdResponseMessage) msg;
			rightList.setIds(response.getIds());
			return;
		}

		ImplicitLinksAndLabelsResponseMessage data = (ImplicitLinksAndLabelsResponseMessage) msg;
		
		// While a pending id is set, only its own response overwrites the lists. A response to the
		// active query then only finishes that query.
		if (pendingCancelId == -1 || msg.getUid() == pendingCancelId) {
			primaryList.setIds(data.getLinkedDocIds());
			leftList.setIds(data.getLabelIds());		
			selectedIds = data.getLabelDisclosures();
		}

		owner.getConnection().clearHandler(msg.getUid());

		// A pending response fires 16384 and clears the pending id. Otherwise 4096 fires and the
		// query becomes inactive.
		if (msg.getUid() == pendingCancelId) {
			dispatch(16384, this);
			pendingCancelId = -1;
		} else {
			dispatch(4096, this);
			activeQueryId = -1;
		}
	}

	/** Creates and returns a snapshot of the current lists in use */
	public final Object saveState() {
		State state = new State(this);

		// The anchor is copied, and the lists go through getIds. selectedIds is stored as the same
		// array reference.
		state.anchor = (anchor == null) ? null : new QueryCircle(anchor);
		state.primaryList = primaryList.getIds();
		state.secondaryList = secondaryList.getIds();
		state.rightList = rightList.getIds();
		state.leftList = leftList.getIds();
		state.selectedIds = selectedIds;
		state.maxResults = maxResults;
		// Holds currentIndex, the query document id, not a request uid.
		state.activeQueryId = currentIndex;

		return state;
	}

	/**
	 * Discards the current lists and restores them from a saved state.
	 */
	public final void restoreState(Object obj) {
		State state = (State) obj;

		// setAnchor sets maxResults from the anchor, and the saved value then overwrites it.
		// activeQueryId and pendingCancelId are untouched, so a running query continues.
		setAnchor(state.anchor);
		if (state.primaryList == null)
			primaryList.clearIds();
		else
			primaryList.setIds(state.primaryList);

		if (state.secondaryList == null)
			secondaryList.clearIds();
		else
			secondaryList.setIds(state.secondaryList);

		if (state.rightList == null)
			rightList.clearIds();
		else
			rightList.setIds(state.rightList);

		if (state.leftList == null)
			leftList.clearIds();
		else
			leftList.setIds(state.leftList);

		selectedIds = state.selectedIds;
		maxResults = state.maxResults;
		currentIndex = state.activeQueryId;
	}

	/** Called on property change - pageCount and pageSize */
	public final void update(int property, Object object) {
		// New sizes apply only to queries sent after this call.
		SearchSamplingPrefs data = (SearchSamplingPrefs) object;
		boolean found = false;

		if (property == 8) {
			pageCount = data.getNumQcircleDocs();
			found = true;
		}

		if (property == 16) {
			pageSize = data.getNumImplicitLinks();
			found = true;
		}
		Asserts.assertWithMessage(found, "Wrong update in ImplicitQueryData");
	}
}
