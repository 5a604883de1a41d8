/*
 * Drives the document viewer panel and its Tools menu check item from the project model. install
 * creates the item and subscribes this tool to the cache, data source, selection, status tracker,
 * document settings and project. update turns each notification into a change flag, and it moves
 * its own observer registration to whichever ParentPanel the cache currently holds. refresh does
 * nothing without an open map; otherwise it consumes the flags in a fixed order and calls the
 * matching DocumentViewer steps. uninstall removes every subscription, then disposes the panel and
 * drops it.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.DocumentSelection;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Document viewer tool. update only records what changed; refresh, run later, applies the
 * changes to the panel.
 */
public class DocBrowserTool implements Tool, RowUpdateListener
{

	protected MainFrame frame;
	protected Visualization dispatcher;
	private DocumentViewer panel;
	private DocBrowserHistory selection;
	private ParentPanel selectedItem = null;
	private GroupCollection documentEvents;
	private DocumentSelection searchEvents;
	/**
	 * The document settings from the application preferences. They are passed to the panel and
	 * observed for font and row-height changes.
	 */
	protected DocumentSettings pageSource;
	/**
	 * update sets these flags, and release also sets dirty; refresh reads and clears them.
	 * clearFlags resets only the first four.
	 */
	private boolean selectionChanged = false;
	private boolean fieldChanged = false;
	protected boolean contentChanged = false;
	private boolean optionChanged = false;
	private boolean resetRequested = false;
	private boolean sourceChanged = false;
	private boolean dirty = false;
	/**
	 * Protected so that DocBrowserVisibilityListener and DocViewerToggleListener can reach it. It
	 * is null before install and after uninstall.
	 */
	protected JCheckBoxMenuItem viewerItem;

	public DocBrowserTool( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );

