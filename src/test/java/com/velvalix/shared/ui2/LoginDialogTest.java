package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The login dialog, laid out by SizeRegistry. Opens a window, so it needs a display. */
class LoginDialogTest {

    /** The login dialog puts each component where its constraint says. */
    @Test
    void loginDialogFollowsItsConstraints() {
        Frame owner = new Frame();
        try {
            LoginDialog dialog = new LoginDialog(owner, "Realm", "Log in to the map server");
            JPanel panel = (JPanel) ((BorderLayout) dialog.getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.CENTER);
            Component[] c = panel.getComponents();
            Rectangle message = c[0].getBounds(), userLabel = c[1].getBounds(),
                    userField = c[2].getBounds(), passLabel = c[3].getBounds(),
                    passField = c[4].getBounds();
            int gap = SizeRegistry.defaultSpacing();
            int labelWidth = Math.max(c[1].getPreferredSize().width, c[3].getPreferredSize().width);

            // The message sits inside the 7/10 pixel border.
            assertEquals(new Rectangle(10, 7, c[0].getPreferredSize().width,
                    c[0].getPreferredSize().height), message);
            // (message, 6, 0, 101, 15): below the message, 15 pixels down, left edges lined up.
            assertEquals(new Rectangle(10, message.y + message.height + 15, labelWidth,
                    c[1].getPreferredSize().height), userLabel);
            // (userLabel, 2, 0, 102, 30): 30 pixels right of the label, tops lined up; the size
            // group gives both labels the wider width, so both fields start at the same x.
            assertEquals(new Point(userLabel.x + labelWidth + 30, userLabel.y), userField.getLocation());
            // (userLabel, 6, 0, 101) and (userField, 6, 0, 101): default gap below each.
            assertEquals(new Rectangle(10, userLabel.y + userLabel.height + gap, labelWidth,
                    c[3].getPreferredSize().height), passLabel);
            assertEquals(new Point(userField.x, userField.y + userField.height + gap), passField.getLocation());
            // The preferred size is the arrangement plus the border.
            int right = Math.max(message.x + message.width, passField.x + passField.width);
            assertEquals(new Dimension(right + 10, passField.y + passField.height + 7),
                    panel.getPreferredSize());
        } finally {
            owner.dispose();
        }
    }

}
