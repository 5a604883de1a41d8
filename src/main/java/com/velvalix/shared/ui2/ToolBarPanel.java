package com.velvalix.shared.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class ToolBarPanel extends JComponent
{
	//
	//  Member data.
	//
	
	private JToolBar toolBar;
	private ButtonGroup buttonGroup;
	private int componentCount;
	private MouseAdapter rolloverListener;
	private MouseAdapter appendedRolloverListener;
	
	//
	//  Constructor.
	//
	
	public ToolBarPanel()
	{
		rolloverListener = null;
		toolBar = new JToolBar();
		buttonGroup = new ButtonGroup();
		setBackground(SystemColor.control);
		setLayout(new BorderLayout());
		// The separator starts at index 0; addItem inserts before it at componentCount, appendItem
		// adds after it.
		toolBar.addSeparator();
		componentCount = 0;
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		toolBar.setBorderPainted(true);
	}
	
	/**
	 *  Add a button to the tool bar.
	 */
	public final void addItem(Component component)
	{
		Asserts.assertCondition(component != null);
		toolBar.add(component, componentCount++);
		//[branch 'button']
		if (component instanceof AbstractButton)
		{
			final AbstractButton button = (AbstractButton)component;
			// Buttons from addItem join one ButtonGroup and are mutually exclusive; appended ones
			// are not.
			buttonGroup.add(button);
			button.setRolloverEnabled(true);
			//[branch 'border invalid']
			if (!(button.getBorder() instanceof ToolBarButtonBorder))
			{
				button.setBorder(new ToolBarButtonBorder(null));
				//[branch 'listener invalid']
				if (rolloverListener == null)
					rolloverListener = new GroupedButtonRolloverHandler(this);
				button.addMouseListener(rolloverListener);
			}
		}
		else if (component instanceof JToolBar.Separator)
			// the group ignores a null button
			buttonGroup.add(null);
	}
	
	/**
	 *  Append a button to the tool bar.
	 */
	public final void appendItem(Component component)
	{
		Asserts.assertCondition(component != null);
		//[branch 'component is button']
		if (component instanceof AbstractButton)
		{
			final AbstractButton button = (AbstractButton)component;
			button.setRolloverEnabled(true);
			//[branch 'border invalid']
			if (!(button.getBorder() instanceof ToolBarButtonBorder))
			{
				button.setBorder(new ToolBarButtonBorder(null));
				//[branch 'listener invalid']
				if (appendedRolloverListener == null)
					appendedRolloverListener = new AppendedButtonRolloverHandler(this);
				button.addMouseListener(appendedRolloverListener);
			}
		}
		toolBar.add(component);
	}
	
	/**
	 *  Overridden to use the tool bar's preferred size.
	 */
	public final Dimension getPreferredSize()
	{
		return toolBar.getPreferredSize();
	}

}
