package com.velvalix.shared.ui2;

import javax.swing.JToggleButton;

/**
 *  Plain toggle switch.
 */
public final class ToggleButton extends JToggleButton
{
}
