package com.velvalix.shared.model;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.OpenMapMessage;
import com.velvalix.shared.message.RequestRegionMessage;
import com.velvalix.shared.message.ResponseWaiter;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.message.ServiceInfoMessage;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.message.ViewportMessage;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * <p>An Visualization is a visualization of Map data. It contains a collection of objects
 * representing the information related to the visualization.</p>
 *
 * <p>Visualization is the model class in terms of the MVC paradigm</p>
 */
public class Visualization implements ItemObservable, RowUpdateListener, MessageListener {

  /** The list of observers to be updated on changes to this document. */
  private ObservableHandler observers = new ObservableHandler();

  /** The group collection. */
  private GroupCollection dataSource;

  /** The selection set. */
  private DocumentSelection selection;

  /** The name directory. */
  private NameDirectory timer;

  /** The label table. */
  private LabelTable renderer;
  /** The cache. */
  private DocBrowserHistory cache;
  /** The label collection. */
  private LabelCollection legend;

  /** The document group list. */
  private DocGroupList histogram;

  /** The feature column collection, paged for the top documents. */
  private FeatureColumnCollection labels;

  /** The title of the document. */
  private TermRegistry title;

  /** The collection of time slices. */
  private TimeSliceCollection tiles;

  /** The axis item id list. */
  private ItemIdList axis;

  /** The shading data. */
  private ShadingData scale;

  /** The implicit query data. */
  private ImplicitQuery layout;

  /** The explicit query state. */
  private ExplicitQueryState painter;

  /** The record of the open map. */
  private DocumentRecord highlighter;

  /** The tracker for the active query set. */
  private QueryTracker query;

  /** The information on the currently open map. Null denotes that no map is open. */
  private MapInfo mapInfo = null;

  /** The date on which the map was created. */
  private Date createdDate = null;

  /** The date on which the map was last modified. */
  private Date modifiedDate = null;

  /** The pending map that is attempting to be opened; used between issuing an OpenMap request
   * and actually receiving a response.
   */
  private MapInfo pendingMapInfo = null;

  /** The document set currently set to display at the top of a retrieval display. */
  private IdSelection topDocuments = new IdSelection();

  /** The list of all documents on this map. */
  private IdSelection documentIds = new IdSelection();

  /** Whether or not the map is interactive. */
  private boolean interactive = false;

  /** The summary data. */
  private FeatureColumn summary = new FeatureColumn();

  /** The current progress listener. */
  private Layout listener = null;

  /** The filter to apply. */
  private Document filter = null;

  /** Contains data for "highlighted" areas. */
  private IdSelection highlightedIds = new IdSelection();

  /** The current status tracker. */
  private CurrentSelection statusTracker = new CurrentSelection(this);

  /** The current title of the top document set (if any). */
  private String topDocumentsTitle;

  /**
   * Constructs a new, empty visualization.
   */
  public Visualization() {
    // Initialize the event data sources.
    dataSource = new GroupCollection(0, this);
    // A fresh map starts with the default topic index group; reset() installs the same state
    // again.
    dataSource.insertItem(new TopicIndexGroup(dataSource));
    selection = new DocumentSelection(this);
    timer = new NameDirectory();
    renderer = new LabelTable(0, this);
    cache = new DocBrowserHistory(100);
    legend = new LabelCollection(0, this);
    histogram = new DocGroupList(0, this);
    labels = new FeatureColumnCollection();
    title = new TermRegistry(this);
    tiles = new TimeSliceCollection(0, this);
    axis = new ItemIdList(0, this);
    scale = new ShadingData(this);
    layout = new ImplicitQuery(this);
    painter = new ExplicitQueryState(this);
    highlighter = new DocumentRecord(this);

    // Initialize the event listeners.
    query = new QueryTracker(this);
    // This model listens to the tracker for events 1 and 2; the tracker attaches to the connection when an open succeeds.
    query.addObserver(this, 3);

    // Initialize everything else.
    mapInfo = null;
    pendingMapInfo = null;
    topDocuments = new IdSelection();
    documentIds = new IdSelection();
    summary = new FeatureColumn();
    listener = null;
    filter = null;
    highlightedIds = new IdSelection();
    statusTracker = new CurrentSelection(this);
    topDocumentsTitle = null;
    // This is -1 before any map has been opened, but reset() sets it to 0.
    mapId = -1;
    connection = null;
    pendingConnection = null;
    visibleDisclosure = -1;
  }

