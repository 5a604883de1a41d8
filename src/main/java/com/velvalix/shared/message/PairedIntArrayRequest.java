package com.velvalix.shared.message;

import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.ParseException;

/**
 * A data item request of type 112, built from a single id and mask
 * or from paired arrays of them.
 * 
 */
 public final class PairedIntArrayRequest extends DataItemRequestMessage {

	/**
	 * All three constructors pass type 112, the id MessageFactory maps to this class.
	 */
	public PairedIntArrayRequest(int id, int mask) {
		super(112, id, mask);
	}

	public PairedIntArrayRequest(int[] ids, int[] masks) {
		super(112, ids, masks);
	}

	public PairedIntArrayRequest(DataReader inStream) throws ParseException {
		super(112, inStream);
	}
 }
