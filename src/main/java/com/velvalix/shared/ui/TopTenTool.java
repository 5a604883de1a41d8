/*
 * Builds the side-panel Top 10 page, with a paged document table, a page label and Previous/Next
 * buttons, and keeps it in step with the project model. update, under the object lock, sets
 * topicChanged for filter events and pageChanged for topic-table and time-slice events. refresh
 * consumes topicChanged by enabling the page from the filter state and executing a
 * ResetTopTenCommand. It consumes pageChanged by redrawing the label and table from the topic
 * table's current ResultPage. Swing changes are queued through invokeLater or SwingHelper's Later
 * helpers.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.ResetTopTenCommand;
import com.velvalix.shared.command.TopTenPageAction;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.ViewerHost;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.FeatureColumn;
import com.velvalix.shared.model.FeatureColumnCollection;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.ResultPage;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Side-panel tab that lists ten documents per page with Previous and Next buttons. Model events
 * only set flags; refresh does the work and queues Swing changes on the event thread.
 */
public final class TopTenTool
	implements RowUpdateListener, ViewerHost
{
	/* status panel title */
	public final static String TITLE = Messages.getMessages().getString( "Top_10" );

	private MainFrame frame;
	private Visualization dispatcher;
	/**
	 * pagedTable, the buttons, topicTable, filter, registry and dateRange are package-private, so
	 * other classes in this package that receive this tool can read them.
	 */
	Layout pagedTable;
	private JPanel panel, buttonPanel;
	private JPanel footerPanel;
	private JLabel pageLabel;
	JButton previousButton, nextButton;
	FeatureColumn topicTable;
	FeatureColumnCollection filter;
	private IdSelection documentList;
	LabelTable registry;
	private TimeSliceCollection cursor;
	/**
	 * Set in update from the cursor's selected time slice, and null when getShortName returns -1;
	 * isInDateRange reads it.
	 */
	TimeSlice dateRange = null;
	/**
	 * Mirrors frame.isFeaturesVisible(). install reads it first, and later changes arrive through
	 * the frame's flag 2 in update.
	 */
	private boolean active;
	private boolean topicChanged = false;
	private boolean pageChanged = false;


	public TopTenTool( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );
		this.frame = frame;
		this.panel = new JPanel( new BorderLayout() );
		this.pagedTable = new Layout();
		// The table reports document and status events to HighlightFilter and SelectionBridge,
		// each of which receives this tool.
		this.pagedTable.setDocumentListener( new HighlightFilter( this ) );
		this.pagedTable.addStatusListener( new SelectionBridge( this ) );
		this.panel.add( this.pagedTable.asComponent(), BorderLayout.CENTER );
		this.footerPanel = new JPanel( new BorderLayout() );
		this.footerPanel.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
		this.panel.add( this.footerPanel, BorderLayout.SOUTH );
		this.pageLabel = new JLabel( " " );
		this.pageLabel.setBorder( new EmptyBorder( 0, 0, 2, 0 ) );
		this.footerPanel.add( this.pageLabel, BorderLayout.NORTH );
		this.buttonPanel = new JPanel();
		this.buttonPanel.setLayout( new BoxLayout( this.buttonPanel, BoxLayout.X_AXIS ) );
		this.footerPanel.add( this.buttonPanel, BorderLayout.SOUTH );
		// ImageIcon(String) loads the image from a file path, which is resolved against the
		// working directory when relative.
		this.previousButton = new JButton( Messages.getMessages().getString( "Previous_10" ), new ImageIcon("back.gif") );
		this.previousButton.setMargin( new Insets( 0, 2, 0, 2 ) );
		this.previousButton.setFocusPainted( false );
		this.previousButton.addActionListener( new PreviousAction(this) );
		this.buttonPanel.add( this.previousButton );
		this.nextButton = new JButton( Messages.getMessages().getString( "Next_10" ), new ImageIcon("forward.gif") );
		// Next's text is placed to the left of its icon, the mirror of Previous.
		this.nextButton.setHorizontalTextPosition( SwingConstants.LEFT );
		this.nextButton.setMargin( new Insets( 0, 2, 0, 2 ) );
		this.nextButton.setFocusPainted( false );
		this.nextButton.addActionListener( new NextAction(this) );
		this.buttonPanel.add( this.nextButton );

		dispatcher = MainFrame.getProject();
		this.topicTable = dispatcher.getSummary();
		this.filter = dispatcher.getLabels();
		this.documentList = dispatcher.getTopDocuments();
		this.registry = dispatcher.getRenderer();
		this.cursor = dispatcher.getTiles();
	}


	public final void install()
	{
		// Captures visibility at install time; update keeps it current afterwards.
		this.active = this.frame.isFeaturesVisible();

		this.frame.getSidePanelObject().addPage( this, Messages.getMessages().getString( "Top_10" ) );
		// The tab starts hidden; refresh shows it once the filter is not cleared.
		this.frame.getSidePanelObject().setPageEnabled( this, false );
		// update reacts only to these sources: frame flag 2 switches activity, topicTable and
		// cursor events mark pageChanged, and filter events mark topicChanged.
		this.frame.addObserver( this, 2 );
		this.topicTable.addObserver( this, 4 );
		this.topicTable.addObserver( this, 32 );
		this.filter.addObserver( this, 2 );
		this.filter.addObserver( this, 4 );
		this.cursor.addListener( this );
	}


	public final void uninstall()
	{
		this.frame.getSidePanelObject().removePage( this );
		this.frame.removeObserver( this, 2 );
		this.topicTable.removeObserver( this, 4 );
		this.topicTable.removeObserver( this, 32 );
		this.filter.removeObserver( this, 2 );
		this.filter.removeObserver( this, 4 );
		this.cursor.removeObserver( this );
		((Layout)this.pagedTable).clearLink();
	}


	/**
	 * The busy state is passed straight to the table's setBusy.
	 */
	public final void setActive( boolean flag )
	{
		((Layout)this.pagedTable).setBusy( flag );
	}


	public final synchronized void attach( MapInfo mapInfo )
	{
		// Do nothing
	}


	public final synchronized void activate()
	{
		// Activation resets the page to disabled with a blank label and both buttons disabled,
		// then reloads the table.
		this.frame.getSidePanelObject().setPageEnabled( this, false );
		SwingHelper.setTextLater( this.pageLabel, "" );
		SwingHelper.setEnabledLater( this.previousButton, false );
		SwingHelper.setEnabledLater( this.nextButton,     false );

		try
		{
			this.pagedTable.reload();
		}
		catch ( Exception exc )
		{
			// A failed reload is printed and swallowed, so activate still returns normally.
			System.out.println( "An unexpected exception occurred while clearing the top ten list: " + exc );
		}
	}


	public final void release()
	{
		// Setting both flags makes the next refresh redo the topic and page work from scratch.
		this.pageChanged = true;
		this.topicChanged = true;
	}


	public final void refresh()
	{
		// While inactive or with no map open, the flags stay set until a later pass can act on
		// them.
		if ( this.active && dispatcher.isMapOpen() )
		{
			boolean resolveState;
			// Each flag is read and cleared in one block under the same lock as the synchronized
			// update. An event arriving after the read therefore stays set for the next pass.
			synchronized( this )
			{
				resolveState = this.topicChanged;
				this.topicChanged = false;
			}
			if ( resolveState )
			{
				// The clear is queued on the Swing thread before the new command runs.
				SwingUtilities.invokeLater( new ClearTopTenTask( this ) );
				// The page is enabled exactly when the filter is not cleared.
				this.frame.getSidePanelObject().setPageEnabled( this, ! this.filter.isCleared() );
				String toolName = this.topicTable.getTool();
				boolean isTopTenVisible = toolName != null && toolName.equals( TopTenTool.TITLE );
				Command command;
				// The command's argument is -1 when the topic table's tool is not Top 10. It is -2
				// when Top 10 is shown but the filter is cleared, and 0 otherwise.
				if ( ! isTopTenVisible )
					command = new ResetTopTenCommand( -1 );
				else
				{
					if ( this.filter.isCleared() )
						command = new ResetTopTenCommand( -2 );
					else
						command = new ResetTopTenCommand( 0 );
				}
				// The command is marked non-persistent and executed here directly, not passed to
				// MainFrame.runCommand.
				command.setPersistent( false );
				command.execute();
			}

			boolean resolveFilter;
			synchronized( this )
			{
				resolveFilter = this.pageChanged;
				this.pageChanged = false;
			}
			if ( resolveFilter )
			{
				Object data = topicTable.getCurrent();
				try
				{
					// Any current value other than a ResultPage, null included, clears the
					// results.
					if ( (data == null) || (! (data instanceof ResultPage) ) )
						SwingUtilities.invokeLater( new ClearResultsTask(this) );
					else
					{
						SwingUtilities.invokeLater( new ShowLoadingTask(this) );
						ResultPage page = (ResultPage)data;
						int queryNumber = page.getPageIndex();
						if ( documentList.getIds().length > 0 )
						{
							// Pages hold ten ids, numbered from 1. For example, page index 2 with
							// 25 ids gives pageFirst 21 and pageLast min(25, 30) = 25, so the
							// label reads "21-25 / 25".
							int pageFirst = queryNumber * 10 + 1;
							int pageLast = Math.min( documentList.getIds().length, (pageFirst + 10 - 1) );
							SwingHelper.setTextLater( this.pageLabel, pageFirst + "-" + pageLast + " / " + documentList.getIds().length );
						}
						else
							SwingHelper.setTextLater( this.pageLabel, "0/0" );
						// The page index and the page go to the Swing thread, which updates the
						// navigation buttons and table.
						SwingUtilities.invokeLater( new UpdateNavigationTask(this, queryNumber, page) );
					}
				}
				catch ( Exception exc )
				{
					// The exception is printed, not rethrown; pageChanged is already cleared, so
					// this page is not retried until another event.
					System.out.println( "Exception while setting the top ten page=" + exc );
				}
			}
		}
	}


	/**
	 * While inactive, every event except the frame's visibility change is ignored. Becoming active
	 * marks both flags through release, so refresh recomputes everything.
	 */
	public final synchronized void update( int flags, Object entity )
	{
		if ( entity == this.frame && flags == 2 )
		{
			this.active = this.frame.isFeaturesVisible();
			if ( this.active )
				release();
		}
		else if ( this.active )
		{
			if ( entity instanceof TimeSlice || entity instanceof TimeSliceCollection )
			{
				// A time-slice event re-reads the selected slice. An index of -1 means no slice,
				// which clears dateRange.
				int dateRangeIndex = this.cursor.getShortName();
				this.dateRange = (dateRangeIndex != -1) ? this.cursor.getTimeSlice( dateRangeIndex ) : null;
				this.pageChanged = true;
			}
			else if ( entity == this.topicTable )
				this.pageChanged = true;
			else if ( entity == this.filter )
				this.topicChanged = true;
		}
	}
	
	public final String getName() {
		return TITLE;
		}


	public final Component getComponent()
	{
		return this.panel;
	}


	public final void close()
	{
		// Runs TopTenPageAction(0) only when the filter reports at least one page.
		if ( this.filter.getPageCount() > 0 )
			MainFrame.runCommand( new TopTenPageAction(0) );
	}


	/* true if the document's date lies within the selected date range */
	static boolean isInDateRange( TopTenTool tool, Document document )
	{
		// Calls waitFor(12) on the range before its start and end times are read.
		tool.dateRange.waitFor( 12 );
		Date date;
		// Both bounds are inclusive, so a date equal to the start or the end counts as in range.
		if ( (date = document.getDate()).compareTo( tool.dateRange.getStartTime() ) >= 0 && date.compareTo( tool.dateRange.getEndTime() ) <= 0 )
			return true;
		return false;
	}
}