  /**
   * Open an existing map. If there is already a map open, it will be closed before attempting to
   * open the new one.
   */
  public final synchronized void openMap(ServerConnection con, MapInfo info, String mapDir,
                                         int bucketsize, int level) throws com.velvalix.shared.message.ThemeException, com.velvalix.shared.message.MessageFormatException {
    String msg = Messages.getMessages().getString("Sending_open_map_message...");
    MainFrame.openFile(msg);
    // Closing first means the old connection is gone before the open request goes out. An older
    // pending connection is closed here as well.
    closeMap();
    if (pendingConnection != null && pendingConnection != con) {
      pendingConnection.close();
    }
    fireEvent(524288, this);

    MainFrame.loadDocument();
    ProgressItem doc = MainFrame.getDocument();
    doc.advance(0.15);

    // The pending fields are set before sending, and onMessage also locks this object. So a
    // response handled through it sees them all.
    pendingConnection = con;
    pendingMapName = mapDir;
    pendingDisclosure = bucketsize;
    pendingMapInfo = info;
    requestedDisclosure = level;
    // The returned ID is what onMessage matches responses against.
    pendingRequestId = pendingConnection.sendMessage(new OpenMapMessage(info), this);
    msg = Messages.getMessages().getString("Waiting_for_open_map_response...");
    MainFrame.openFile(msg);
  }

  /**
   * Close any currently open map and any open connection.
   */
  public final synchronized void closeMap() {
    if (isMapOpen()) {  // Check if a map is open
      // The visible area resets to the full 0..65535 extent before the map info is cleared.
      MainFrame.getCanvas().setViewArea(new Rectangle(0, 0, 65535, 65535));  // Show the full extent
      setMapInfo(null);  // Remove map info- signals that no map is open
      reset();

      MainFrame.getInstance().render();
      MainFrame.getInstance().pauseRendering();
    }
    // A connection is closed even when no map is open, and commands are reset only in that case.
    if (connection != null) {
      connection.close();
      connection = null;
      MainFrame.getCommands().clear();
    }
  }

  /**
   * Removes all data from the current Document, preparing it for use in a new visualization.
   */
  public void reset() {
    dataSource.clearItems();
    dataSource.insertItem(new TopicIndexGroup(dataSource));
    selection.clear();
    renderer.clearItems();
    cache.clear();
    legend.clearItems();
    histogram.clearItems();
    labels.clear();
    title.reset();
    tiles.clearItems();
    axis.clearItems();
    scale.reset();
    layout.clear3();
    highlighter.reset();
    query.detach();

    topDocuments.clearIds();
    documentIds.clearIds();
    summary.reset();
    highlightedIds.clearIds();
    statusTracker.reset();
    topDocumentsTitle = null;
    // openState, createdDate and modifiedDate are not cleared here.
    mapId = 0;
    visibleDisclosure = -1;

    // Each setter fires its own event, so a reset sends events 4194304, 2097152 and 1048576.
    setProgressListener((Layout)null);
    setFilter((Document)null);
    setInteractive(false);
  }

  /**
   * Generates an area for a given disclosure level.  The purpose of this is to allow
   * functions that are actually using area to get more appropriate numbers for nearness,
   * while users who see a disclosure level get sensible thresholds.
   */
  public static long disclosureToArea(int disclosure) {
    Asserts.assertWithMessage(disclosure >= 0 && disclosure <= 65535, "Invalid disclosure");
    // Area is 31/disclosure × 2^32, truncated. Disclosure 31 gives 2^32 and disclosure 62 gives
    // 2^31. Below 31 the area exceeds 2^32 and fails the check below; 0 yields Long.MAX_VALUE.
    long area = (long)((31.0 / disclosure) * (1L << 32));
    Asserts.assertWithMessage(area >= 0 && area <= 1L << 32, "area out of range");
    return area;
  }

  /**
   * Generates a disclosure level for a given area. The purpose of this is to allow
   * functions that are actually using area to get more appropriate numbers for nearness,
   * while users who see a disclosure level get sensible thresholds.
   */
  public static int areaToDisclosure(long area) {
    Asserts.assertWithMessage(area >= 0 && area <= 1L << 32, "Invalid area");
    // This inverts disclosureToArea with truncation: area 2^32 gives 31 and 2^31 gives 62. Area
    // must exceed 31 × 65536 = 2,031,616 to stay within 65535, and 0 yields Integer.MAX_VALUE.
    int disclosure = (int) (((1L << 32) / (double)(area)) * 31);
    Asserts.assertWithMessage(disclosure >= 0 && disclosure <= 65535, "disclosure out of range");
    return disclosure;
  }

