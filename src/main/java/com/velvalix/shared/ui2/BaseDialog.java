package com.velvalix.shared.ui2;

import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.settings.SystemPreferences;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Dialog for common stuff
 */
public class BaseDialog extends JDialog
{
    // public constructors

	public BaseDialog( Frame parent )
	{
		this(parent, false);
		m_parent = parent;
	}
	
	public BaseDialog( Frame parent, boolean modal )
	{
		super( parent, modal );

		m_parent = parent;

		// Copies the main frame's shortcuts so they keep working while focus is inside this
		// dialog.
		inheritKeyBindings();

		setGlassPane( new BusyComponent(this) );
	}
	
	public BaseDialog( Frame parent, String title )
	{
		super( parent, title );

		m_parent = parent;
		
		inheritKeyBindings();

		setGlassPane( new BusyComponent(this) );
	}
	
	public BaseDialog( Component parent, String title, boolean modal )
	{
		super( (Frame) null, title, modal );

		m_parent = parent;
		
		inheritKeyBindings();

		setGlassPane( new BusyComponent(this) );
	}
	
	public BaseDialog( Dialog parent, String title, boolean modal )
	{
		super( parent, title, modal );
		
		m_parent = parent;
		
		inheritKeyBindings();

		setGlassPane( new BusyComponent(this) );		
    }

	public BaseDialog( Frame parent, String title, boolean modal )
	{
		super( parent, title, modal );

		m_parent = parent;
				
		inheritKeyBindings();

		setGlassPane( new BusyComponent(this) );
	}

    public void setResizable(boolean b)
    {
        // Requests to make the dialog non-resizable are ignored on this platform version.
        if(!b &&
           System.getProperty("os.name").equals("Windows 95") &&
           System.getProperty("os.version").startsWith("4.10"))
        {
            return;
        }
        super.setResizable(b);
    }
	
	// public methods

	/**
     *  setVisible()
	 *      Override that shows/hides dialog.
	 */
	public void setVisible( boolean b )
	{
		// m_parent must be non-null here. Hiding always re-enables the parent, whatever disabled
		// it.
		if ( ! b )
		{
			m_parent.setEnabled( true );
		}
		
		if ( b )
		{
			m_parent.repaint();
		}
		
		super.setVisible(b);
	}
	
	/**
     *  setDefaultButton()
	 *      Makes the given button the default button of the dialog's root pane.
	 */
	public final void setDefaultButton( JButton button )
	{
		getRootPane().setDefaultButton( button );
	}

	/**
     *  setEscapeButton()
	 *      Allows you to set a button as the "Cancel" button for
	 *      the dialog. The button will get "clicked" whenever you
	 *      press the escape key. Passing null removes the binding.
	 *
	 */
	public final void setEscapeButton( JButton button )
	{
		m_defaultButton = button;
		
		if ( m_defaultButton != null )
		{
			// A fresh forwarder replaces any earlier Escape binding, since the root pane keeps one
			// action per keystroke.
			m_escapeAction = new ClickForwarder( this );

			getRootPane().registerKeyboardAction(
			    m_escapeAction,
			    KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
				);
			return;
		}
		else if ( m_escapeAction != null )
		{
			// Unbind only when a binding was made, so passing null twice does nothing.
			getRootPane().unregisterKeyboardAction(
			    KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 )
				);
		}
		
