/*
 * Collection of Document items keyed by label id, built on DataItemCollection. It creates Document
 * items, batches fetches as PairedIntArrayRequest messages pairing ids with field masks, and saves
 * as ItemArrayMessage. Its public methods are synchronized wrappers over the base class's load,
 * fetch, lookup and cache-check methods, adding casts to Document.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.ItemArrayMessage;
import com.velvalix.shared.message.PairedIntArrayRequest;

public final class LabelTable extends DataItemCollection {
    public LabelTable(int id, Visualization owner) {
        super(0, owner);
    }

    /**
     * Loads the item with the fixed field mask 46, whatever flags is passed.
     */
    public final synchronized void isFlagSet(int labelId, int flags) {
        this.loadDataItem(labelId, 46);
    }

    public final synchronized Document getLabel(int labelId) {
        return (Document)this.getDataItem(labelId);
    }

    /**
     * Each returned item is cast to Document; the result has as many entries as getDataItems
     * returns.
     */
    public final synchronized Document[] getLabels(int[] ids) {
        DataItem[] items = this.getDataItems(ids);
        Document[] labels = new Document[items.length];

        for(int i = 0; i < items.length; ++i) {
            labels[i] = (Document)items[i];
        }

        return labels;
    }

    public final synchronized void markLabels(int[] labelIds, int flags) {
        this.fetchDataItems(labelIds, flags);
    }

    public final synchronized boolean hasLabelFlags(int[] labelIds, int flags) {
        return this.areDataItemsCached(labelIds, flags);
    }

    @Override
    protected final DataItem createDataItem(int id) {
        return new Document(id, this);
    }

    @Override
    protected final DataItemRequestMessage buildFetchMessage(int[] items, int[] masks) {
        return new PairedIntArrayRequest(items, masks);
    }

    @Override
    protected final DataItemSaveMessage buildSaveMessage(DataItem[] items) {
        return new ItemArrayMessage(items);
    }
}
