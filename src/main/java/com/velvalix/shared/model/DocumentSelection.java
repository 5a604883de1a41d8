package com.velvalix.shared.model;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * An ordered list of ItemDescriptors with at most one current entry. Events are 2 on add, 8 on
 * select, 16 on deselect and 64 on clear.
 */
public final class DocumentSelection implements ItemObservable {
    /** Listeners to the DocumentSelection. */
    private ObservableHandler listeners = null;

    /** The Visualization that owns this DocumentSelection. */
    Visualization context = null;

    /** The documents in this selection. */
    Vector documents = null;

    /** Index to the current document. */
    int currentIndex = -1;

    /** When false, clicking on a doc does nothing. */
    private boolean enabled = true;

    /**
     * Constructor.
     * 
     * @param contextComponent
     *            The parent Visualization component.
     */
    public DocumentSelection(Visualization contextComponent) {
        context = contextComponent;
        listeners = new ObservableHandler();
        documents = new Vector();
        currentIndex = -1;
    }

    /** Remove all ItemDescriptors and un-select any current document. */
    public final void clear() {
        currentIndex = -1;
        documents.removeAllElements();
        // The origin sent with event 64 is a placeholder ItemDescriptor, not a document from the
        // list.
        fireEvent(64, new ItemDescriptor("bogus"));
    }

    /**
     * Get the index to the given ItemDescriptor, or -1 if it isn't in the list.
     * 
     * @param doc
     *            Destination.
     * @return The index to the given Document , or -1.
     */
    private int indexOf(ItemDescriptor doc) {
        for (int i = 0; i < documents.size(); i++) {
            // This compares identity, not names. A different object with the same name gives -1.
            if (doc == (ItemDescriptor) documents.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Add the given document, as long as no document with the same name is
     * already in the list.
     * 
     * @param doc
     *            Document to add.
     * @return True if document was added.
     */
    public final boolean addDocument(ItemDescriptor doc) {
        if (enabled == false)
            return false;

        // Get the index.
        String docname = doc.getName();
        int i;
        int documentIndex = -1;
        for (i = 0; i < documents.size(); i++) {
            // Duplicates are detected by name, and doc must have a non-null name. A second object
            // with an existing name is rejected, and selectDocument on that object then returns
            // false.
            if (docname.compareTo(((ItemDescriptor) documents.elementAt(i)).getName()) == 0) {
                documentIndex = i;
                break;
            }
        }
        if (documentIndex != -1) {
            return false; // Always check for duplicates.
        }

        documents.addElement(doc);

        fireEvent(2, doc);

        return true;
    }

    /**
     * Selects the given document: flags its labels on the renderer, requests
     * its documents if it is flagged and updates the status text.
     * 
     * @param doc
     *            Document to show.
     * @return True if the document can be selected.
     */
    public final boolean selectDocument(ItemDescriptor doc) {
        int index = indexOf(doc);
        if (index == -1) {
            return false;
        }
        // Selecting the current document again returns true without clearing flags, updating the
        // status text or firing an event.
        if (index == currentIndex) {
            return true;
        }

        // Un-set the old document if there is one.
        ItemDescriptor oldDoc = this.getCurrentDocument();

        // Every index from getIndices must name a label that exists in the renderer.
        LabelTable rs = context.getRenderer();

        int[] rec;
        if ((oldDoc != null) && ((rec = oldDoc.getIndices()) != null)) {
            for (int i = 0; i < rec.length; i++) {
                rs.getLabel(rec[i]).setLocationFlag(false);
            }
        }

        // getCurrentDocument reads currentIndex, so the index must change between clearing the old
        // flags and setting the new ones.
        currentIndex = index;

        // Set the new document's flag.
        if ((rec = getCurrentDocument().getIndices()) != null) {
            for (int i = 0; i < rec.length; i++) {
                rs.getLabel(rec[i]).setLocationFlag(true);
            }
        }

        // Now request all docs for the current document.
        if (doc.isFlagged()) {
            doc.setMarked(true);
            if (enabled && indexOf(doc) != -1) {
                ResultHandler rh = new ResultHandler(this);
                rh.send(doc);
            }
        }
        // Update the Current Documents label in the Main Frame
        MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString(
                "Currently_displaying_n_docs_from_alert"), new Object[] { new Integer(doc.getIndexCount()), doc.getName() }));

        fireEvent(8, doc);
        return true;
    }

    /**
     * Deselect the indicated Document if it is the current one.
     * 
     * @param doc
     *            Destination.
     * @return True if the document was selected.
     */
    public final boolean deselectDocument(ItemDescriptor doc) {
        if (doc == getCurrentDocument()) {
            int rec[];
            if ((rec = getCurrentDocument().getIndices()) != null) {
                LabelTable rs = context.getRenderer();
                for (int i = 0; i < rec.length; i++) {
                    rs.getLabel(rec[i]).setLocationFlag(false);
                }
            }
            MainFrame.openFile("");
            // The event fires before currentIndex is reset, so listeners still see doc as current
            // while handling event 16.
            fireEvent(16, doc);
            currentIndex = -1;
            return true;
        }
        return false;
    }

    /**
     * Get the current document.
     * 
     * @return Document being shown now, or null.
     */
    public final ItemDescriptor getCurrentDocument() {
        // currentIndex must be -1 or a valid position in documents.
        Asserts.assertCondition(currentIndex < documents.size());
        if (currentIndex == -1) {
            return null;
        }
        return (ItemDescriptor) documents.elementAt(currentIndex);
    }

    public final void addObserver(RowUpdateListener obs, int event) {
        if (listeners != null) {
            listeners.addObserver(obs, event);
        }
    }

    public final void removeObserver(RowUpdateListener toRemove) {
        if (listeners != null) {
            listeners.removeObserver(toRemove);
        }
    }

    public final void removeObserver(RowUpdateListener docSelObs, int event) {
        if (listeners != null) {
            listeners.removeObserver(docSelObs, event);
        }
    }

    public final void fireEvent(int event, Object origin) {
        if (listeners != null) {
            listeners.dispatch(event, origin);
        }
    }
}
