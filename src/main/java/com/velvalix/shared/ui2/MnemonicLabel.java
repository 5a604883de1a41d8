/*
 * Label that can hold a target component and react to a mnemonic key. bindMnemonic shows the key
 * as the label's displayed mnemonic and registers a FocusGrabListener built on this label for that
 * key code. It then invalidates and repaints so the change appears.
 */
package com.velvalix.shared.ui2;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public final class MnemonicLabel extends JLabel {
    JComponent target;

    public MnemonicLabel(String labelText) {
        super(labelText);
    }

    public final void setTarget(JComponent target) {
        this.target = target;
    }

    public final void bindMnemonic(int mnemonic) {
        setDisplayedMnemonic((char)mnemonic);
        registerKeyboardAction(new FocusGrabListener(this), KeyStroke.getKeyStroke(mnemonic,
                8, false), 2);
        invalidate();
        repaint();
    }
}
