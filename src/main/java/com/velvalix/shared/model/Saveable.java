package com.velvalix.shared.model;

/**
 * Returns an opaque snapshot. GroupCollection returns a SelectTask.
 */
public interface Saveable {
	
	/*
	 * Save this object's state and return it
	 */
	Object saveState();

}
