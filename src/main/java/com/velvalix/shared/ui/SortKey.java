package com.velvalix.shared.ui;

import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;

/**
 * Sort key wrapping a document, ordered by its combined sequence
 * and flag values.
 */
final class SortKey implements Comparable {

    public SortKey(DocumentViewer owner) {
	}
	
    public SortKey(DocumentViewer owner, Document doc) {
        Asserts.assertCondition(doc != null);
		
        this.doc = doc;
	}
	
    final public Document getDocument() {
        return doc;
	}
	
    final public int compareTo(Object obj) {
        // Any non-SortKey always compares as greater than this key.
        if (!(obj instanceof SortKey))
            return -1;
		
        // retrieve the sort key
        SortKey sortKey = (SortKey) obj;
		
        // flags in the lower bits, sequence shifted into the upper 16 bits
        int val1 = (sortKey.doc.getSequence() << 16) | sortKey.doc.getFlags();
        // The order is by sequence, then flags. For example, sequence 3 with flags 5 gives (3 <<
        // 16) | 5 = 196613.
        int val2 = (doc.getSequence() << 16) | doc.getFlags();
		
        Integer i1 = new Integer(val2);
        Integer i2 = new Integer(val1);
		  
        // The result is ascending by combined value: this key's value is compared against the
        // other key's.
        return (i1.compareTo(i2));
	}
	
    private Document doc;	// the document reference
}
