/*
 * Queues UI changes onto the Swing event dispatch thread with SwingUtilities.invokeLater, so other
 * threads can change enabled state, text and visibility without touching components directly. Each
 * method returns at once, and its change runs later in queue order.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public abstract class SwingHelper
{
    public static void setEnabledLater( Component ui, boolean bEnable )
    {
        SwingUtilities.invokeLater(new EnableRunnable( ui, bEnable ) );
    }

    public static void setPairEnabledLater( Component ui1, Component ui2, boolean bEnable )
    {
        // Both components go into a single task, so they change together in one event dispatch
        // pass.
        Component[] uis = new Component[] { ui1, ui2 };
        setAllEnabledLater( uis, bEnable );
    }

    public static void setAllEnabledLater( Component[] uis, boolean bEnable )
    {
        SwingUtilities.invokeLater( new EnableComponentsTask( uis, bEnable ) );
    }

    public static void setTextLater( JLabel ui, String title )
    {
        SwingUtilities.invokeLater( new SetTextRunnable( ui, title ) );
    }

    public static void setVisibleLater( Component ui, boolean bVisible )
    {
        SwingUtilities.invokeLater( new SetVisibleTask( ui, bVisible ) );
    }

    public static void setButtonEnabledLater( AbstractButton ui, boolean bSelected )
    {
        SwingUtilities.invokeLater( new SetSelectedTask(ui, bSelected ) );
    }
}