		this.frame = frame;
		this.dispatcher = MainFrame.getProject();
		this.pageSource = Application.getPreferenceData().getDocumentSettings();
		this.selection = dispatcher.getCache();
		this.documentEvents = dispatcher.getDataSource();
		this.searchEvents = dispatcher.getSelection();
		// createPanel is overridable and is called from the constructor, so a subclass override
		// runs before that subclass's own field initializers.
		this.panel = createPanel();
	}

	public void install()
	{
		viewerItem = new JCheckBoxMenuItem( Messages.getMessages().getString( "Document_Viewer" ) );
		viewerItem.setMnemonic( 'D' );
		viewerItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK ) );
		// The item stays disabled until attach enables it for a newly attached map.
		viewerItem.setEnabled( false );
		viewerItem.addActionListener( new DocViewerToggleListener(this) );

		frame.addMenuItem( viewerItem, 2, "TOOLS_GROUPS" );

		selection.attachListener( DocBrowserTool.this );
		// uninstall passes the same masks to removeObserver. pageSource's 70 is 64 + 4 + 2,
		// exactly the flags update tests for it; dispatcher's 1048576 is the one flag update acts
		// on.
		documentEvents.addObserver( DocBrowserTool.this, 805306376 );
		searchEvents.addObserver( DocBrowserTool.this, 30 );
		dispatcher.getStatusTracker().subscribe( DocBrowserTool.this );
		pageSource.addObserver( DocBrowserTool.this, 70 );
		dispatcher.addObserver( DocBrowserTool.this, 1048576 );

		// Keeps the check item in step with the panel's actual visibility; see
		// DocBrowserVisibilityListener.
		panel.addComponentListener( new DocBrowserVisibilityListener(this) );
	}

	public void uninstall()
	{
		frame.removeMenuItem( viewerItem, 2, "TOOLS_GROUPS" );
		viewerItem = null;
		selection.removeObserver( DocBrowserTool.this );

		// Only the current ParentPanel holds an observer registration, and it must be dropped
		// before the tool lets go of it.
		if ( selectedItem != null )
		{
			selectedItem.removeObserver( DocBrowserTool.this, 48 );
			selectedItem = null;
		}
		documentEvents.removeObserver( DocBrowserTool.this, 805306376 );
		searchEvents.removeObserver( DocBrowserTool.this, 30 );
		dispatcher.getStatusTracker().removeObserver( DocBrowserTool.this );
		pageSource.removeObserver( DocBrowserTool.this, 70 );
		dispatcher.removeObserver( DocBrowserTool.this, 1048576 );
		// Flags are cleared before the panel is disposed, so a pending change cannot be replayed
		// against a panel that is gone.
		clearFlags();
		panel.dispose();
		panel = null;
	}

	public final JCheckBoxMenuItem getMenuItem()
	{
		return viewerItem;
	}

	public final void setActive( boolean flag )
	{
		// The busy state is shown by locking or unlocking the panel's glass pane.
		panel.lockGlassPane( flag );
	}


	public final String getName() {
		return "DocBrowserTool";
		}


	public synchronized void attach( MapInfo mapInfo )
	{
		SwingHelper.setEnabledLater( viewerItem, true );
		// A newly attached map counts as a selection change, so the next refresh rebuilds the
		// panel.
		this.selectionChanged = true;
	}

	public synchronized void activate()
	{
		// Activation disables the item, rebuilds the panel in full and hides it; attach enables
		// the item again.
		SwingHelper.setEnabledLater( viewerItem, false );
		refreshPanel();
		updateVisibility(false);
	}

	public final void release()
	{
		// The next refresh re-derives the panel's visibility from dispatcher.isInteractive.
		this.dirty = true;
	}

	public final void refresh()
	{
		// With no map open, every flag keeps its value, so the work happens on the first refresh
		// after a map opens.
		if ( ! dispatcher.isMapOpen() )
			return;

		if ( this.dirty )
		{
			this.dirty = false;
			updateVisibility( dispatcher.isInteractive() );
		}

		// `|` binds tighter than `&&`, so this reads (any of the four flags) && selectedItem ==
		// null. For example, selectionChanged true with no selected state leads to a full
		// refreshPanel and a return. Past this point, any of these four flags being set means
		// selectedItem is non-null.
		if ( this.selectionChanged | this.fieldChanged | this.optionChanged | this.contentChanged && selectedItem== null )
		{
			clearFlags();
			refreshPanel();
			return;
		}

		if ( this.selectionChanged )
		{
			// clearFlags also drops fieldChanged, contentChanged and optionChanged, so only this
			// block runs for them in this pass.
			clearFlags();
			panel.inheritKeyBindings();
			panel.refreshState();
			panel.updateButtons();
			// In display mode 0 this clears 26 and then posts 53; in any other mode it clears 53
			// and posts 63.
			panel.clearDocData( selectedItem.getDisplayMode() == 0 ? 26 : 53 );
			panel.postRefresh( selectedItem.getDisplayMode() == 0 ? 53 : 63 );
		}

		if ( this.fieldChanged )
		{
			clearFlags();
			panel.updateButtons();
			if ( selectedItem.getDisplayMode() == 0 )
				panel.clearDocData( 26 );
			// In mode 0 this clears 26 and then posts 53; in other modes it only posts 26.
			panel.postRefresh( selectedItem.getDisplayMode() == 0 ? 53 : 26 );
		}

		if ( this.contentChanged )
		{
			// Only this flag is cleared here, so an optionChanged set in the same pass is still
			// handled below.
			this.contentChanged = false;
			panel.refreshState();
			panel.updateButtons();
		}

		if ( this.optionChanged )
		{
			this.optionChanged = false;
			panel.refreshState();
			if ( selectedItem.getDisplayMode() == 0 )
				panel.postRefresh( 32 );
		}

		// clearFlags does not reset resetRequested or sourceChanged, so row height and font are
		// still applied after a selection or field rebuild.
		if ( this.resetRequested )
		{
			this.resetRequested = false;
			panel.applyRowHeight();
		}

		if ( this.sourceChanged )
		{
			this.sourceChanged = false;
			panel.applyFont();
			panel.applyRowHeight();
		}
	}

	public void update( int flags, Object entity )
	{
		// A cache notification moves the observer from the old ParentPanel to the new current one
		// before the selection is flagged.
		if ( entity == selection )
		{
			if ( this.selectedItem != null )
				this.selectedItem.removeObserver( DocBrowserTool.this, 48 );

			this.selectedItem = (ParentPanel)this.selection.current();

			// The mask 48 is 16 + 32, the two flags tested below; any other flag from this state
			// changes nothing.
			if ( this.selectedItem != null )
				this.selectedItem.addObserver( DocBrowserTool.this, 48 );

			this.selectionChanged = true;
		}
		else if ( entity == this.selectedItem )
		{
			// 32 marks an option change and 16 marks a field change.
			if ( flags == 32 )
				this.optionChanged = true;
			else if ( flags == 16 )
				this.fieldChanged = true;
		}
		else if ( entity instanceof DocGroup )
		{
			// Any notification from a DocGroup, ItemDescriptor or CurrentSelection counts as a
			// content change, whatever its flags.
			this.contentChanged = true;
		}
		else if ( entity instanceof ItemDescriptor )
		{
			this.contentChanged = true;
		}
		else if ( entity instanceof CurrentSelection )
		{
			this.contentChanged = true;
		}
		else if ( entity == this.pageSource )
		{
			// Flag 64 only requests a row-height pass. Flag 2 or 4 re-applies both the font and
			// the row height.
			if ( flags == 64 )
				this.resetRequested = true;
			else if ( flags == 2 || flags == 4 )
				this.sourceChanged = true;
		}
		else if ( entity == this.dispatcher )
		{
			if ( flags == 1048576 )
				this.dirty = true;
		}
	}

	public final DocumentViewer getPanel() {
		return panel;
	}

	/**
	 * The item is only touched when its check state differs from the requested visibility; the
	 * panel's visibility is queued every time.
	 */
	public void updateVisibility(boolean visible) {
		if (viewerItem.isSelected() != visible) {
			SwingHelper.setButtonEnabledLater(viewerItem, visible);
		}

		SwingHelper.setVisibleLater(panel, visible);
	}

	/**
	 * Factory hook that the constructor calls; subclasses can return a different viewer.
	 */
	protected DocumentViewer createPanel()
	{
		return new DocumentViewer( this, frame, dispatcher, pageSource );
	}


	private final void refreshPanel()
	{
		// While the application is being destroyed, the key-binding, state and button steps are
		// skipped, but document data is still cleared with 63.
		if ( ! Application.isDestroying() )
		{
			panel.inheritKeyBindings();
			panel.refreshState();
			panel.updateButtons();
		}
		panel.clearDocData( 63 );
	}


	private final void clearFlags()
	{
		this.selectionChanged = false;
		this.fieldChanged = false;
		this.optionChanged = false;
		this.contentChanged = false;
	}

}
