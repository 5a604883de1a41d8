package com.velvalix.shared.command;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.ExplicitQueryState;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ProgressItem;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ItemObservable;

import java.awt.event.KeyAdapter;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Command object encapsulating the Explicit Query process, namely defining the
 * set of selected documents and redrawing the Layout with these new documents.
 *
 * The command completes its work by submitting a GroupSelectCommand once the
 * query has produced a group, or by reusing an identical group that already exists.
 */
public final class ExplicitQueryCommand extends Command implements ItemObservable, RowUpdateListener {
    private Object savedHits; // for undo
    private Object savedTimes;
    private Object savedOwners;
    private int[] savedIds;
    private int[] savedRanks;
    private String queryText;
    private DocGroup group;
    private ExplicitQueryState searchRequest = null;
    private Visualization session = null;
    private int totalHits = -1; // total number of documents found by query
    private int shownHits = -1; // number of documents shown (ie in model)
    private int resultType = 0; // 5 means results located by the webapp
    private int step = 1;
    private KeyAdapter escListener;
    private String statusMessage;
	private ObservableHandler listeners = null;

    /**
     * Front-end constructor for primary Explicit Query actions & WebApp.
     * Delegates to the overloaded constructor.
     * @param queryText the text the user entered in the query dialog
     */
    public ExplicitQueryCommand(String queryText) {
        // The delegated constructor already blocks input, and these lines repeat it for the
        // primary action.
        this(queryText, 0, 1);
        // block user input while the query runs
        MainFrame.getInstance().getGlassPane().setVisible(true);
        MainFrame.getInstance().getGlassPane().requestFocus();
        MainFrame.getInstance().setBusy(true);
    }

    /**
     * Constructor for WebApp use.
     * @param queryText the value to search for
     * @param type the type of response desired by the client
     * @param stepValue currently ignored, the step is always 1
     */
    public ExplicitQueryCommand(String queryText, int type, int stepValue) {
    	// stepValue is not stored; step is always 1.
    	this.queryText = queryText;
        session = MainFrame.getProject();
        searchRequest = session.getPainter();     // field pointing to global data
        resultType = type;
        step = 1;
        // block user input while the query runs
        MainFrame.getInstance().getGlassPane().setVisible(true);
        MainFrame.getInstance().getGlassPane().requestFocus();
        MainFrame.getInstance().setBusy(true);
        statusMessage = "Ready";
    }

    /**
     *  Returns the last status message for the MainFrame status line.
     *
     * @return  String the message to set on MainFrame status line.
     */
    public final String getStatusMessage() { return statusMessage; }

    /**
     *  Start the whole process; the query result is handled later in {@link #update(int, Object)}.
     */
    @Override
    public final void execute() {
        // tracker is dereferenced below and in every update branch, so it must be attached before
        // execute().
        Asserts.assertWithMessage(tracker != null, "ExpQueryCommand has null ProgressItem");
        // save current datasource state in case we need to undo
        savedHits = session.getDataSource().saveState();
        savedTimes = session.getStatusTracker().saveState();
        savedOwners = session.getLayout().saveState();
        savedIds = session.getTopDocuments().getIds();
        savedRanks = session.getHighlightedIds().getIds();

        tracker.advance(0.3);                // 30%
        // status line
        statusMessage = Messages.getMessages().getString("Performing_explicit_query_Press_Esc_to_cancel.");
        MainFrame.openFile(statusMessage);
        escListener = new EscapeKeyListener(this);
        // Subscribes, and arms Esc on the glass pane, before startQuery so no early callback or
        // keypress is missed.
        searchRequest.subscribe(this);
        MainFrame.getInstance().getGlassPane().addKeyListener(escListener);
        // trigger explicit query, allow callback to complete later
        searchRequest.startQuery(queryText, resultType, step);
    }

