/*
 * Keeps a session's selected documents in an IntHashtable keyed by uid and marks each selected one
 * with setFlagTwo. Polygon selection and deselection change the set at once from the local and
 * overlay ids inside the polygon. They also send a PolygonPointsMessage; its IdResponseMessage
 * replies are applied later through selectIds or deselectIds, according to the flag stored for the
 * request's uid. Listeners registered through addObserver receive event 1 after id changes and
 * event 2 after clearing, and a tiles event 1048576 clears the selection. Region and cluster
 * queries read the same set.
 */
package com.velvalix.publisher.selection;

import com.velvalix.publisher.messages.PolygonPointsMessage;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.message.IdResponseMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.IntHashtable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public final class SelectionTracker implements ItemObservable, RowUpdateListener,
    MessageListener {

  /**
   * onMessage compares the stored flag by reference with ==, so pendingFlags must hold only these
   * two instances.
   */
  private static final Boolean FALSE_VALUE    = new Boolean(false);
  private static final Boolean TRUE_VALUE     = new Boolean(true);

  /**
   * Maps a document uid to its selected Document; membership in this table is the selection.
   */
  private IntHashtable         selectedCells  = null;
  private Visualization        session        = null;
  /**
   * Used to look up a Document by id and to mark labels.
   */
  private LabelTable          cellIndex      = null;
  /**
   * Maps a request uid to TRUE_VALUE (select) or FALSE_VALUE (deselect) until the reply whose
   * getReply() is true arrives.
   */
  private IntHashtable         pendingFlags   = null;
  private ObservableHandler    listeners = null;

  public SelectionTracker(Visualization p_session) {
    session = p_session;
    cellIndex = session.getRenderer();
    // Registers for event 1048576 from the tiles; update accepts only that event and clears the
    // selection.
    session.getTiles().addObserver(this, 1048576);
    listeners = new ObservableHandler();
    pendingFlags = new IntHashtable();
    selectedCells = new IntHashtable();
  }

  public synchronized int size() {
    return selectedCells.size();
  }

  /**
   * The ids are the stored Documents' uids, in the table's enumeration order.
   */
  public synchronized int[] getSelectedIds() {
    int[] r_ids = new int[selectedCells.size()];
    int idx = 0;
    Enumeration e = selectedCells.elements();
    while (e.hasMoreElements()) {
      Document v_cell = (Document) e.nextElement();
      r_ids[idx] = v_cell.getUid();
      idx++;
    }
    return r_ids;
  }

  public synchronized boolean isSelected(int p_id) {
    return selectedCells.containsHash(p_id);
  }

  public synchronized Document[] getCells() {
    Enumeration e = selectedCells.elements();
    Document[] r_cells = new Document[selectedCells.size()];
    int i = 0;
    Document v_cell;
    while (e.hasMoreElements()) {
      v_cell = (Document) e.nextElement();
      r_cells[i++] = v_cell;
    }
    return r_cells;
  }

  /**
   * First marks every selected label through cellIndex.markLabels with 4. It then keeps cells
   * inside p_bounds whose disclosure is within [p_min_zoom, p_max_zoom] or that have flag four.
   */
  private synchronized Document[] cellsInRegion(Rectangle p_bounds,
      int p_min_zoom, int p_max_zoom) {
    ArrayList v_sel_cells = new ArrayList();
    Enumeration e = selectedCells.elements();

    // Mark all labels that are selected
    int[] v_ids = new int[selectedCells.size()];
    Document v_cell;
    int i = 0;
    while (e.hasMoreElements()) {
      v_cell = (Document) e.nextElement();
      v_ids[i++] = v_cell.getUid();
    }
    cellIndex.markLabels(v_ids, 4);

    // Collect the labels that ended up marked in the selection region
    e = selectedCells.elements();
    while (e.hasMoreElements()) {
      v_cell = (Document) e.nextElement();
      int v_dslevel = v_cell.getDisclosure();
      // For example, with range 3..5, a cell inside the bounds with disclosure 7 is kept only if
      // hasFlagFour is true.
      if ((((v_dslevel >= p_min_zoom) && (v_dslevel <= p_max_zoom)) || v_cell
          .hasFlagFour())
          && p_bounds.contains(v_cell.getLocation())) {
        v_sel_cells.add(v_cell);
      }
    }

    Document[] r_cells = new Document[v_sel_cells.size()];
    v_sel_cells.toArray(r_cells);

    return r_cells;
  }

  /**
   * Passes 65535 as the upper zoom, so only p_min_zoom filters. Cells with flag four are left out
   * of the clusters.
   */
  public synchronized SelectionCell[] getClusters(Rectangle p_bounds,
      int p_min_zoom, int p_cluster_width) {
    HashMap v_clusters = new HashMap();
    Document[] v_cells = cellsInRegion(p_bounds, p_min_zoom, 65535);

    Document v_cell;
    Point v_cell_loc;
    Point v_center;
    SelectionCell v_cluster = null;
    for (int i = 0; i < v_cells.length; i++) {
      v_cell = v_cells[i];

      if (!v_cell.hasFlagFour()) {
        v_cell_loc = v_cell.getLocation();
        // Integer division groups cells into grid squares. With width 50, cells at (120,30) and
        // (149,10) share key (2,0) with count 2, while (150,10) goes to (3,0). Division truncates
        // toward zero, so (-10,0) shares (0,0) with (10,0), and a width of 0 throws
        // ArithmeticException.
        v_center = new Point(v_cell_loc.x / p_cluster_width, v_cell_loc.y
            / p_cluster_width);

        v_cluster = (SelectionCell) v_clusters.get(v_center);
        if (v_cluster == null) {
          v_cluster = new SelectionCell(v_center, p_cluster_width);
          v_clusters.put(v_center, v_cluster);
        }

        v_cluster.incrementDocCount();
      }
    }

    SelectionCell[] r_clusters = new SelectionCell[v_clusters.size()];
    v_clusters.values().toArray(r_clusters);
    return r_clusters;
  }

  public synchronized void selectInPolygon(Polygon p_polygon, int p_map_width,
      int p_map_height) {

    // Ask the server for the relevant ids
    int v_select = session.getConnection().sendMessage(
        new PolygonPointsMessage(p_polygon, p_map_width, p_map_height),
        (MessageListener) this);
    // Replies carrying this uid will select their ids.
    pendingFlags.putHash(v_select, TRUE_VALUE);

    // Speculate client side by looking through all cells
    addIds(idsInPolygon(p_polygon));
    addIds(overlayIdsInPolygon(p_polygon));
  }

  public synchronized void deselectInPolygon(Polygon p_polygon,
      int p_map_width, int p_map_height) {

    // Ask the server for the relevant ids
    int v_deselect = session.getConnection().sendMessage(
        new PolygonPointsMessage(p_polygon, p_map_width, p_map_height),
        (MessageListener) this);
    pendingFlags.putHash(v_deselect, FALSE_VALUE);

    // Speculate client side by looking through all cells
    removeIds(idsInPolygon(p_polygon));
    removeIds(overlayIdsInPolygon(p_polygon));

    // Remove every selected cell that lies within the polygon
    Polygon v_polygon = p_polygon;
    ArrayList v_sel_cells = new ArrayList();
    Enumeration e = selectedCells.elements();
    Document v_cell;

    selectedCells.size();
    while (e.hasMoreElements()) {
      v_cell = (Document) e.nextElement();
      if (v_polygon.contains(v_cell.getLocation())) {
        v_sel_cells.add(new Integer(v_cell.getUid()));
      }
    }

    // Removal happens after the enumeration has finished, so the table is not modified while it is
    // being enumerated.
    removeIds(v_sel_cells);
  }

  public synchronized void selectIds(ArrayList p_ids) {
    addIds(p_ids);
    notifyListeners(1, this);
  }

  public synchronized void deselectIds(ArrayList p_ids) {
    removeIds(p_ids);
    notifyListeners(1, this);
  }

  /**
   * Unsets flag two on every selected cell before emptying the table, then dispatches event 2.
   */
  public synchronized void clearSelection() {
    Enumeration e = selectedCells.elements();
    Document v_cell;
    while (e.hasMoreElements()) {
      v_cell = (Document) e.nextElement();
      v_cell.setFlagTwo(false);
    }

    selectedCells.clearAll();
    notifyListeners(2, this);
  }

  /**
   * Not synchronized itself; selectIds and deselectIds take the lock. The flag is read under the
   * lock, so a reply that comes before selectInPolygon or deselectInPolygon has stored it waits for
   * it. The pending entry and the uid are dropped only when getReply() is true, so earlier
   * messages with the same uid keep using the same flag.
   */
  public void onMessage(Message pp_message) {
    Asserts.assertCondition(pp_message instanceof IdResponseMessage);

    IdResponseMessage v_message = (IdResponseMessage) pp_message;

    int[] v_ids = v_message.getIds();
    ArrayList v_id_list = new ArrayList(v_ids.length);
    for (int i = 0; i < v_ids.length; i++) {
      v_id_list.add(new Integer(v_ids[i]));
    }

    boolean v_select;
    synchronized (this) {
      v_select = pendingFlags.lookupHash(v_message.getUid()) == TRUE_VALUE;
    }
    if (v_select) {
      selectIds(v_id_list);
    } else {
      deselectIds(v_id_list);
    }

    if (v_message.getReply()) {
      pendingFlags.removeHash(v_message.getUid());
      session.getConnection().clearHandler(v_message.getUid());
    }
  }

  public void update(int pp_event, Object pp_source) {
    Asserts.assertCondition(pp_source instanceof TimeSlice);
    Asserts.assertCondition(pp_event == 1048576);

    clearSelection();
  }

  public void addObserver(RowUpdateListener pp_source, int p_event_id) {
    listeners.addObserver(pp_source, p_event_id);
  }

  public void removeObserver(RowUpdateListener pp_source) {
    listeners.removeObserver(pp_source);
  }

  public void removeObserver(RowUpdateListener pp_source, int p_event_id) {
    listeners.removeObserver(pp_source, p_event_id);
  }

  /**
   * Dispatches while holding this object's lock, so listener code runs under it.
   */
  private synchronized void notifyListeners(int p_event, Object p_source) {
    listeners.dispatch(p_event, p_source);
  }

  // Returns an ArrayList of qualifying ids
  private ArrayList idsInPolygon(Polygon p_polygon) {
    // Get a list of all ids
    int[] v_ids = session.getDataSource().getIds();
    ArrayList v_id_list = new ArrayList();
    Document v_cell = null;
    Point v_cell_loc;
    if (v_ids == null || v_ids.length == 0) {
      return v_id_list;
    }

    // Loop over the ids and add all qualifying ones to the list
    for (int i = 0; i < v_ids.length; i++) {
      // Each id is resolved through cellIndex, and its location is tested with Polygon.contains.
      v_cell = cellIndex.getLabel(v_ids[i]);
      v_cell_loc = v_cell.getLocation();

      if (p_polygon.contains(v_cell_loc)) {
        v_id_list.add(new Integer(v_ids[i]));
      }
    }
    return v_id_list;
  }

  // Returns an ArrayList of qualifying ids
  private ArrayList overlayIdsInPolygon(Polygon p_polygon) {
    // Get a list of all overlay ids
    IdSelection overlay_data = session.getLayout().getSecondaryList();
    int[] v_ids;
    ArrayList v_id_list = new ArrayList();
    Document v_cell = null;
    Point v_cell_loc;

    // Loop over the ids and add all qualifying ones to the list
    if (overlay_data == null || (v_ids = overlay_data.getIds()) == null
        || v_ids.length == 0) {
      return v_id_list;
    }
    for (int i = 0; i < v_ids.length; i++) {
      v_cell = cellIndex.getLabel(v_ids[i]);
      v_cell_loc = v_cell.getLocation();
      if (p_polygon.contains(v_cell_loc)) {
        v_id_list.add(new Integer(v_ids[i]));
      }
    }
    return v_id_list;
  }

  // removeIds returns true if the selection has actually changed
  private boolean removeIds(ArrayList p_ids) {
    boolean v_has_changes = false;
    Document v_cell = null;

    for (int i = 0; i < p_ids.size(); i++) {
      v_cell = (Document) selectedCells.removeHash(((Integer) p_ids.get(i)));
      if (v_cell != null) {
        v_cell.setFlagTwo(false);
        v_has_changes = true;
      }
    }

    return v_has_changes;
  }

  // addIds returns true if the selection has actually changed
  private boolean addIds(ArrayList p_ids) {
    boolean v_has_changes = false;
    Document v_cell = null;
    int v_id;

    for (int i = 0; i < p_ids.size(); i++) {
      v_id = ((Integer) p_ids.get(i)).intValue();
      if (!selectedCells.containsHash(v_id)) {
        v_cell = cellIndex.getLabel(v_id);
        v_cell.setFlagTwo(true);
        selectedCells.putHash(v_cell.getUid(), v_cell);

        v_has_changes = true;
      }
    }

    return v_has_changes;
  }
}
