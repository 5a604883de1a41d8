package com.velvalix.shared.model;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ObservableHandler;

// Holds the current selection: an array of Documents, a Contour or a
// QueryCircle.
public final class CurrentSelection extends ObservableHandler implements Saveable {
    /**
     * Holds null, a Document[], a Contour or a QueryCircle.
     */
    private Object selection = null;

    /** Renderer holding the labels that can be selected. */
    private LabelTable layers = null;

    public CurrentSelection(Visualization ui) {
        layers = ui.getRenderer();
    }

    public final synchronized Object getSelection() {
        return selection;
    }

    /**
     * Replace the current selection, updating the title flags of selected
     * Documents.
     * 
     * @param sel
     *            Object to describe the selection.
     */
    private synchronized void applySelection(Object sel) {
        Asserts.assertWithMessage(sel instanceof Document[] || sel instanceof Contour
                || sel instanceof QueryCircle, "CurrentSelection.setSelection()::"
                + "Invalid type passed to selection");

        // Old title flags are cleared before new ones are set, so a document in both selections
        // ends up flagged.
        if (selection instanceof Document[]) {
            Document[] r = (Document[]) selection;
            for (int i = 0; i < r.length; i++) {
                r[i].setTitleFlag(false);
            }
        }

        selection = sel;

        if (sel instanceof Document[]) {
            Document[] rs = (Document[]) sel;
            for (int i = 0; i < rs.length; i++) {
                rs[i].setTitleFlag(true);
            }
        }
        // Event 2 means a selection was made and event 4 means it was cleared. The origin is
        // always this object.
        fire(2);
    }

    /** Select the given contour. */
    public final synchronized void selectItem(Contour tri) {
        applySelection(tri);
    }

    /** Select the indicated label. */
    public final synchronized void selectSingle(Document lab) {
        // A single label is wrapped in an array so it takes the same Document[] path.
        applySelection(new Document[] { lab });
    }

    /**
     * Select the indicated array of labels, replacing the current selection.
     * <P>
     * 
     * @param rs
     *            The labels to select.
     */
    private synchronized void selectArray(Document[] rs) {
        applySelection(rs);
    }

    /** Select from the given list of indices. */
    public final synchronized void selectIndices(int[] rs) {
        // Indices are resolved to labels through the renderer at the moment of selection.
        selectArray(layers.getLabels(rs));
    }

    /**
     * Select the given query circle.
     * <P>
     * 
     * @param c
     *            Object to describe the circle selection.
     */
    public final synchronized void selectCircle(QueryCircle c) {
        applySelection(c);
    }

    /** Get rid of all the currently-selected objects. */
    public final synchronized void clear2() {
        if (selection instanceof Document[]) {
            Document[] r = (Document[]) selection;
            for (int i = 0; i < r.length; i++) {
                r[i].setTitleFlag(false);
            }
        }
        selection = null;

        fire(4);
    }

    /** Reset to initial state. Just call clear2(). */
    public final synchronized void reset() {
        clear2();
    }

    // Saveable interface support.
    public final synchronized Object saveState() {
        // The same reference is returned, so a Document array is shared with the caller.
        return (Object) selection;
    }

    public final synchronized void setSelection(Object sel) {
        // Unlike applySelection, this checks no type and changes no title flags on either the old
        // or the new documents.
        selection = sel;

        // Notify the appropriate listeners of the change.
        if (selection != null) {
            fire(2);
        } else {
            fire(4);
        }
    }

    private synchronized void fire(int id) {
        dispatch(id, this);
    }
}
