/*
 * Mutable public holder for one page's items, count and loaded flag, starting empty.
 */
package com.velvalix.shared.model;

import java.util.Vector;

final class PageHolder {

	public Vector items;

	public int count;

	public boolean loaded;

	PageHolder(GroupCollection source) {
		this.items = null;
		this.count = 0;
		this.loaded = false;
	}

}