  public synchronized void onMessage(Message msg) {
    ProgressItem doc = MainFrame.getDocument();
    // A response may arrive after the progress item was completed, so a new one is created.
    if (doc == null) {
      MainFrame.loadDocument();
      doc = MainFrame.getDocument();
    }

    // Handle the case of a successful open map request.
    if (msg instanceof ServiceInfoMessage) {
      // The response must carry the request ID that openMap stored.
      Asserts.assertWithMessage(msg.getUid() == pendingRequestId, "Invalid message ID returned");

      // The pending connection becomes the open connection.
      doc.advance(0.15);
      // The pending connection becomes the open one; getConnection() returns null until this
      // point.
      connection = pendingConnection;
      pendingConnection = null;
      openMapName = pendingMapName;
      openDisclosure = pendingDisclosure;
      String statusString = Messages.getMessages().getString("Open_map_response_received...");
      MainFrame.openFile(statusString);
      doc.advance(0.10);
      ServiceInfoMessage serviceInfo = (ServiceInfoMessage)msg;

      // A requested value of -1 defers to the server's access level. openState gates isMapReady()
      // and update().
      if (requestedDisclosure != -1) {
        openState = requestedDisclosure;
      } else {
        openState = serviceInfo.getAccessLevel();
      }

      mapId = serviceInfo.getPageCount();
      renderer.setCacheSize(5000);
      renderer.setCapacity(mapId);
      documentIds.setIds(serviceInfo.getPageIds());
      // Slots are numbered 0..n-1; a count of 4 gives {0, 1, 2, 3}.
      int[] slots = new int[serviceInfo.getFlags3()];
      for (int i = 0; i < slots.length; i++) {
        slots[i] = i;
      }
      histogram.setCapacity(slots.length);
      histogram.updateIds(slots, 374);
      renderer.markLabels(serviceInfo.getPageIds(), 12);

      statusString = Messages.getMessages().getString("Retrieving_base_data_for_visualization...");
      MainFrame.openFile(statusString);

      // The tile size is overwritten by a value derived from the page count.
      visibleDisclosure = serviceInfo.getTileSize();
      // For example, 3000 pages give 200 and 14 pages give 0, because of integer division. No
      // pages give 500.
      visibleDisclosure = (mapId != 0) ? mapId / 15 : 500;

      // Set axis IDs.
      int[] items = serviceInfo.getTileIndexes();
      axis.setCapacity(items.length);
      axis.setIds(items);

      String docTitle = serviceInfo.getTitle();
      // An empty title is stored as null, so observers see a single "no title" state.
      if (docTitle == null || docTitle.length() == 0) {
        title.setQueryText((String) null);
      } else {
        title.setQueryText(docTitle);
      }

      // Initialize the tile collection.
      for (int i = 0; i < serviceInfo.getZoom(); i++) {
        // One time slice per zoom level, numbered from 0.
        tiles.addTimeSlice(new TimeSlice(i, tiles));
      }
      createdDate = serviceInfo.getStartDate();
      modifiedDate = serviceInfo.getEndDate();

      // Create our groups.
      dataSource.addItems(serviceInfo.getOrderIndexes());

      // And fire the map opened event
      highlighter.setRecord(pendingMapInfo);
      query.attach();
      setMapInfo(pendingMapInfo);
      pendingMapInfo = null;
      MainFrame.getInstance().unloadViews();
      MainFrame.getInstance().markDirty();
      doc.addObserver(new MapLoadListener(this), 8);
      MainFrame.getInstance().render();
    }
    else {
      // A TextMessage answering the pending request means the server refused the open. Any other
      // message reaches the final branch.
      if (msg instanceof TextMessage && msg.getUid() == pendingRequestId) {
        String[] args = {
            MessageFormat.format(Messages.getMessages().getString("The_Map_is_already_open"),
            new Object[]{pendingMapInfo.getName()})
        };

        JOptionPane.showMessageDialog(MainFrame.getInstance(), args,
            Messages.getMessages().getString("Open_Map_Error"), JOptionPane.ERROR_MESSAGE);

        fireEvent(262144, this);

        String msgText = MessageFormat.format(Messages.getMessages().getString("Cannot_open_map"),
          new Object[]{pendingMapInfo.getName()});
        MainFrame.openFile(msgText);

        // Only the pending connection is closed here; the previously open one was already closed
        // in openMap.
        pendingConnection.close();
        pendingConnection = null;
        pendingMapName = null;
        pendingDisclosure = 0;
        pendingMapInfo = null;

        doc.advance(0.10);

        MainFrame.getInstance().unloadViews();
        MainFrame.getInstance().markDirty();
        MainFrame.getInstance().render();
      } else {
        // Open not successful
        String msgText = MessageFormat.format(
          Messages.getMessages().getString("Unexpected_error_trying_to_open_map"),
          new Object[]{pendingMapInfo.getName()}) + Messages.getMessages().getString("Error:") + msg;
        MainFrame.openFile(msgText);
        doc.advance(0.10);
        doc.complete();
        fireEvent(131072, this);
        if (msg.getUid() == pendingRequestId) {
          pendingConnection.close();
          pendingConnection = null;
          pendingMapName = null;
          pendingDisclosure = 0;
          pendingMapInfo = null;
        }
      }
    }
  }

