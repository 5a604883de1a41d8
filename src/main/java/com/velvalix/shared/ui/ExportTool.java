/*
 * Tracks File > Export and runs exports. update follows the cache's current ParentPanel by moving
 * its own observer registration, and every event disables the item and sets dirty. refresh then
 * either enables the item directly or hands a SelectionChangeListener to requestNodes.
 * exportCurrent and exportSelection resolve ids to Documents through the renderer's LabelTable and
 * show an ExportDialog. Unless the dialog returns -1, they run the command built by createCommand.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.ExportDocumentAction;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.Component;

import javax.swing.JMenuItem;

/**
 * Enables the File > Export item only when the selected browser state has something to export. The
 * enable decision is made in refresh, not when events arrive.
 */
public class ExportTool implements Tool, RowUpdateListener
{

	protected MainFrame frame;
	/**
	 * Package-private and non-null only between install and uninstall; both methods assert that
	 * state.
	 */
	JMenuItem menuItem;
	/**
	 * Set by release and by every update, and cleared by refresh.
	 */
	private boolean dirty = false;
	private Visualization dispatcher;
	private DocBrowserHistory selection;
	private ParentPanel selectedItem = null;
	private LabelTable documentRegistry; 


	public ExportTool( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );
		this.frame = frame;
		dispatcher = MainFrame.getProject();
		selection = dispatcher.getCache();
		documentRegistry = dispatcher.getRenderer();
	}


	public final void install()
	{
		// Installing twice fails here, because menuItem is non-null while the tool is installed.
		Asserts.assertWithMessage( this.menuItem == null, "ExportTool already installed" );

		menuItem = new JMenuItem( Messages.getMessages().getString( "Export..." ) );
		menuItem.setMnemonic( 'E' );
		// Starts disabled; refresh enables it once there is a current document.
		menuItem.setEnabled( false );
		menuItem.addActionListener( new ActionDialogListener( this ) );

		frame.addMenuItem( menuItem, 0, "FILE_EXPORT" );
		selection.attachListener( this );

		// The dispatcher is observed only under 1048576; update treats any dispatcher event as a
		// reason to re-check.
		dispatcher.addObserver( this, 1048576 );
	}


	public final void uninstall()
	{
		Asserts.assertWithMessage( this.menuItem != null, "ExportTool not installed yet" );

		this.frame.removeMenuItem( this.menuItem, 0, "FILE_EXPORT" );
		this.menuItem = null;

		this.selection.removeObserver( this );
		this.dispatcher.removeObserver( this, 1048576 );

		// Drops the registration made in update, so the old ParentPanel stops notifying this tool.
		if ( this.selectedItem != null )
		{
			this.selectedItem.removeObserver( this, 48 );
			this.selectedItem = null;
		}
	}


	public final void setActive( boolean active )
	{
		// Do nothing
	}


	public final synchronized void attach( MapInfo mapInfo )
	{
		// Do nothing
	}


	public final synchronized void activate()
	{
		// Do nothing
	}


	public final void release()
	{
		this.dirty = true;
	}


	public final void refresh()
	{
		if ( this.dirty )
		{
			this.dirty = false;

			// With no selected state, the item stays disabled, because update already disabled it.
			if ( this.selectedItem != null )
			{
				// In display mode 1, the item is enabled only when there is a current document; -1
				// means none, and the item stays disabled. Other modes leave the decision to the
				// SelectionChangeListener passed to requestNodes.
				if ( this.selectedItem.getDisplayMode() == 1 )
				{
					if ( this.selectedItem.getCurrentDoc() != -1 )
						SwingHelper.setEnabledLater( this.menuItem, true );
				}
				else
					this.selectedItem.requestNodes( new SelectionChangeListener( this ) );
			}
		}
	}
	
	public String getName() {
		return "ExportTool";
		}


	public final void update( int flags, Object src )
	{
		if ( src == selection )
		{
			// Unhook the previous state before hooking the new one, so only the current state's
			// events reach update.
			if ( this.selectedItem != null )
				this.selectedItem.removeObserver( this, 48 );

			this.selectedItem = (ParentPanel)this.selection.current();

			if ( this.selectedItem != null )
				this.selectedItem.addObserver( this, 48 );

			// Any change disables export at once; refresh decides whether to enable it again.
			SwingHelper.setEnabledLater( this.menuItem, false );
			this.dirty = true;
		}
		else if ( src == this.selectedItem )
		{
			// An event from the selected state or from the dispatcher is handled like a selection
			// change: disable now and re-check in refresh.
			SwingHelper.setEnabledLater( this.menuItem, false );
			this.dirty = true;
		}
		else if ( src == this.dispatcher )
		{
			SwingHelper.setEnabledLater( this.menuItem, false );
			this.dirty = true;
		}
		else
			Asserts.assertCondition( false );
	}


	/**
	 * Documents are looked up in id order. An empty id array still shows the dialog and runs a
	 * command with no documents.
	 */
	public final void exportSelection( Component parent, int[] idNumbers )
	{
		Document[] documents  = new Document[ idNumbers.length ];

		for ( int i = 0; i < idNumbers.length; ++i )
			documents[i] = this.documentRegistry.getLabel( idNumbers[i] );

		ExportDialog dialog = ExportDialog.forComponent( parent );

		configureDialog( dialog );
		dialog.show();

		int option;
		// The dialog's result is the chosen format value; -1 means cancelled. In that case the
		// cancellation message goes to MainFrame.openFile and no command runs.
		if ( (option = dialog.inheritKeyBindings()) == -1 )
		{
			MainFrame.openFile( Messages.getMessages().getString( "Export_is_cancelled." ) );
			return;
		}

		MainFrame.runCommand( createCommand( documents, option ) );
	}


	/**
	 * In display mode 0, every node of the selected state is exported; in other modes only the
	 * current document is. With no selection, no nodes or a current document of -1, the method
	 * returns without showing a dialog.
	 */
	public final void exportCurrent( Component parent )
	{
		Document[] documents = null;

		if ( this.selectedItem != null )
		{
			if ( this.selectedItem.getDisplayMode() == 0 )
			{
				ChildEntry[] nodes;
				if ( (nodes = this.selectedItem.getNodes()) != null && nodes.length > 0 )
				{
					documents = new Document[ nodes.length ];
					for ( int i = 0; i < nodes.length; ++i )
						documents[i] = this.documentRegistry.getLabel( nodes[i].getId() );
				}
			}
			else
			{
				int doc;
				if ( (doc = this.selectedItem.getCurrentDoc()) != -1 )
				{
					documents = new Document[1];
					documents[0] = this.documentRegistry.getLabel( doc );
				}
			}

			if ( documents != null )
			{
				ExportDialog dialog = ExportDialog.forComponent( parent );

				configureDialog( dialog );
				dialog.show();

				int option;
				if ( (option = dialog.inheritKeyBindings()) == -1 )
				{
					MainFrame.openFile( Messages.getMessages().getString( "Export_is_cancelled." ) );
					return;
				}

				MainFrame.runCommand( createCommand( documents, option ) );
			}
		}
	}


	/**
	 * Overridable hook that fills the dialog's format list. Format 0, plain text, is always
	 * offered; format 1, original format, is added only outside debug mode.
	 */
	protected void configureDialog( ExportDialog dialog )
	{
		dialog.addFormatOption( Messages.getMessages().getString( "Plain_text_document(s)"    ), 't', 0, true  );
		if ( ! Application.isDebug() )
		{
			dialog.addFormatOption( Messages.getMessages().getString( "Original_format_document(s)" ), 'O', 1, false );
		}
	}


	/**
	 * Overridable hook that builds the export command from the resolved documents and the format
	 * value returned by the dialog.
	 */
	protected Command createCommand( Document[] documents, int format )
	{
		return new ExportDocumentAction( documents, format );
	}
}
