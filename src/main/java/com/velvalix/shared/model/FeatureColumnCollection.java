/*
 * Holds a fixed-size array of result pages that allocatePages sizes and clear discards, creating
 * each page lazily on first access through getPage. Observers hear 2 after allocation and 4 after
 * clearing; cleared starts true and flips with each of those calls.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class FeatureColumnCollection implements ItemObservable {

	private ResultPage[] pages = null;

	private boolean cleared = true;

	private ObservableHandler observers;
	
	public FeatureColumnCollection() {
		observers = new ObservableHandler();
	}

	/**
	 * Out-of-range requests, and any call before allocatePages, return a fresh ResultPage(-1) that
	 * is not stored; after allocatePages(3), getPage(3) or getPage(-1) yields such a page.
	 */
	public final synchronized ResultPage getPage(int page) {
		if (pages == null || page < 0 || page >= pages.length)
			return new ResultPage(-1);

		// Created on first access and cached, so later calls return the same instance.
		if (pages[page] == null)
			pages[page] = new ResultPage(page);

		return pages[page];
	}

	public final synchronized void clear() {
		pages = null;
		cleared = true;
		notifyObservers(4, this);
	}

	public final synchronized void allocatePages(int size) {
		Asserts.assertWithMessage(size >= 0, null);
		pages = new ResultPage[size];
		cleared = false;
		notifyObservers(2, this);
	}
	
	public final int getPageCount(){
		if(pages != null)
			return pages.length;
		else
			return 0;
	}

	public final boolean isCleared() {
		return cleared;
	}

	public final String toString() {
		if (pages == null) {
			return "TopTenPageCollection: cleared";
		}

		int count = 0;

		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null)
				count++;
		}

		// count is the number of pages created so far; total comes from the project's document id
		// list, not from pages.length.
		int total = MainFrame.getProject().getDocumentIds().getIds().length;
		
		return "FeatureColumnCollection: " + count + "/" + total
				+ "pages fetched";
	}

	public final void addObserver(RowUpdateListener listener, int what) {
		observers.addObserver(listener, what);
	}

	public final void removeObserver(RowUpdateListener listener) {
		observers.removeObserver(listener);
	}

	public final void removeObserver(RowUpdateListener listener, int what) {
		observers.removeObserver(listener, what);
	}

	private void notifyObservers(int what, Object from) {
		observers.dispatch(what, from);
	}
}