  /** Returns true if the map is queried ie: in a ready state.*/
  public final boolean isMapReady() {
    // Ready means access level 1 and a query position of 2 or -1.
    if (openState == 1 && (query.getPosition() == 2 || query.getPosition() == -1)) {
      return true;
    } else {
      return false;
    }
  }

  /** Returns the current status tracker object for this document. */
  public final CurrentSelection getStatusTracker() {
    return statusTracker;
  }

  /** Returns the maximum disclosure value that should be displayed.*/
  public final int getMaxDisclosure() {
    // Capped at 65535. Before any open, visibleDisclosure is -1, so this returns 499.
    return Math.min(visibleDisclosure + 500, 65535);
  }

  public final void setTopDocuments(int[] ids) {
    String title = "Top Documents";
    // A null argument clears the ids and labels but leaves the previous title in place.
    if (ids != null) {
      topDocuments.setIds(ids);
      // One page per ten documents, rounded up.
      int numPages = ids.length / 10;
      // Rounding up: 25 ids give 3 pages and an empty array gives 0.
      if (ids.length % 10 > 0) {
        numPages += 1;
      }
      labels.allocatePages(numPages);
      topDocumentsTitle = title;
    } else {
      topDocuments.clearIds();
      labels.clear();
    }
  }

  /**
   * Returns a list of documents that are visible in the visualization.
   * Note that this is the computed list, and may be sent over the network!
   *
   * @returns an ItemIDList of all visible document IDs in the visualization.
   */
  public final IdSelection getVisibleDocumentIds(Rectangle r, int startDisclosure, int endDisclosure) {
    // startDisclosure is not used; the region request always starts at disclosure 0.
    Asserts.assertWithMessage(0 < endDisclosure, "Visualization.getVisibleDocumentIds():: stardDisclosure < endDislcosure");

    // With no map open, an empty list is returned and nothing is sent.
    if (!isMapOpen()) {
      IdSelection ids = new IdSelection();
      ids.setIds(new int[0]);
      return ids;
    }
    return new ResponseWaiter(getConnection(), new RequestRegionMessage(r, 0, endDisclosure));
  }

  /**
   * Returns a list of labels that are visible in the visualization.
   * Note that this is the computed list, and may be sent over the network!
   *
   * @returns a list of all visible Labels in the visualization.
   */
  public final IdSelection getVisibleLabelIds(Rectangle r, int startDisclosure, int endDisclosure) {
    Asserts.assertWithMessage(startDisclosure < endDisclosure,
        "Visualization.getVisibleLabelIds():: stardDisclosure < endDislcosure");

    // Unlike getVisibleDocumentIds, this does not check isMapOpen() before sending.
    return new ResponseWaiter(getConnection(), new ViewportMessage(r, startDisclosure, endDisclosure));
  }

  /**
   * Sets the listener that will receive progress changes for this document.
   *
   * @param listener the listener to use, or null to clear
   */
  public final void setProgressListener(Layout listener) {
    this.listener = listener;
    // The event fires on every call, even when the listener is unchanged.
    fireEvent(4194304, this);
  }

