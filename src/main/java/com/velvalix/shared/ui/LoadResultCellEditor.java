/*
 * Shows a LoadResultItem's document as read-only wrapped text, the title, a blank line, then the
 * summary, inside a scroll pane. One text area and one scroll pane are reused for every cell the
 * table edits. Listeners sit in an EventListenerList, and cancelling or stopping notifies them
 * from last added to first with one ChangeEvent made on first use. The DocumentViewer argument is
 * not kept.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.model.Document;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

final class LoadResultCellEditor
        implements TableCellEditor {

    private EventListenerList listeners;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    private ChangeEvent changeEvent = null;

    public LoadResultCellEditor(DocumentViewer documentviewer) {
        listeners = new EventListenerList();
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane = new JScrollPane(textArea, 22, 30);
    }

    public final Component getTableCellEditorComponent(JTable jtable,
            Object obj, boolean selected, int row, int column) {
        // Any cell value that is not a LoadResultItem makes this cast throw ClassCastException.
        LoadResultItem loadresultitem = (LoadResultItem) obj;
        Document result = loadresultitem.getDocument();
        if (result != null) {
            try {
                // A title Maps and a summary Roads give the text Maps, two newlines, Roads.
                String documentstring = result.getTitle() + "\n\n"
                        + result.getSummary();
                textArea.read(new StringReader(documentstring), null);
                // Because the pane is shared, it is scrolled back to the top so a new cell does
                // not open at the previous cell's scroll offset.
                scrollPane.getViewport().setViewPosition(new Point(0, 0));
            } catch (Exception exception) {
                System.out.println("Error while setting the load results.");
            }
        } else {
            // A null document clears the text instead of showing the previous cell's content.
            textArea.setText("");
        }
        textArea.revalidate();
        return scrollPane;
    }

    public final void addCellEditorListener(CellEditorListener listener) {
        listeners.add(javax.swing.event.CellEditorListener.class, listener);
    }

    public final void removeCellEditorListener(CellEditorListener listener) {
        listeners.remove(javax.swing.event.CellEditorListener.class, listener);
    }

    public final void cancelCellEditing() {
        Object listenerlist[] = listeners.getListenerList();
        // The list alternates class and listener, so stepping by two from length minus two visits
        // each pair, newest first; with no listeners the loop never runs.
        for (int i = listenerlist.length - 2; i >= 0; i -= 2) {
            if (listenerlist[i] == javax.swing.event.CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listenerlist[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

    public final Object getCellEditorValue() {
        // The value is the displayed text, not the item, since the area is set not editable and
        // nothing here changes that.
        return textArea.getText();
    }

    public final boolean isCellEditable(EventObject eventobject) {
        // Only a mouse event with zero clicks is refused; a single click, a key event or a null
        // event all start editing.
        if ((eventobject instanceof MouseEvent) && (((MouseEvent) eventobject).getClickCount() < 1))
            return false;
        return true;
    }

    public final boolean shouldSelectCell(EventObject eventobject) {
        return true;
    }

    public final boolean stopCellEditing() {
        Object listenerlist[] = listeners.getListenerList();
        for (int i = listenerlist.length - 2; i >= 0; i -= 2) {
            if (listenerlist[i] == javax.swing.event.CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listenerlist[i + 1]).editingStopped(changeEvent);
            }
        }
        // Listeners are told editing stopped, and this editor never refuses to stop.
        return true;
    }

    public final void setFont(Font font) {
        textArea.setFont(font);
    }
}
