package com.velvalix.shared.ui;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.ui2.Asserts;

import javax.swing.JMenuItem;

/**
 * Owns Help > View Help Document. Subclasses say where the help document is through getHelpPath.
 */
public class HelpTool implements Tool
{
	private MainFrame frame;
	private JMenuItem helpItem;

	public HelpTool( MainFrame frame )
	{
		Asserts.assertWithMessage( frame != null, null );
		this.frame = frame;
	}

	/**
	 * The help document handed to HelpActionListener; null here, subclasses return their page.
	 */
	protected String getHelpPath()
	{
		return null;
	}

	public final void install()
	{
		Asserts.assertWithMessage( helpItem == null, "HelpTool already installed" );
		helpItem = new JMenuItem( Messages.getMessages().getString( "View_Help_Document" ) );
		helpItem.setMnemonic( 'H' );
		helpItem.addActionListener( new HelpActionListener( this, getHelpPath() ) );
		frame.addMenuItem( helpItem, 3, "HELP" );
	}

	public final void uninstall()
	{
		frame.removeMenuItem( helpItem, 3, "HELP" );
		helpItem = null;
	}

	public final void setActive( boolean flag )
	{
	}

	public final synchronized void attach( MapInfo mapInfo )
	{
	}

	public final synchronized void activate()
	{
	}

	public final void release()
	{
	}

	public final void refresh()
	{
	}

	public final String getName()
	{
		return "HelpTool";
	}
}
