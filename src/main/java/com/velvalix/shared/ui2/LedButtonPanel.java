package com.velvalix.shared.ui2;

import com.velvalix.shared.Application;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public final class LedButtonPanel extends Box
{
	/**
	 * Both icons load once, at class initialization, through the application's class resources.
	 */
	static ImageIcon ledOffIcon =
		new ImageIcon(Application.getApplication().getClass()
			.getResource("/com/velvalix/shared/resources/LED_off.gif"));
	static ImageIcon ledOnIcon =
		new ImageIcon(Application.getApplication().getClass()
			.getResource("/com/velvalix/shared/resources/LED_on.gif"));

	JButton labelButton;
	JButton arrowButton;
	
	boolean active = false;
	JButton ledButton;
	JPopupMenu popupMenu;
	String ledTip = null;
	String labelTip = null;
	String arrowTip = null;

	/**
	 * Basic constructor, given String parameter as label text
	 */
	public LedButtonPanel(String label)
	{
		// Initialize Components
		super(BoxLayout.X_AXIS);
		// The LED starts with the off icon loaded from the class resources.
		ledButton = new JButton(ledOffIcon);
		ledButton.setFocusPainted(false);
		ledButton.setBorderPainted(false);
		ledButton.setMargin(new Insets(3, 1, 4, 1));
		// All three buttons align to the top, so their differing heights line up at the top edge.
		ledButton.setAlignmentY(JButton.TOP_ALIGNMENT);

		labelButton = new JButton(label);
		labelButton.setFocusPainted(false);
		labelButton.setBorderPainted(false);
		labelButton.setMargin(new Insets(0, 0, 0, 5));
		labelButton.setAlignmentY(JButton.TOP_ALIGNMENT);

		arrowButton = new ArrowButton(8, 17);
		arrowButton.setFocusPainted(false);
		arrowButton.setBorderPainted(false);
		arrowButton.setMargin(new Insets(0, 0, 0, 0));
		arrowButton.setAlignmentY(JButton.TOP_ALIGNMENT);
		arrowButton.addActionListener(new PopupToggleListener(this));

		// Layout
		add(ledButton);
		add(labelButton);
		add(arrowButton);

		popupMenu = new PopupStateSync(this);

		popupMenu.setInvoker(arrowButton);

		ToolBarMouseHandler mouseHandler = new ToolBarMouseHandler(this);
		arrowButton.addMouseListener(mouseHandler);
		labelButton.addMouseListener(mouseHandler);
		ledButton.addMouseListener(mouseHandler);

		popupMenu.setInvoker(arrowButton);
		popupMenu.setBackground(Color.lightGray);
	}

	public final void setActive(boolean active)
	{
		this.active = active;
		// The icon change runs later on the event dispatch thread; active is stored first so it
		// can read the new value.
		SwingUtilities.invokeLater(new IconUpdater(this));
	}

	/**
	 * Obtain a reference to the label button
	 */
	public final JButton getLabelButton()
	{
		return labelButton;
	}

	/**
	 * Obtain a reference to the arrow button
	 */
	public final JButton getArrowButton()
	{
		return arrowButton;
	}

	/**
	 * Obtain a reference to the LED button
	 */
	public final JButton getLedButton()
	{
		return ledButton;
	}

	/**
	 * Sets the tool tip for the light
	 */
	public final void setLedTip(String tip)
	{
		ledTip = tip;
	}

	/**
	 * Sets the tool tip for the arrow
	 */
	public final void setArrowTip(String tip)
	{
		arrowTip = tip;
	}

	/**
	 * Sets the label tool tip
	 */
	public final void setLabelTip(String tip)
	{
		labelTip = tip;
	}

	/**
	 * Returns the popup menu for quick access
	 */
	public final JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}
	
	/**
	 * Enable/disable the button
	 */
	public final void setEnabled(boolean e)
	{
		super.setEnabled(e);
		
		labelButton.setEnabled(e);
		arrowButton.setEnabled(e);
		ledButton.setEnabled(e);

		// Disabling also hides an open popup, so its items can't be chosen while disabled.
		if (!e && popupMenu.isVisible())
		{
			popupMenu.setVisible(false);
		}
	}
	
}
