/*
 * List cell renderer that reuses the default label but colours it with the system highlight
 * colours when selected, and with control text on the window colour otherwise.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public final class HighlightListCellRenderer extends DefaultListCellRenderer {
    final public Component getListCellRendererComponent(JList jlist, Object obj, int index, boolean flag, boolean focus) {
        JLabel label = null;
        label = (JLabel)super.getListCellRendererComponent(jlist, obj, index, flag, focus);
        if(flag) {
            label.setForeground(SystemColor.textHighlightText);
            label.setBackground(SystemColor.textHighlight);
        } else {
            label.setForeground(SystemColor.controlText);
            label.setBackground(SystemColor.window);
        }
        // Setting the list background on every cell keeps it on the window colour whatever it was
        // set to elsewhere.
        jlist.setBackground(SystemColor.window);
        // An ImageIcon with a description shows that description as text; any other value has its
        // icon cleared so only text remains.
        if(obj instanceof ImageIcon) {
            if(((ImageIcon)obj).getDescription() != null)
                setText(((ImageIcon)obj).getDescription());
        } else {
            setIcon(null);
        }
        return label;
    }
}