  /**
   * Sets whether or not this document is interactive.
   *
   * @param flag whether or not the document is now interactive.
   */
  public final void setInteractive(boolean flag) {
    interactive = flag;
    fireEvent(1048576, this);
  }

  /**
   * Sets the filter to use for this map.
   *
   * @param filter the filter to use. May be null to disable.
   */
  public final void setFilter(Document filter) {
    this.filter = filter;
    fireEvent(2097152, this);
  }

  /**
   * Sets the disclosure for this document. If the disclosure is -1, the filter is cleared.
   * Otherwise, the filter is taken from the label table for the given disclosure.
   *
   * @param disclosure the disclosure level. Use -1 to disable.
   */
  public void setDisclosure(int disclosure) {
    // -1 is the only value that clears the filter; any other value is looked up in the label
    // table.
    if (disclosure != -1) {
      setFilter(renderer.getLabel(disclosure));
    }
    else {
      setFilter((Document)null);
    }
  }

  /**
   * Sets the information for the map.
   *
   * @param info the new map information.
   */
  private void setMapInfo(MapInfo info) {
    if (info != null) {
      mapInfo = info;
      // On open, the info is stored before the event, so observers can read the new map.
      fireEvent(Integer.MIN_VALUE, this);
    }
    else {
      // On close, the event fires before clearing, so observers can still read the closing map.
      fireEvent(1073741824, this);
      mapInfo = info;
    }
  }

  /**
   * Returns the list of top documents.
   *
   * @return the top documents list.
   */
  public final IdSelection getTopDocuments() {
    return topDocuments;
  }

  /**
   * Returns the list of document ids for ALL documents on the document.
   *
   * @return a list of document ids for each document in the document.
   */
  public final IdSelection getDocumentIds() {
    return documentIds;
  }

  /**
   * Returns a list of highlighted document ids.
   *
   * @return a list of document ids that are highlighted.
   */
  public final IdSelection getHighlightedIds() {
    return highlightedIds;
  }

  /**
   * Returns the title of the top document list.
   *
   * @return the title of the current top documents available.
   */
  public final String getTopDocumentsTitle() {
    return topDocumentsTitle;
  }

  /**
   * Returns the summary.
   *
   * @return the summary data.
   */
  public final FeatureColumn getSummary() {
    return summary;
  }

  /**
   * Returns the progress listener for this document.
   *
   * @return the progress listener, or null if none is set.
   */
  public final Layout getListener() {
    return this.listener;
  }

  /**
   * Returns whether or not this document is interactive.
   *
   * @return <code>true</code> if the document is interactive, <code>false</code> otherwise.
   */
  public final boolean isInteractive() {
    return interactive;
  }

  /**
   * Returns the filter for this document.
   *
   * @return the document filter. This may be null if no filter has been set.
   */
  public final Document getFilter() {
    return filter;
  }

  /**
   * Return the ShadingData for this document.
   *
   * @return the shading data.
   */
  public final ShadingData getScale() {
    return this.scale;
  }

  /**
   * Returns the implicit query data for this document.
   *
   * @return the implicit layout data
   */
  public final ImplicitQuery getLayout() {
    return this.layout;
  }

  /**
   * Returns the explicit query data for this document.
   *
   * @return the explicit query data
   */
  public final ExplicitQueryState getPainter() {
    return this.painter;
  }

  /**
   * Returns the group collection for this document.
   *
   * @return the group collection
   */
  public final GroupCollection getDataSource() {
    return this.dataSource;
  }

  /**
   * Returns the selection for this document.
   *
   * @return the document selection
   */
  public final DocumentSelection getSelection() {
    return this.selection;
  }

  /**
   * Returns the collection of time slices for this document.
   *
   * @return the collection of time slices.
   */
  public final TimeSliceCollection getTiles() {
    return this.tiles;
  }

  /**
   * Returns the labels for this document.
   *
   * @return the labels for the map
   */
  public final FeatureColumnCollection getLabels() {
    return this.labels;
  }

  /**
   * Returns the title for this document.
   *
   * @return the title display data.
   */
  public final TermRegistry getTitle() {
    return this.title;
  }

  /**
   * Returns the axis for this document.
   *
   * @return the axis item id list.
   */
  public final ItemIdList getAxis() {
    return this.axis;
  }

