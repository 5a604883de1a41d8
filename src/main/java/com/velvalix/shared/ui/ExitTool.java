/*
 * Handles application exit and the File menu's Close item. The constructor sets
 * DO_NOTHING_ON_CLOSE and adds ExitWindowListener, so closing the window and choosing Exit both go
 * through confirmExit. That method asks for confirmation only while commands are pending. The
 * Close item is created only outside debug mode. It is enabled or disabled from dispatcher events
 * in update, and activate disables it.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class ExitTool implements Tool, RowUpdateListener
{
	private MainFrame frame;
	private JMenuItem exitItem;
	private JMenuItem closeItem;
	private Visualization dispatcher;

	public ExitTool( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );

		this.frame = frame;
		// Without DO_NOTHING_ON_CLOSE, Swing would hide the frame itself before confirmExit had a
		// chance to decline.
		this.frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		this.frame.addWindowListener( new ExitWindowListener( this ) );
		dispatcher = MainFrame.getProject();
	}


	public final void confirmExit()
	{
		int answer;
		if ( MainFrame.getCommands().hasPending() )
		{
			// Choosing No or dismissing the dialog cancels the exit; only Yes falls through to
			// Application.exit(0).
			if ( (answer = JOptionPane.showConfirmDialog( frame, Messages.getMessages().getString( "Commands_are_still_running_in_the_background" ), frame.getName(), JOptionPane.YES_NO_OPTION )) == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION )
				return;
		}
		Application.exit( 0 );
	}


	public final void install()
	{
		exitItem = new JMenuItem( Messages.getMessages().getString( "Exit" ) );
		exitItem.setMnemonic( 'x' );
		exitItem.addActionListener( new ExitActionListener( this ) );
		frame.addMenuItem( exitItem, 0, "FILE_EXIT" );

		if ( ! Application.isDebug() )
		{
			closeItem = new JMenuItem( Messages.getMessages().getString( "Close" ) );
			closeItem.setMnemonic( 'C' );
			closeItem.addActionListener( new CloseActionListener( this ) );
			// Close starts disabled; update enables it on dispatcher events.
			closeItem.setEnabled( false );
			frame.addMenuItem( closeItem, 0, "FILE_OPEN" );
			// The Close item's state is driven only by dispatcher notifications under this mask.
			dispatcher.addObserver( this, 917504 );
		}
	}


	public final void uninstall()
	{
		frame.removeMenuItem( exitItem, 0, "FILE_EXIT" );
		exitItem = null;

		if ( closeItem != null )
		{
			frame.removeMenuItem( closeItem, 0, "FILE_OPEN" );
			closeItem = null;
		}
		dispatcher.removeObserver( this, 917504 );
	}


	public final void setActive( boolean flag )
	{
	}

	public final synchronized void attach( MapInfo mapInfo )
	{
	}

	public final synchronized void activate()
	{
		if ( closeItem != null )
			closeItem.setEnabled( false );
	}

	public final void release()
	{
	}


	public final void refresh()
	{
	}
	
	public final String getName() {
		return "ExitTool";
		}


	public final void update( int flags, Object entity )
	{
		// The only registration this class makes is on the dispatcher, so any other source fails
		// the assertion.
		Asserts.assertCondition( entity == dispatcher );
		// The mask 917504 is 524288 + 262144 + 131072. Only 524288 disables Close, and the other
		// two enable it.
		if ( flags == 524288 )
			SwingHelper.setEnabledLater( closeItem, false );
		else
			SwingHelper.setEnabledLater( closeItem, true );
	}


}
