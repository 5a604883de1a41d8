package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.message.DocsContainingTermsResponseMessage;
import com.velvalix.shared.message.IdRangeMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.settings.SearchSamplingPrefs;
import com.velvalix.shared.ui2.Asserts;

import java.util.Date;
import java.util.Vector;

/**
 * Document group whose ids come from a list of topic ids rather than a query. Query, rank, published,
 * enabled, set2 and writeTo assert instead of doing anything.
 */
public final class TopicIndexGroup extends DocGroup {
	
	private int[] topicIds;
	private int topicCount;
	
	private boolean loaded = true;

	/** Uid of the request whose reply is awaited, or -1; replies to earlier requests are dropped. */
	private int requestUid = -1;
	
	public TopicIndexGroup (DataItemCollection col) {
		super(-10, col);
		setName("Topic Index");
		setActive(false);
		
		// Do this so that no network hit will occur
		setIds(new int[0]);
		
		setEndTime(new Date());
		setStartTime(new Date());
		
		setGroupType((byte) 64);
		
		// With an empty list, requestFields takes the empty branch and sends no message, but
		// loaded is left false, so it is set back below.
		requestTopics(new int[0]);
		
		loaded = true;
	}
	
	public final synchronized void reset () {
		super.reset();
		setIds(new int[0]);
		setGroupType((byte) 64);
		loaded = true;
	}
	
	public final void writeTo (ByteWriter out) {
		Asserts.assertWithMessage(false, "Invalid method for TopicIndexGroup");
	}	
	
	public final synchronized void requestFields (int mask) {
		
		// Only mask 16, the id list, is handled here; other masks are ignored.
		if (mask == 16) {
			
			// No need to waste a network hit for this
			if (topicIds == null || topicIds.length == 0) {
				// An empty or null topic list yields an empty id array without a request, and
				// setIds still wakes any waiting thread.
				setIds(new int[0]);
			} else if (!loaded || !hasData(mask)) {
				// Marks the current topic list as requested; requestTopics clears this again.
				loaded = true;			
				
				SearchSamplingPrefs prefs = Application.getPreferenceData().getSearchSamplingPrefs();
				IdRangeMessage msg = new IdRangeMessage(topicIds, prefs.getNumSearchDocs());
	            requestUid = getDispatcher().sendMessage(msg, this);
				
	            // The ids of the previous topic list are dropped, so getIds waits for this reply.
	            invalidate();
			}
		}
	}
	
	public final synchronized String getQueryString () {
		Asserts.assertWithMessage(false, "Invalid method for TopicIndexGroup");
		return super.getQueryString();
	}
	
	public final synchronized byte getGroupType () {
		refreshStateKey();
		// Always reports 4, whatever value setGroupType stored.
		return 4;
	}
	
	public final synchronized byte getRank () {
		Asserts.assertWithMessage(false, "Invalid method for TopicIndexGroup");		
		return super.getRank();
	}
	
	public final synchronized Vector getKeywords () {
		refreshStateKey();
		return new Vector();
	}
	
	public final synchronized int[] getTags () {
		refreshStateKey();
		// Returns the stored topic array itself, so callers must not modify it.
		return topicIds;
	}
	
	public final synchronized boolean isPublished () {
		refreshStateKey();
		return false;
	}
	
	public final synchronized boolean isEnabled () {
		refreshStateKey();
		return false;
	}
	
	
	//** DUMMY METHODS **//	
	public final synchronized void setQueryString (String data) {
		Asserts.assertWithMessage(false, "invalid method called for TopicIndexGroup");
	}
	
	public final synchronized void setRank (byte data) {
		Asserts.assertWithMessage(false, "invalid method called for TopicIndexGroup");
	}
	//** END DUMMY METHODS **//
	public final synchronized int getNumDocs () {
		// Length of the last array passed to setIds.
		return topicCount;
	}
	
	public final synchronized void setIds (int[] ids) {
		topicCount = ids.length;
		
		super.setIds(ids);
		// Wakes threads waiting on this object's monitor so a caller waiting for the ids can
		// continue.
		notifyAll();
	}
	
	public final synchronized int[] getIds () {				
		
		if (!hasData(16)) {
			requestFields(16);
		}
		
		refreshStateKey();
		// Blocks until the ids arrive; an empty topic list resolves at once because requestFields
		// sets an empty array.
		waitFor(16);
		return super.getIds();
	}

	public final synchronized void requestTopics (int[] topicIds) {
		// Clearing loaded makes requestFields send a new request even if ids from an earlier list
		// are cached.
		loaded = false;
		requestUid = -1;
		this.topicIds = topicIds;
		setStartTime(new Date());
		requestFields(16);
		notifyObservers(1073741824, this);
	}
	
	public final synchronized void onMessage(Message msg) {
		// Only DocsContainingTermsResponseMessage replies are expected; anything else fails the
		// assertion before the cast.
		Asserts.assertCondition(msg instanceof DocsContainingTermsResponseMessage);
		
		DocsContainingTermsResponseMessage reply = (DocsContainingTermsResponseMessage) msg;
		if (reply.getUid() == requestUid) {
			setIds(reply.getDocIds());
		}
		
		// Release the dispatcher's handler for this reply
		getDispatcher().clearHandler(reply.getUid());
	}
	
	// These are meaningless for a tag group -- we need to get rid of this inheritance
	public final synchronized void setPublished(boolean published) {
		Asserts.assertWithMessage(false, "invalid method called for TopicIndexGroup");
	}
	
	public final synchronized void setEnabled(boolean enabled) {
		Asserts.assertWithMessage(false, "invalid method called for TopicIndexGroup");
	}
	
	public final synchronized void set(DataItem data, int mask) {
		Asserts.assertWithMessage(false, "invalid method called for TopicIndexGroup");
	}
}