  /**
   * Returns the document group list for this document.
   *
   * @return the document group list
   */
  public final DocGroupList getHistogram() {
    return this.histogram;
  }

  /**
   * Returns the label table for this document.
   *
   * @return the label table for this visualization
   */
  public final LabelTable getRenderer() {
    return this.renderer;
  }

  /**
   * Returns the cache for this document.
   *
   * @return the cache.
   */
  public final DocBrowserHistory getCache() {
    return this.cache;
  }

  /**
   * Returns the label collection.
   *
   * @return the label collection for this document.
   */
  public final LabelCollection getLegend() {
    return this.legend;
  }

  /**
   * Returns the current connection for the open map.
   *
   * @return the current connection for the open map. If no map is open, this will return null.
   */
  public final ServerConnection getConnection() {
    return connection;
  }

  /**
   * Returns the requested name of the map that is currently open.
   *
   * @return the name of the map requested for open.
   */
  public final String getOpenMapName() {
    return openMapName;
  }

  /**
   * The disclosure requested when the map was opened.
   *
   * @return the disclosure requested when the map was opened.
   */
  public final int getOpenDisclosure() {
    return openDisclosure;
  }

  /**
   * Returns some data on the current map open.
   *
   * @return information on the map currently loaded. May be null if no map is loaded.
   */
  public final MapInfo getMapInfo() {
    return mapInfo;
  }

  /**
   * Returns the highlighter structure for this visualization.
   *
   * @return the highlighter for the visualization
   */
  public final DocumentRecord getHighlighter() {
    return highlighter;
  }

  /**
   * Returns the query tracker for the active query set.
   *
   * @return the tracker of the active query set.
   */
  public final QueryTracker getQuery() {
    return query;
  }

  /**
   * Returns whether or not a map is currently open.
   *
   * @return <code>true</code> if a map is open/loaded, <code>false</code> if one is not.
   */
  public final boolean isMapOpen() {
    if (mapInfo != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Determines when a visualization was generated.
   *
   * @return when the map was generated, or null if not known.
   */
  public final Date getCreatedDate() {
    return createdDate;
  }

  /**
   * Determines the date the server map was last modified.
   *
   * @return when the map was last modified, or null if not known.
   */
  public final Date getModifiedDate() {
    return modifiedDate;
  }

  /**
   * Receives an update and, when the open state is 1, notifies the observers with a
   * catch-all event.
   *
   * @param key the update key describing what has been changed.
   */
  public final void update(int key, Object item) {
    // key and item only go to the console; observers always receive event 65536.
    if (openState == 1) {
      System.out.println("Publish interest: " + key);
      fireEvent(65536, this);
    }
  }

  /**
   * Forwards to an {@link ObservableHandler}.
   *
   * @param o the listener watching for events.
   * @param index the position to insert the listener
   */
  public final void addObserver(RowUpdateListener o, int index) {
    // Unlike ProgressItem, the handler always exists here, so no lazy creation is needed.
    observers.addObserver(o, index);
  }

  /**
   * Unsubscribes a view's observer from receiving updates.
   *
   * @param o the view to unsubscribe
   */
  public final void removeObserver(RowUpdateListener o) {
    observers.removeObserver(o);
  }

  /**
   * Move an observer to a new position in the list.
   *
   * @param o the listener to manipulate
   * @param position the position to move to
   */
  public final void removeObserver(RowUpdateListener o, int position) {
    observers.removeObserver(o, position);
  }

  /**
   * Fires the given event to the observers.
   */
  public final void fireEvent(int type, Object e) {
    observers.dispatch(type, e);
  }

  /** Page count reported by the open map response. */
  int mapId;

  /** Information on the open map connection. Will be null if no map is open. */
  private ServerConnection connection;

  /** The requested name of the open map. */
  private String openMapName;

  /** The disclosure requested for the open map. */
  private int openDisclosure;

  /** The pending connection to the server, used between requesting a map open and getting a response. */
  private ServerConnection pendingConnection;

  /** The map open that is pending.  */
  private String pendingMapName;

  /** The disclosure to open the map at, before opening. */
  private int pendingDisclosure;

  /** The response ID of the current pending map open. */
  private int pendingRequestId;

  /** The current disclosure we can see. */
  private int visibleDisclosure = -1;

  /** The access level of the open map. */
  private int openState = 0;

  /** The requested access level; used instead of the server's unless -1. */
  private int requestedDisclosure = 0;

}
