package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.command.GroupSelectCommand;
import com.velvalix.shared.message.ExplicitQueryMessage;
import com.velvalix.shared.message.ExplicitQueryResponseMessage;
import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.settings.GroupProperties;
import com.velvalix.shared.settings.SearchSamplingPrefs;
import com.velvalix.shared.ui.GroupDialog;
import com.velvalix.shared.ui.GroupTool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.framework.MainFrame;

/**
 *
 * @class ExplicitQueryState
 *
 * Sends explicit queries to the server and adds the resulting groups
 * to the collection.
 */
public final class ExplicitQueryState extends ObservableHandler implements
  RowUpdateListener, MessageListener
  {
  /** how many docs to return in response. */
  private int limit = 500;
  /** text of the current query */
  private String queryType = null;
  private int queryKind = -1;
  /** id of last query request message sent. */
  private int queryId = -1;
  /** id of the resulting group */
  private int resultCount = -1;
  /** number of matches returned */
  private int matchCount = -1;
  /** number of matches, before filtering is applied */
  private int totalCount = -1;
  /** view which sent the query */
  private Visualization owner = null;
  /** internal collection which holds the circles */
  private GroupCollection nodes = null;

  public ExplicitQueryState(Visualization client)
    {
    super();
    owner = client;
    nodes = client.getDataSource();
    SearchSamplingPrefs prefs =
      Application.getPreferenceData().getSearchSamplingPrefs();
    // listen for changes in max query size
    limit = prefs.getNumSearchDocs();
    // Event 2 reports a new document limit, and event 4 a change to the top-ten display. update
    // handles both.
    prefs.addObserver(this, 2);
    boolean showSecondary = prefs.isTop10Display();
    GroupSelectCommand.setSecondaryFilter(showSecondary);
    prefs.addObserver(this, 4);
    // apply the combination mode from the group properties
    GroupProperties groupPrefs =
      Application.getPreferenceData().getGroupProperties();
    String combinationMode = groupPrefs.getCombinationMode();
    boolean colorize = groupPrefs.getColorizeMode();
    // Single maps to 0, Intersection to 1, Union to 2 and Difference to 3. Any other value fails
    // the assertion.
    if(combinationMode.equals("Single"))
      {
      nodes.setCombinationMode(0, colorize);
      }
    else if(combinationMode.equals("Intersection"))
      {
      nodes.setCombinationMode(1, colorize);
      }
    else if(combinationMode.equals("Union"))
      {
      nodes.setCombinationMode(2, colorize);
      }
    else if(combinationMode.equals("Difference"))
      {
      nodes.setCombinationMode(3, colorize);
      }
    else
      {
      Asserts.assertCondition(false);
      }
    }

  public final synchronized void startQuery(String request,
    int type, int queryRef)
    {
    queryType = request;
    queryKind = type;
    // Only a response carrying this message id is handled. Starting a new query makes earlier
    // responses stale.
    queryId = owner.getConnection().sendMessage(
      new ExplicitQueryMessage(request, type, queryRef,
        limit), this);
    }

  public final synchronized void cancelQuery()
    {
    owner.getConnection().clearHandler(queryId);
    // Responses to the cancelled request no longer match queryId.
    queryId = -1;
    }

  public final int getResultCount()
    {
    return resultCount;
    }

  /**
   * handles the response or error message of the current query.
   */
  public final synchronized void onMessage(Message message)
    {
    Asserts.assertWithMessage(message instanceof ExplicitQueryResponseMessage
      || message instanceof TextMessage,
        "Wrong type of message sent to ExplicitQueryData");
        
    if(message.getUid() != queryId)
      {
      return;
      }
    if(message instanceof ExplicitQueryResponseMessage)
      {
      ExplicitQueryResponseMessage response =
        (ExplicitQueryResponseMessage)message;
      resultCount = response.getGroupId();
      matchCount = response.getGroupSize();
      totalCount = response.getNumHits();
      // With no hits, listeners get event 16 and no group is added.
      if(totalCount > 0)
        {
        if(queryId != -1)
          {
          nodes.addItem(resultCount);
          dispatch(2, this);
          DocGroup currentNode = nodes.getItem(resultCount);
          // Registration for event 16 comes between marking the group pending and marking it
          // loaded. update answers event 16 with event 4.
          currentNode.clearData(16);
          currentNode.addObserver(this, 16);
          currentNode.markLoaded(16);
          if(owner.isMapReady())
            {
            DocGroup perspective = new DocGroup(resultCount, null);
            // Kinds 4 and 5 get an unnamed perspective that is not enabled, and the group goes to
            // the group dialog if that view exists. Other kinds are named after the query text.
            if(queryKind != 4
              && queryKind != 5)
              {
              perspective.setName(queryType);
              perspective.setEnabled(true);
              }
            currentNode.modifyData(perspective);
            currentNode.saveModifiedData();
            if(queryKind == 4
              || queryKind == 5)
              {
              GroupTool check = (GroupTool)MainFrame.getInstance()
                .findView("GroupTool");
              if(check != null)
                {
                GroupDialog sageDlg = check.getWindow();
                sageDlg.handleGroup(currentNode);
                }
              }
            }
          owner.getConnection().clearHandler(message.getUid());
          }
        }
      else
        {
        dispatch(16, this);
        }
      }
    else if(message instanceof TextMessage)
      {
      System.out.println("Error in query: "+ message);
      TextMessage pluggedMessage = (TextMessage)message;
      String text = pluggedMessage.getText();
      // The match ignores case. This text gives event 32, and any other error text gives event 8.
      if(text.equalsIgnoreCase("Too frequent terms"))
        {
        dispatch(32, this);
        }
      else
        {
        dispatch(8,
          this);
        }
      }
    owner.getConnection().clearHandler(message.getUid());
    }

  /**
   * handles a completed group and changes of the search preferences.
   */
  public final void update(int request, Object payload)
    {
    if(request == 16)
      {
      dispatch(4, this);
      DocGroup source = (DocGroup)payload;
      source.removeObserver(this);
      }
    else if(request == 2)
      {
      SearchSamplingPrefs changedValue = (SearchSamplingPrefs)payload;
      int newLimit = changedValue.getNumSearchDocs();
      // Takes effect only for queries started after this change.
      limit = newLimit;
      }
    else if(request == 4)
      {
      SearchSamplingPrefs changedPrefs = (SearchSamplingPrefs)payload;
      boolean newValue = changedPrefs.isTop10Display();
      GroupSelectCommand.setSecondaryFilter(newValue);
      }
    }

  public final int getMatchCount()
    {
    return matchCount;
    }

  public final int getTotalCount()
    {
    return totalCount;
    }

  }