    /**
     *  Update method called by the query state and by the created group as they progress.
     *  Reports state back to user via MainFrame status line, and manages the transition to
     *  next stage once the prior state has completed.<BR/><BR/>
     *  Once the query finishes, either reuses an identical existing group or
     *  submits a GroupSelectCommand for the new group to the CommandQueue.
     */
    public final void update(int i, Object item) {
        if (item instanceof ExplicitQueryState) {
            if (i == 2) {
                statusMessage = Messages.getMessages().getString("Group_created,_retrieving_query_hits...");
                MainFrame.openFile(statusMessage);
                // Once the group exists, Esc no longer cancels the query.
                MainFrame.getInstance().getGlassPane().removeKeyListener(escListener);
                tracker.advance(0.1);                // 40%
                // remember the newly created group
                group = session.getDataSource().getItem(searchRequest.getResultCount());
                totalHits = searchRequest.getTotalCount();
                shownHits = searchRequest.getMatchCount();
                notifyListeners(16, this);
                return;
            } else if (i == 4) {
                statusMessage = Messages.getMessages().getString("Query_hits_returned,_refreshing_framework...");
                MainFrame.openFile(statusMessage);
                tracker.addObserver(this, 8);
                tracker.advance(0.1);     // 50%
                ((ExplicitQueryState) item).removeObserver(this);
                notifyListeners(32, this);
                // possibility that a duplicate group already exists, use that
                DocGroup dg = findDuplicateGroup();
                int index = dg != null ? dg.getUid() : searchRequest.getResultCount();
                // make group active, display results
                if (dg == null) {
                    // No duplicate was found, so the new group at getResultCount() is activated
                    // and this command's work ends here.
                    GroupSelectCommand cb = new GroupSelectCommand(index, true, true);
                    cb.tracker = tracker.createChild(0.3);
                    CommandQueue.getInstance().submit(cb);
                    tracker.complete();
                    return;
                } else {
                    // wait for the duplicate group, drop the new one
                    session.getDataSource().addObserver(this, 536870912);
                    session.getDataSource().removeGroup(searchRequest.getResultCount());
                }
            } else if (i == 8 || i == 32) {
                // in error conditions stop trying to wait for documents and reset
                String msg[];
                // Both error codes unwind the same way: the command is dequeued, the tracker is
                // completed, the busy state and Esc listener are released, and the command
                // unsubscribes from the query.
                if (i == 32) {
                    msg = new String[]{
                            Messages.getMessages().getString("Invalid_Query"),
                            Messages.getMessages().getString("The_literal_search_phrase_consists_of_too_frequent_terms."),
                            " ",
                            Messages.getMessages().getString("Please_narrow_your_query_and_try_again.")
                    };
                } else {
                    msg = new String[]{
                            Messages.getMessages().getString("Invalid_Query"),
                            Messages.getMessages().getString("The_query_you_entered_is_invalid."),
                            " ",
                            Messages.getMessages().getString("Please_correct_your_query_and_try_again.")
                    };
                }
                MainFrame.showError(msg, Messages.getMessages().getString("Invalid_Query_Syntax"));
                CommandQueue.getInstance().removeCommand(this);
                tracker.complete();
                // status line
                statusMessage = Messages.getMessages().getString("Invalid_Query_String.__Query_Cancelled.");
                MainFrame.openFile(statusMessage);
                MainFrame.closeFramework();
                // give control back to the user
                MainFrame.getInstance().setBusy(false);
                MainFrame.getInstance().getGlassPane().removeKeyListener(escListener);
                searchRequest.removeObserver(this);
                notifyListeners(4, this);
                return;
            } else if (i == 16) { // if server returned no docs
                String msg[];
                // Type 5 names the webapp parameter in the message instead of suggesting a broader
                // query.
                if (resultType == 5) {
                    String wname = Application.getAppletParameter("webapp_name");
                    msg = new String[]{
                            MessageFormat.format(Messages.getMessages().getString("The_documents_found_by_webapp_cannot_be_located"), wname),
                            " ",
                            Messages.getMessages().getString("Please_try_another_query.")
                    };
                } else {
                    msg = new String[]{
                            Messages.getMessages().getString("The_query_you_performed_returned_no_documents"),
                            " ",
                            Messages.getMessages().getString("Please_try_a_less_specific_query.")
                    };
                }
                JOptionPane.showMessageDialog(MainFrame.getActiveWindow(), msg,
                        Messages.getMessages().getString("No_Documents_Found"),
                        JOptionPane.INFORMATION_MESSAGE);
                CommandQueue.getInstance().removeCommand(this);
                tracker.complete();
                // give control back to the user
                MainFrame.getInstance().setBusy(false);
                statusMessage = Messages.getMessages().getString("No_Documents_found.");
                MainFrame.openFile(statusMessage);
                MainFrame.closeFramework();
                MainFrame.getInstance().getGlassPane().removeKeyListener(escListener);
                searchRequest.removeObserver(this);
                notifyListeners(8, this);
                return;
            }
        } else {
            // Reached through the tracker registration made in the code-4 branch. This 8 comes
            // from a non-query source, so it is separate from the error code 8 sent by
            // ExplicitQueryState.
            if (i == 8) {
                String timemsg = "";
                // Counts stay at -1 until code 2 arrives, and then no suffix is added. For
                // example, 200 shown of 1500 total gives the "top n of m" text, 200 of 200 gives
                // "n documents found", and 0 shown with 0 total gives "No documents found".
                if (shownHits > 0) {
                    if (shownHits == totalHits) {
                        timemsg = MessageFormat.format(Messages.getMessages().getString("n_documents_found."),
                                Integer.valueOf(shownHits));
                    } else {
                        timemsg = MessageFormat.format(Messages.getMessages().getString("top_n_of_m_documents_displayed"),
                                Integer.valueOf(shownHits), Integer.valueOf(totalHits));
                    }
                } else {
                    if (totalHits == 0) {
                        timemsg = Messages.getMessages().getString("No_documents_found.");
                    }
                }
                // status line
                statusMessage = Messages.getMessages().getString("Explicit_Query_Complete.") + timemsg;
                MainFrame.openFile(statusMessage);
                MainFrame.closeFramework();
                ((ProgressItem) item).removeObserver(this);
                CommandQueue.getInstance().removeCommand(this);
                // give control back to the user
                MainFrame.getInstance().setBusy(false);
                notifyListeners(2, this);
                return;
            } else if (item instanceof DocGroup && i == 536870912) {
                // duplicate group found, just activate it
                session.getDataSource().removeObserver(this);
                // Relies on the duplicate found in the code-4 branch still being present, since
                // its id is read without a null check.
                DocGroup dg = findDuplicateGroup();
                GroupSelectCommand cb = new GroupSelectCommand(dg.getUid(), true, true);
                cb.tracker = tracker.createChild(0.3);
                CommandQueue.getInstance().submit(cb);
                tracker.complete();
                return;
            } else if (item instanceof DocGroup) {
                DocGroup g = (DocGroup) item;
                g.removeObserver(this);
                // An existing group with documents is run directly and marked non-persistent. The
                // command then waits on the tracker for code 8 to finish.
                if (g.getNumDocs() > 0) {
                    GroupSelectCommand cb = new GroupSelectCommand(g.getUid(), true, true);
                    cb.setPersistent(false);
                    cb.tracker = tracker.createChild(0.3);
                    MainFrame.runCommand(cb);
                    // status line
                    statusMessage = Messages.getMessages().getString("Query_already_performed,_selecting_group...");
                    MainFrame.openFile(statusMessage);
                    // In this branch the tracker may be null, unlike in the query-state branches.
                    if (tracker != null) {
                    	tracker.addObserver(this, 8);
                    	tracker.advance(0.3);
                    	MainFrame.getInstance().setDocument(tracker);
                    }
                } else {
                    // The dialog is deferred to the event thread so that the status update and
                    // unbusy below are not held up by it.
                    SwingUtilities.invokeLater(new NoDocumentsMessage(this));
                    // status line
                    statusMessage = Messages.getMessages().getString("No_documents_found_in_this_timeslice.");
                    MainFrame.openFile(statusMessage);
                    // give control back to the user
                    MainFrame.getInstance().setBusy(false);
                    if (tracker != null) {
                        tracker.complete();
                    }
                    CommandQueue.getInstance().removeCommand(this);
                }
                notifyListeners(2, this);
                MainFrame.getInstance().render();
            }
        }
    }

