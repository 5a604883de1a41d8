package com.velvalix.shared.command;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Container;
import java.awt.SystemColor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * support class for the "Export Document" action
 */
final class ExportStatusDialog extends BaseDialog {
	/** the area for the status information */
	private JTextArea statusArea;

	/**
	 * create a new export status dialog
	 */
	public ExportStatusDialog(ExportDocumentAction action, JFrame parent) {
		super(parent, Messages.getMessages().getString("Export_Document_Status"), false);
		setResizable(false);

		Container pane = getContentPane();
		pane.setLayout(new SizeRegistry());

		// The border is applied only when the content pane is a JComponent.
		if (pane instanceof JComponent)
			((JComponent)pane).setBorder(new EmptyBorder(7, 10, 7, 10));

		/* set up the status area. */
		statusArea = new JTextArea(6, 30);
		// The read-only area uses the control colour so it reads as a label, not an input.
		statusArea.setBackground(SystemColor.control);
		statusArea.setLineWrap(true);
		// Six rows of 30 columns, wrapped at word boundaries.
		statusArea.setWrapStyleWord(true);
		statusArea.setEditable(false);
		pane.add(statusArea);

		/* add the cancel button to close the dialog */
		JButton cancel = new JButton(Messages.getMessages().getString("Cancel"));
		// The listener is given both the dialog and the action, so the button can affect both.
		cancel.addActionListener(new CloseDialogListener(this, action));
		pane.add(cancel, new RelativeConstraint(statusArea, 5, 1,
					 101, 15));

		// pack runs after every component is added so the fixed-size dialog fits them.
		pack();
	}

	/**
	 * change the status displayed on the current window rendition
	 */
	public final void setStatus(String text) {
		// This replaces the whole text rather than appending.
		statusArea.setText(text);
	}
}