		m_escapeAction = null;		
	}
	
	/**
	 * Counts nested locks: the glass pane shows on the first lock and hides only when the last one
	 * is released; unlocks at zero are ignored.
	 */
	public synchronized void lockGlassPane( boolean lock )
	{
	    if ( lock )
	    {
            if ( _busylock == 0 ) {
	            getGlassPane().setVisible(true);
            }
            _busylock++;
        }
        else if ( _busylock > 0 )
        {
            _busylock--;
            if ( _busylock == 0 ) {
	            getGlassPane().setVisible(false);
            }
        }
	}
	
	/**
     * centerOnOwner()
	 *      Center this dialog on it's parent window.
	 */
	public final void centerOnOwner()
	{
		centerOn( m_parent );
	}
	
    /**
     *  centerOn()
	 *      I want to center this dialog on a component. You can 
	 *      specify the component using the passed in parameter.
	 *
	 */
	public final void centerOn( Component component )
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension bounds = component.getSize();

		Dimension mine = getSize();

		int x;
		int y;

		// Over a visible component the dialog is centred on each axis where the component is
		// larger, else aligned to its top-left corner. Example: component at (100,50) sized
		// 800x600, dialog 400x300 gives (300,200).
		if ( component.isVisible() )
		{
			Point location = component.getLocationOnScreen();

			x = location.x;

			if ( bounds.width > mine.width )
			{
				x += ( bounds.width - mine.width ) / 2;
			}

			// keep the right edge on the screen
			if ( x + mine.width > screen.width )
			{
				x = screen.width - mine.width;
			}

			y = location.y;

			if ( bounds.height > mine.height )
			{
				y += ( bounds.height - mine.height ) / 2;
			}

			// keep the bottom edge on the screen
			if ( y + mine.height > screen.height )
			{
				y = screen.height - mine.height;
			}
		}
		else
		{
			// Hidden component: centre on the screen instead, e.g. 400x300 on 1024x768 gives
			// (312,234).
			x = ( screen.width - mine.width ) / 2;
			y = ( screen.height - mine.height ) / 2;
		}

		setLocation( x, y );
	}

	/**
     *  inheritKeyBindings()
     * 		Looks at the main frame and inherits its key bindings
     * 		registered for when an ancestor of the focused component.
	 *
	 */
	private void inheritKeyBindings()
	{
		MainFrame main = MainFrame.getInstance();

		if ( main == null )
		{
			return;
		}
		
		JRootPane mroot = main.getRootPane();

		Asserts.assertCondition( mroot != null );
		
		KeyStroke[] keyStrokes = mroot.getRegisteredKeyStrokes();
		
		if ( keyStrokes == null )
		{
			return;
		}

		for ( int i = 0; i < keyStrokes.length; i++ )
		{
			int condition = mroot.getConditionForKeyStroke( keyStrokes[i] );

			// Only bindings active while focus is anywhere inside the frame are copied;
			// focused-component and window bindings stay with the main frame.
			if( condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT )
			{
				ActionListener actionforwarder = mroot.getActionForKeyStroke( keyStrokes[i] );

				Asserts.assertCondition( actionforwarder != null );

				getRootPane().registerKeyboardAction(
					actionforwarder,
					keyStrokes[i],
					condition
					);
			}
		}
	}

	/** Restores the bounds of this dialog */
	public final void restoreBounds( String preferenceName ) 
	{
        String boundsstr = null;
        if ( (boundsstr = Application.getPreferenceData().getSetting( preferenceName ) ) != null ) 
        {
            // A missing preference, too few parts or a non-number leaves the current bounds
            // unchanged.
            try 
            {
                // Reads the "x,y-wxh" form written by saveBounds, fitted to the screen.
                setBounds( SystemPreferences.parseBounds( boundsstr ) );
                return;
            }            
            catch( Exception e ) {}		
        } 
	}

    /** Saves the bounds of this dialog */
	public final void saveBounds( String preferenceName )
	{
        if ( Application.getPreferenceData() != null ) 
        {
            Rectangle r = getBounds();
            // Must stay in the form restoreBounds parses.
            String boundsstr = "" +  r.x + "," + r.y + "-" + r.width + "x" + r.height;
            Application.getPreferenceData().setSetting( preferenceName, boundsstr );
        }
	}
	
	// private members

	private Component m_parent;
	private int _busylock = 0;
	
	private Hashtable _busyMap = new Hashtable();
		
	JButton				m_defaultButton = null;
	private ActionListener		m_escapeAction = null;
	
	static private Cursor _busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	static private Cursor _stdCursor = Cursor.getDefaultCursor();
	static private IgnoringMouseAdapter _mouseHandler = new IgnoringMouseAdapter();
}