    /**
     * Restores the state captured in {@link #execute()}, whether or not the query really finished.
     */
    @Override
    public final synchronized void unexecute() {
        // group is set only after code 2, so a query undone before that has no group to delete.
        if (group != null) { // delete group if it already exists
            session.getDataSource().removeGroup(group.getUid());
        }
        // Assumes execute() has run; otherwise the saved fields are still null.
        session.getDataSource().restoreState(savedHits);
        session.getStatusTracker().setSelection(savedTimes);
        session.getLayout().restoreState(savedOwners);
        session.setTopDocuments(savedIds);
        session.getHighlightedIds().setIds(savedRanks);
        MainFrame.getInstance().render();
        MainFrame.openFile(Messages.getMessages().getString("Explicit_Query_Undone."));
    }

    @Override
    public final void cancel() {
        // Cancels first, then unsubscribes, so no further query callbacks arrive after the cancel.
        searchRequest.cancelQuery();
        searchRequest.removeObserver(this);
        // give control back to the user
        MainFrame.getInstance().setBusy(false);
        MainFrame.getInstance().getGlassPane().removeKeyListener(escListener);
        tracker.complete();
        statusMessage = Messages.getMessages().getString("Explicit_query_cancelled.");
        MainFrame.openFile(statusMessage);
        MainFrame.closeFramework();
    }

