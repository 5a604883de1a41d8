package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * This class acts as the interface between the document info in
 * the map and the document table in the document viewer.
 */
final class DocumentTableModel extends AbstractTableModel implements
    RowUpdateListener {

  /**
   * The order must match the column cases in getColumnClass and getValueAt; getColumnCount is
   * fixed at 4.
   */
  private final String[] columnNames = {
      Messages.getMessages().getString("Rank"),
      Messages.getMessages().getString("Type"), Messages.getMessages().getString("Title"),
      Messages.getMessages().getString("Date")};
  private ChildEntry[] documents;
  final DocumentViewer panel;

  /**
   * Creates a new model associated with an empty list.
   *
   * @param  panel  The viewer that contains this model.
   */
  public DocumentTableModel(DocumentViewer panel) {
    super();
    this.panel = panel;
    clearDocuments();
  }

  /**
   * Sets the list of documents for this table model.
   *
   * @param  docs  The documents to show.
   */
  public final void setDocuments(ChildEntry[] docs) {
    // Null is rejected; use clearDocuments() for an empty table.
    Asserts.assertWithMessage(docs != null, "Doc info is null in document table model.");
    documents = docs;
    fireTableDataChanged();
  }

  /**
   * Empties out the cells.
   */
  public final void clearDocuments() {
    this.documents = new ChildEntry[0];
    fireTableDataChanged();
  }

  /**
   * Returns the row count for this table.
   */
  public final int getRowCount() {
    return documents.length;
  }

  /**
   * Returns the column count for this table.
   */
  public final int getColumnCount() {
    return 4;
  }

  /**
   * Returns the name of the specified column
   */
  @Override
  public final String getColumnName(int col) {
    return columnNames[col];
  }

  /**
   * Returns the class of the object contained at a particular column position.
   */
  @Override
  public final Class getColumnClass(int col) {
    switch (col) {
      case 0:
        return Integer.class;
      case 1:
        // Throwaway instances exist only to report their class.
        return new SortKey(panel).getClass();
      case 2:
        return new LoadResultItem(panel).getClass();
      case 3:
        return Date.class;
      default:
        return Object.class;
    }
  }

  /**
   * If the date update finishes first, the cell should repaint.
   */
  public final void update(int event, Object model) {
    Document info = (Document) model;
    // A one-shot observer: it detaches after the first load notice and repaints on the event
    // thread.
    info.removeObserver(this);
    SwingUtilities.invokeLater(new RepaintRunnable(this));
  }

  /**
   * Indicates the row and column we are interested in.
   *
   * @param  row  Index of the row.
   * @param  col  Index of the column.
   * @return The value at the specified row and column.
   */
  public final Object getValueAt(int row, int col) {
    // nothing to show while the model is not loaded
    if (! panel.model.isMapOpen()) {
      return "";
    }
    // Rows past the end get an empty cell instead of an exception.
    if (row >= documents.length) {
      return ""; // for weird redraw conditions we can ignore
    }
    // prefetch the block of 5 rows around this one
    int minRow = row - row % 5;
    int maxRow = Math.min(minRow + 5, documents.length);
    int[] siteList = new int[maxRow - minRow];
    for (int i = 0; i < siteList.length; ++i) {
      siteList[i] = documents[minRow + i].getId();
    }
    panel.sorter.markLabels(siteList, 800);

    // return the correct content item
    ChildEntry info = documents[row];
    Document source = info.getDocument();
    Object result = "";
    switch (col) {
      case 0: // the rank
        result = new Integer(info.getRank());
        break;
      case 1: // the type
        result = new SortKey(panel, source);
        break;
      case 2: // the title
        // If the title is not loaded yet, a load is requested and a placeholder shown; update
        // repaints when it arrives.
        if (source.observeIfMissing(800, this)) {
          result = new LoadResultItem(panel, source);
        }
        else {
          source.requestFields(800);
          result = DocumentViewer.loadingText;
        }
        break;
      case 3: // the date field
        // Same scheme for the date, with an empty cell while loading.
        if (source.observeIfMissing(512, this)) {
          result = source.getDate();
        }
        else {
          source.requestFields(512);
          result = "";
        }
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Returns whether a cell can be edited.  Only the title column is editable.
   *
   * @param  row  The row of the cell to edit.
   * @param  col  The column of the cell to edit.
   */
  @Override
  public final boolean isCellEditable(int row, int col) {
    // Only the title column is editable.
    if (col == 2) {
      return true;
    }
    else {
      return false;
    }
  }
}
