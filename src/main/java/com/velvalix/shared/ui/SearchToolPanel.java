package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.SwingHelper;

import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * The explicit query field of the tool bar: Enter or the query button runs an explicit query on
 * the typed text. With the search_feature parameter a second button hands the text to the webapp
 * search. The controls are enabled while a map is open.
 */
public final class SearchToolPanel implements Tool
{
	JTextField queryField;
	private JButton queryButton;
	private BorderedButton webappButton;
	private MainFrame frame;

	public SearchToolPanel( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );
		this.frame = frame;
	}

	public final void install()
	{
		Asserts.assertWithMessage( queryField == null, "SearchToolPanel already installed" );
		queryField = new JTextField( 20 );
		// The tool bar would otherwise stretch the field over all free space.
		queryField.setMaximumSize( queryField.getPreferredSize() );
		queryField.setToolTipText( Messages.getMessages().getString( "Explicit_Query" ) );
		queryField.addActionListener( new SearchFieldListener( this ) );
		queryField.setEnabled( false );
		frame.addToStatusBar( queryField, 0 );

		queryButton = new JButton( Messages.getMessages().getString( "Explicit_Query" ) );
		queryButton.setFocusPainted( false );
		queryButton.addActionListener( new TextSubmitAction( this ) );
		queryButton.setEnabled( false );
		frame.addToStatusBar( queryButton, 0 );

		if ( Application.getAppletBooleanParameter( "search_feature", false ) )
		{
			String webapp = Application.getAppletParameter( "webapp_name" );
			webappButton = new BorderedButton( new ImageIcon( getClass().getResource( Application.getResourcePath() + "webapp_search.gif" ) ) );
			webappButton.setToolTipText( MessageFormat.format( Messages.getMessages().getString( "Webapp_Search_Tooltip" ), new Object[] { webapp } ) );
			webappButton.addActionListener( new SearchActionListener( this ) );
			webappButton.setEnabled( false );
			frame.addToStatusBar( webappButton, 0 );
		}
	}

	public final void uninstall()
	{
		frame.removeFromStatusBar( queryField );
		frame.removeFromStatusBar( queryButton );
		if ( webappButton != null )
			frame.removeFromStatusBar( webappButton );
		queryField = null;
		queryButton = null;
		webappButton = null;
	}

	public final void setActive( boolean flag )
	{
	}

	public final synchronized void attach( MapInfo mapInfo )
	{
		SwingHelper.setPairEnabledLater( queryField, queryButton, true );
		if ( webappButton != null )
			SwingHelper.setEnabledLater( webappButton, true );
	}

	public final synchronized void activate()
	{
		SwingHelper.setPairEnabledLater( queryField, queryButton, false );
		if ( webappButton != null )
			SwingHelper.setEnabledLater( webappButton, false );
	}

	public final void release()
	{
	}

	public final void refresh()
	{
	}

	public final String getName()
	{
		return "ExplicitQueryTool";
	}
}
