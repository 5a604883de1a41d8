package com.velvalix.shared.model;

import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ImageCache;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.util.Hashtable;

/**
 * @class TermRegistry
 *
 * Cache of the terms of the current query, and of the term set
 * of the current query, owned by a visualization.
 */
public class TermRegistry implements ItemObservable
  {
  /** handle back to exchange posting objects with the server */
  private Visualization context;
  private ObservableHandler listeners = new ObservableHandler();
  /** term set of the current query */
  private ImageCache termSet = new ImageCache();
  /** cache of term objects, keyed by lower case term */
  private Hashtable termCache = new Hashtable();
  /** query string; null means there are no matching terms. */
  private String queryText = null;
  /** is true once topic query results are known */
  private boolean ready = false;

  public TermRegistry(Visualization browser)
    {
    super();
    Asserts.assertCondition(browser != null);
    context = browser;
    }

  /**
   * A null value is allowed and means there are no matching terms. Observers get event 1.
   */
  public final synchronized void setQueryText(String newValue)
    {
    queryText = newValue;
    ready = true;
    notifyObservers(1,
      this);
    }

  public final synchronized String getQueryText()
    {
    Asserts.assertCondition(ready);
    return queryText;
    }

  /**
   * returns the cached term for the given string, creating it if needed.
   * returns null if there is no query.
   */
  public final synchronized ContentPage getTerm(String termStr)
    {
    Asserts.assertCondition(termStr != null);
    Asserts.assertCondition(ready);
    if(hasNoQuery())
      {
      return null;
      }
    // The cache is keyed in lower case, so "Foo" and "FOO" share one term object.
    String lowerCase = termStr.toLowerCase();
    ContentPage ref = (ContentPage)termCache.get(lowerCase);
    if(ref == null)
      {
      ref = new ContentPage(this, lowerCase);
      termCache.put(lowerCase, ref);
      }
    return ref;
    }

  /**
   * queries whether a term is currently in the cache and loaded.
   */
  public final synchronized boolean hasTerm(String termStr)
    {
    // termStr is looked up in lower case, matching the cache keys. Unlike the others, this method does not
    // assert ready.
    ContentPage ref = (ContentPage)termCache.get(termStr.toLowerCase());
    return ref != null && ref.isLoaded();
    }

  /**
   * returns the terms for the given strings, or null if there is no query.
   */
  public final synchronized ContentPage[] getTerms(String[] terms)
    {
    Asserts.assertCondition(terms != null);
    Asserts.assertCondition(ready);
    if(hasNoQuery())
      {
      return null;
      }
    // The result keeps the order and length of the input. There is one null return for the whole
    // call, not one per term.
    ContentPage[] termObjs = new ContentPage[terms.length];
    for(int i = 0; i < termObjs.length; i++)
      {
      termObjs[i] = getTerm(terms[i]);
      }
    return termObjs;
    }

  /**
   * clears the cache.
   */
  public synchronized void reset()
    {
    ready = false;
    queryText = null;
    termCache.clear();
    termSet.clear();
    // Observers get event 2 only after the cache and term set are emptied.
    notifyObservers(2, this);
    }

  /** returns the term set of the current query. */
  public final ImageCache getTermSet()
    {
    Asserts.assertCondition(ready);
    return termSet;
    }

  /**
   * convenience method, to simplify use methods.
   */
  public final ServerConnection getMessageBus()
    {
    return context.getConnection();
    }

  /** returns true once the query text has been set */
  public final synchronized boolean isReady()
    {
    return ready;
    }

  /** returns true if there is no query text */
  public final synchronized boolean hasNoQuery()
    {
    Asserts.assertCondition(ready);
    if(queryText == null)
      {
      return true;
      }
    return false;
    }

  //--------------------- ItemObservable interface
  public final void addObserver(RowUpdateListener client, int callbacks)
    {
    listeners.addObserver(client, callbacks);
    }

  public final void removeObserver(RowUpdateListener client)
    {
    listeners.removeObserver(client);
    }

  public final void removeObserver(RowUpdateListener client, int callbacks)
    {
    listeners.removeObserver(client, callbacks);
    }

  private void notifyObservers(int eventType, Object data)
    {
    listeners.dispatch(eventType, data);
    }

  /**
   * only stores in cache.
   */
  public final synchronized void addTerm(ContentPage term)
    {
    Asserts.assertCondition(term != null);
    Asserts.assertCondition(ready);
    // Keyed by the term's path in lower case. An entry with the same key is replaced.
    termCache.put(term.getPath().toLowerCase(), term);
    }

  public final synchronized void setTermSet(ImageCache matches)
    {
    Asserts.assertCondition(matches != null);
    Asserts.assertCondition(ready);
    termSet = matches;
    }
  }
