package com.velvalix.shared.model;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

/**
 * Browsing state of a document view: the context that supplies the nodes,
 * the loaded node and document lists, and the threads that load them.
 */
public final class ParentPanel implements ItemObservable
  {
  /** source of subnodes */
  ChildProvider context = null;
  /** the set of nodes, can be segments or bundles */
  ChildEntry[] nodes = null;
  /** the set of doc ids currently displayed. */
  ItemRef[] mainDocs = null;
  /** query result set */
  String queryText = null;
  /** similarity results */
  ItemRef[] sideDocs = null;
  /** loader for text queries. */
  PageLoader queryLoader = null;
  /** loader for similarity search thread */
  LoadThread docLoader = null;
  /** loader for main doc ids list */
  FetchThread mainLoader = null;
  /** loader for childs of current node */
  CancellableWorker nodeLoader = null;
  /** currently active document */
  int currentDoc = -1;
  private int displayMode = 0;
  private boolean active = true;
  private ObservableHandler listeners = null;
  private ObservableHandler pendingEvents = new ObservableHandler();
  static int counter = 0;

  /**
   * Every other method dereferences context without a check, so a null context is rejected here.
   */
  public ParentPanel(ChildProvider parentData)
    {
    Asserts.assertWithMessage(parentData != null, "Null context data");
    context = parentData;
    }

  public final ChildProvider getContext()
    {
    return context;
    }

  public final int getContextMode()
    {
    return context.getId();
    }

  public final int getDisplayMode()
    {
    return displayMode;
    }

  public final void setDisplayMode(int theMode)
    {
    displayMode = theMode;
    // Listeners registered through addObserver get event 16 with this panel as data.
    notifyListeners(16);
    }

  public final void setActive(boolean active)
    {
    this.active = active;
    }

  public final int getCurrentDoc()
    {
    return currentDoc;
    }

  /**
   * Not synchronized. The query text and similarity results are cleared so the next request loads
   * them again. Stopping the two loaders sends null data with events 2 and 8 to queued requestors.
   */
  public final void setCurrentDoc(int currentDocId)
    {
    currentDoc = currentDocId;
    notifyListeners(32);
    queryText = null;
    sideDocs = null;
    stopQueryLoader();
    stopDocLoader();
    }

  public final synchronized void setActivated(boolean isActive)
    {
    // Deactivating drops every cached list, stops all four loaders and then cancels and restores
    // the context, in that order.
    if(!isActive) // stop all threads
      {
      nodes = null;
      mainDocs = null;
      queryText = null;
      sideDocs = null;
      stopQueryLoader();
      stopDocLoader();
      stopMainLoader();
      stopNodeLoader();
      context.cancel();
      context.restore();
      }
    else if(active)
      {
      // Rendering resumes only if setActive has left the panel active.
      MainFrame.getProject().setInteractive(true);
      }

    }

  /**
   * starts the node loader if needed, and waits until the nodes are
   * loaded or the loader is gone.
   */
  public final synchronized ChildEntry[] getNodes()
    {
    if(nodes == null)
      {
      startNodeLoader();
      // Waits in 100 ms slices. It returns once setNodes stores a list or stopNodeLoader drops the
      // loader, so it can return null.
      while(nodes == null && nodeLoader != null)
        {
        InterruptibleThread.await(this, 100L);
        }
      }
    return nodes;
    }

  public final synchronized void requestNodes(RowUpdateListener requestor)
    {
    Asserts.assertCondition(requestor != null);
    if(nodes != null)
      {
      // A cached list is answered at once with event 1. A queued requestor is registered under
      // event 65, which stopNodeLoader decrements.
      int eventId  = 1;
      Object data = nodes;
      requestor.update(eventId, data);
      return;
      }
    int eventId = 65;
    queueListener(requestor, eventId);
    startNodeLoader();
    }

  public final synchronized void requestMainDocs(RowUpdateListener requestor)
    {
    Asserts.assertCondition(requestor != null);
    if(mainDocs != null)
      {
      int eventId  = 4;
      Object data = mainDocs;
      requestor.update(eventId, data);
      return;
      }
    int eventId = 4;
    queueListener(requestor, eventId);
    startMainLoader();
    }

  public final synchronized void requestSideDocs(RowUpdateListener requestor)
    {
    Asserts.assertCondition(requestor != null);
    if(sideDocs != null)
      {
      int eventId  = 8;
      Object data = sideDocs;
      requestor.update(eventId, data);
      return;
      }
    int eventId = 8;
    queueListener(requestor, eventId);
    startDocLoader();
    }

  /**
   * triggers loader if needed, and blocks until info is available
   * rather than return partial data, in case of failure, returns null.
   * this is a blocking function, so avoid calling in UI update routine,
   * and check for null value if using in the main visualization update thread.
   */
  public final synchronized String getQueryText()
    {
    if(queryText == null)
      {
      startQueryLoader();
      while(queryText == null && queryLoader != null)
        {
        // Waits with no timeout. It returns null only if stopQueryLoader drops the loader first.
        InterruptibleThread.await(this);
        }
      }
    return queryText;
    }

  public final synchronized void requestQueryText(RowUpdateListener requestor)
    {
    Asserts.assertCondition(requestor != null);
    if(queryText != null)
      {
      int eventId  = 2;
      Object data = queryText;
      requestor.update(eventId, data);
      return;
      }
    int eventId = 2;
    queueListener(requestor, eventId);
    startQueryLoader();
    }

  @Override
  public final String toString()
    {
    // Case 1 casts the context to QueryResultSet, so a context with id 1 must be of that class.
    String toString = "DocBrowserState: "+ context.getClass() +"\n";
    toString += "display mode="+displayMode +"\n";
    toString += "current doc="+currentDoc +"\n";
    switch(context.getId())
      {
      case 1:
        toString += "query circle="
          +((QueryResultSet)context).getQuery() +"\n";
        toString += "# main docs="+
          ((QueryResultSet)context).getIds();
        break;
      default:
        break;
      }
    return toString;
    }

  public final void addObserver(RowUpdateListener client, int calls)
    {
    // The handler is created on first registration. Both removeObserver forms drop it again once
    // it is empty, and notifyListeners then skips dispatch.
    if(listeners == null)
      {
      listeners = new ObservableHandler();
      }
    listeners.addObserver(client, calls);
    }

  public final void removeObserver(RowUpdateListener client)
    {
    if(listeners != null)
      {
      listeners.removeObserver(client);
      if(listeners.size() == 0)
        {
        listeners = null;
        }
      }
    }

  public final void removeObserver(RowUpdateListener client, int calls)
    {
    if(listeners != null)
      {
      listeners.removeObserver(client, calls);
      if(listeners.size() == 0)
        {
        listeners = null;
        }
      }
    }

  private void notifyListeners(int eventId)
    {
    if(listeners != null)
      {
      listeners.dispatch(eventId, this);
      }
    }

  final synchronized void setQueryText(String value)
    {
    // Wakes every thread blocked in getQueryText.
    queryText = value;
    notifyAll();
    }

  private final synchronized void startQueryLoader()
    {
    // The loader object is created once and reused. A loader that is still alive is left running.
    if(queryLoader == null || !queryLoader.isAlive())
      {
      if(queryLoader == null)
        {
        queryLoader = new PageLoader(this);
        }
      queryLoader.start();
      }
    }

  private final synchronized void stopQueryLoader()
    {
    // A live loader is cancelled and dropped, so the next start creates a fresh one and waiters
    // see a null loader. Queued requestors are sent null data before their event is decremented.
    if(queryLoader != null && queryLoader.isAlive())
      {
      queryLoader.cancel();
      queryLoader = null;
      notifyAll();
      }
    notifyObservers(2, null);
    postEvent(2);
    }

  final synchronized void setSideDocs(ItemRef[] similarToCurrent)
    {
    sideDocs = similarToCurrent;
    notify();
    }

  private final synchronized void startDocLoader()
    {
    if(docLoader == null || !docLoader.isAlive())
      {
      if(docLoader == null)
        {
        docLoader = new LoadThread(this);
        }
      docLoader.start();
      }
    }

  private final synchronized void stopDocLoader()
    {
    if(docLoader != null && docLoader.isAlive())
      {
      docLoader.cancel();
      docLoader = null;
      notify();
      }
    notifyObservers(8, null);
    postEvent(8);
    }

  final synchronized void setMainDocs(ItemRef[] newDocs)
    {
    mainDocs = newDocs;
    notify();
    }

  private final synchronized void startMainLoader()
    {
    if(mainLoader == null || !mainLoader.isAlive())
      {
      if(mainLoader == null)
        {
        mainLoader = new FetchThread(this);
        }
      mainLoader.start();
      }
    }

  private final synchronized void stopMainLoader()
    {
    if(mainLoader != null && mainLoader.isAlive())
      {
      mainLoader.cancel();
      mainLoader = null;
      notifyAll();
      }
    notifyObservers(4, null);
    postEvent(4);
    }

  final synchronized void setNodes(ChildEntry[] list)
    {
    nodes = list;
    notify();
    }

  private final synchronized void startNodeLoader()
    {
    if(nodeLoader == null || !nodeLoader.isAlive())
      {
      if(nodeLoader == null)
        {
        nodeLoader = new CancellableWorker(this);
        }
      nodeLoader.start();
      }
    }

  private final synchronized void stopNodeLoader()
    {
    if(nodeLoader != null && nodeLoader.isAlive())
      {
      nodeLoader.cancel();
      nodeLoader = null;
      notifyAll();
      }
    notifyObservers(1, null);
    int listEvent = 65;
    postEvent(listEvent);
    }

  private void queueListener(RowUpdateListener client, int eventId)
    {
    pendingEvents.addObserver(client, eventId);
    }

  void notifyObservers(int eventId, Object data)
    {
    pendingEvents.dispatch(eventId, data);
    }

  void postEvent(int eventId)
    {
    pendingEvents.decrementAll(eventId);
    }
  }
