/*
 * Makes a plain Tab in the wrapping text area move focus to its next focusable component and
 * consumes the key, so the area itself does not handle it.
 */
package com.velvalix.publisher.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TabKeyAdapter
	extends KeyAdapter
{
	private WrappingTextArea component;
	
	TabKeyAdapter(WrappingTextArea adaptee, PublishSetupDialog owner) {
		super();
		this.component = adaptee;
	}
	
	public final void keyPressed(KeyEvent e) {
		// Any modifier, such as Shift+Tab, or a missing next component leaves the key untouched.
		if (e.getKeyCode() == KeyEvent.VK_TAB &&
		    e.getModifiers() == 0 &&
		    component.getNextFocusableComponent() != null) {
			component.getNextFocusableComponent().requestFocus();
			e.consume();
		}
	}
}
