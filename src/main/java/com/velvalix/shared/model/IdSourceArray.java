/*
 * Presents the indices of an ItemDescriptor as child entries, one per index.
 */
package com.velvalix.shared.model;

public final class IdSourceArray extends ChildProvider {
    private ItemDescriptor source;

    public IdSourceArray(ItemDescriptor uidParent) {
        super(3, true);
        this.source = uidParent;
    }

    public final ItemDescriptor getSource() {
        return this.source;
    }

    @Override
    public final ChildEntry[] getChildren() {
        int[] indices = source != null ? source.getIndices() : null;
        ChildEntry[] result;
        if (indices != null) {
            result = new ChildEntry[indices.length];
            for (int i = 0; i < indices.length; i++) {
                result[i] = new ChildEntry(indices[i], (byte) 0, 3);
            }
        } else {
            result = new ChildEntry[0];
        }
        return result;
    }
}
