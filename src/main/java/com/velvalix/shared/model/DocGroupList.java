/*
 * Maintains a collection whose items are all Contour objects. It turns uid and field lists into
 * fetch and save messages, and derives the uids of the top-level groups, those whose parent id is
 * -1.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.DataItemRequestMessage;
import com.velvalix.shared.message.DataItemSaveMessage;
import com.velvalix.shared.message.IdRangeRequestMsg;
import com.velvalix.shared.message.ObjectBatchMessage;

import java.util.Enumeration;
import java.util.Vector;

public final class DocGroupList extends DataItemCollection {

    private int []cachedIds;

    public DocGroupList(final int idSource, final Visualization host) {
        super(0, host);
    }

    public final Contour getGroup(int row) {
        return (Contour) getDataItem(row);
    }

    @Override
    public final synchronized void clearItems() {
        super.clearItems();
        // Dropping the cache makes getIds rebuild its list after the items change.
        cachedIds = null;
        notifyListeners(2, this);
    }

    /**
     * Fetches the given group uids with one field mask for all of them through the base
     * collection.
     */
    public final void updateIds(final int []groupIds, final int fields) {
        fetchDataItems(groupIds, fields);
    }

    // ids of the groups that have no parent, cached until the items are cleared
    public final int []getIds() {
        // Two passes: first collect items with parent id -1 in enumeration order, then copy their
        // uids into an exactly sized array. With parent ids -1, 5, -1 the result holds the first
        // and third uids.
        if (cachedIds == null) {
            Vector topLevel = new Vector();
            int index = 0;
            Enumeration elements = getElements();
            while (elements.hasMoreElements()) {
                Contour group = (Contour) elements.nextElement();
                if (group.getParentId() == -1) {
                    topLevel.addElement(group);
                }
            }
            int []ids = new int[topLevel.size()];
            for (Enumeration elements2 = topLevel.elements(); elements2.hasMoreElements();) {
                ids[index++] = ((Contour) elements2.nextElement()).getUid();
            }
            cachedIds = ids;
        }
        return cachedIds;
    }

    @Override
    protected final DataItemRequestMessage buildFetchMessage(int []uids, int fields[]) {
        return new IdRangeRequestMsg(uids, fields);
    }

    @Override
    protected final DataItemSaveMessage buildSaveMessage(DataItem []list) {
        return new ObjectBatchMessage(list);
    }

    @Override
    protected final DataItem createDataItem(int uid) {
        // Every item in this list is a Contour, which getGroup and getIds rely on.
        return new Contour(uid, this);
    }
}
