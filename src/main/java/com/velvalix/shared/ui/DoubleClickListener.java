/*
 * Mouse listener that runs a ChangeDisplayModeCommand with argument 1 through MainFrame when a
 * click has a count of exactly two. Single and triple clicks do nothing.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.ChangeDisplayModeCommand;
import com.velvalix.shared.framework.MainFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter
{
    DoubleClickListener(DocumentViewer viewer)
    {
    }


    @Override
    public final void mouseClicked(MouseEvent e)
    {
        if( e.getClickCount() == 2 )
        {
            MainFrame.runCommand( new ChangeDisplayModeCommand(1) );
        }
    }
}
