package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.message.DataItemResponseMsg;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.message.StringArrayMessage;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Hashtable;

/**
 * <p>The AbstractDataSource represents a data source which interacts with the server via
 * messages.</p>
 *
 * <p>AbstractDataSource is a controller class in terms of the MVC paradigm.</p>
 */
public abstract class AbstractDataSource implements MessageListener, ItemObservable {

  /**
   * Default toString() method which will simply print the name of the class itself.
   * @return a String representation of this class
   */
  public String toString() {
    return shortClassName();
  }

  /**
   * Returns the class name of this object, leaving off the first 19 characters.
   * @return the shortened class name for this object.
   */
  private String shortClassName() {
    String className = getClass().getName();
    // Drops the first 19 characters of the fully qualified name. A name shorter than that throws
    // StringIndexOutOfBoundsException.
    return className.substring(19);
  }

  public final void onMessage(Message msg) {
    if (msg instanceof DataItemResponseMsg) {
      DataItemResponseMsg resp = (DataItemResponseMsg)msg;
      Element[] items = resp.getItems();
      // A response without items stores nothing but still gives the worker a chance to start.
      if (items != null) {
        // Store each returned item.
        for (int i = 0 ; i < items.length ; i++) {
          setDataItem(items[i]);
        }
      }

      // May need to request a new set of Ids
      startWorker();
    } else if (msg instanceof StringArrayMessage) {
      String[] items = ((StringArrayMessage)msg).getNames();
      // The names come in pairs of old id and new id.
      for (int i = 0; i < items.length; i += 2) {
        String oldId = items[i];
        // An odd-length array throws ArrayIndexOutOfBoundsException when it reads the last pair.
        String newId = items[i+1];
        Element child = (Element)dataItems.get(new String(oldId));
        child.setItemId(newId);
        dataItems.put(newId, child);
        fireEvent(536870912, child);
      }
    }

    if (msg.getReply()) {
      ServerConnection connection = getHandler();
      connection.clearHandler(msg.getUid());
    }
  }

  public final void addObserver(RowUpdateListener row, int position) {
    handler.addObserver(row, position);
  }

  public final void removeObserver(RowUpdateListener row) {
    handler.removeObserver(row);
  }

  public final void removeObserver(RowUpdateListener row, int newPos) {
    handler.removeObserver(row, newPos);
  }

  private synchronized void fireEvent(int type, Object o) {
    handler.dispatch(type, o);
  }

  protected final ServerConnection getHandler() {
    return MainFrame.getProject().getConnection();
  }

  private synchronized void setDataItem(Element item) {
    Asserts.assertWithMessage(item != null, shortClassName() + ".setDataItem()::Trying to set a null data item.");
    Element localItem = null;
    localItem = (Element)dataItems.get(item.getItemId());
    // An item already known by its ID absorbs the incoming one instead of being replaced. Only new
    // items are adopted with this source as parent.
    if (localItem != null) {
      localItem.onChildChanged(item, item.getPendingFlags());
    } else {
      item.setParent(this);
      dataItems.put(item.getItemId(), item);
    }
  }

  // The row observers.
  private ObservableHandler handler = new ObservableHandler();

  // Items by id; CleanupThread drops the stale ones.
  Hashtable dataItems = new Hashtable();

  // Next ID to hand out.
  int sequence;

  // Number of pending ID requests.
  int pending;

  // Requests for fewer IDs than this count as pending.
  int threshold;

  // Whether the worker has been started but hasn't completed yet.
  boolean scheduled;

  // Returns the next ID, starting the worker when the requested count is below the threshold.
  protected final int allocateId(int numRequested) {
    int total;
    if (numRequested < threshold) {
      pending++;
      if (pending > 0) {
        startWorker();
      }
    }

    total = sequence;
    sequence++;
    return total;
  }

  private void startWorker() {
    // While scheduled is true, no further CleanupThread is started, so at most one runs from here
    // at a time.
    if (pending > 0 && !scheduled) {
      scheduled = true;
      new CleanupThread(this).start();
    }
  }

}