    /**
     * Explicit queries do not block other commands.
     */
    @Override
    public final boolean blocks(Command cc) {
        return false;
    }

    /**
     * @return String This command's name for UI and framework purposes.
     */
    @Override
    public final String getName() {
        return new String(Messages.getMessages().getString("Explicit_Query"));
    }

    @Override
    public final boolean isUndoable() {
        return false;
    }

    /**
     *  Returns an existing DocGroup identical to the one just created by this query,
     *  so it can be selected without reclustering.
     * @return DocGroup a reference the duplicate DocGroup, null otherwise
     */
    private final DocGroup findDuplicateGroup() {
        // Requires group to be set by the code-2 branch. The new group's ids are fetched lazily,
        // only after a candidate passes the cheaper type, query, quote and size filters.
        int ids[] = null;
        GroupCollection m = MainFrame.getProject().getDataSource();
        // compare doc ids of each group against those of the most recently created group
        for (Enumeration it = m.getElements(); it.hasMoreElements(); ) {
            DocGroup g = (DocGroup) it.nextElement();
            if (g.getUid() == group.getUid()) {
                continue;                // need to ignore new group
            }
            if (g.getGroupType() != 2) {
                continue;
            }
            // phrase queries are never reused
            if (g.getQueryString().indexOf("\"") != -1) {
                continue;
            }
            // Query text matches case-insensitively, but the doc id lists must match in the same
            // order, not merely as sets.
            if (!g.getQueryString().equalsIgnoreCase(queryText)) {
                continue;
            }
            // Compares against the shown count, not the total, because only shown documents are in
            // the model.
            if (g.getNumDocs() != shownHits) {
                continue;
            }
            if (ids == null) {
                ids = group.getIds(); // save for comparisons
            }
            int ids2[] = g.getIds();
            // compare doc id lists
            if (ids2.length != ids.length) {
                continue;
            }
            boolean duplicate = true;
            for (int i = 0; i < ids.length; i++) {
                if (ids2[i] != ids[i]) {
                    duplicate = false;
                    break;
                }
            }
            if (duplicate) {
                return g;
            }
        }
        return null;
    }

    public final void addListener(RowUpdateListener lc) {
        // The handler is created lazily on the first subscription.
        if (listeners == null) {
            listeners = new ObservableHandler();
        }
        listeners.subscribe(lc);
    }

	public final void addObserver(RowUpdateListener lc, int depthLimit) {
        if (listeners == null) {
            listeners = new ObservableHandler();
        }
		listeners.addObserver(lc, depthLimit);
	}

    public final void removeObserver(RowUpdateListener lc) {
        if (listeners != null) {
            listeners.removeObserver(lc);
            // Dropping the empty handler makes notifyListeners a no-op until someone subscribes
            // again.
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public final void removeObserver(RowUpdateListener lc, int oldLevel) {
        if (listeners != null) {
            listeners.removeObserver(lc, oldLevel);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

	/**
	 * Event codes pass straight through: 16 for group created, 32 for hits returned, 4 for invalid
	 * query, 8 for no docs, and 2 for completion.
	 */
	private void notifyListeners(int i, Object o) {
		if (listeners != null) {
			listeners.dispatch(i, o);
		}
	}

}
