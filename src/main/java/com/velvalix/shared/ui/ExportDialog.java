package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public final class ExportDialog extends BaseDialog implements ActionListener {
	
    private JPanel formatPanel;
    private JButton okButton;
    private JButton cancelButton;

    private JComponent lastOption;
	private ButtonGroup group = new ButtonGroup();

	private int selectedFormat = -1;

	public static ExportDialog forComponent(Component parent) {
		if (parent instanceof Frame)
			return new ExportDialog((Frame) parent);
		else if (parent instanceof Dialog)
			return new ExportDialog((Dialog) parent);
		else
			return new ExportDialog(parent);
	}

    private ExportDialog(Component parent) {
        super(parent, Messages.getMessages().getString("Export"), true);

        Asserts.assertCondition(parent != null);
        buildLayout();
    }

    private ExportDialog(Dialog parent) {
        super(parent, Messages.getMessages().getString("Export"), true);

        Asserts.assertCondition(parent != null);
        buildLayout();
    }

    private ExportDialog(Frame parent) {
        super(parent, Messages.getMessages().getString("Export"), true);

        Asserts.assertCondition(parent != null);
        buildLayout();
    }
	  
    public final int inheritKeyBindings() {
		return selectedFormat;
    }

    public final void addFormatOption(String label, char mnemonic, int format, boolean defaultChoice) {
        JRadioButton rb = new JRadioButton(label);
        rb.setActionCommand(String.valueOf(format));
		rb.addActionListener(this);
		if (mnemonic != '\u0000')
			rb.setMnemonic(mnemonic);

        if (defaultChoice) {
			rb.setSelected(true);
			rb.requestFocus();

			selectedFormat = format;
		}

		formatPanel.add(rb,
			new RelativeConstraint(lastOption, 6, 0, 101, 5));
		lastOption = rb;

		group.add(rb);
	}

    public void show() {
        pack();
        centerOnOwner();

		String format = Application.getPreferenceData().getSetting("DEFAULT_EXPORT_FORMAT");
		if (format != null) {
			try {
				int savedFormat = Integer.parseInt(format);

				for (Enumeration e = group.getElements(); e.hasMoreElements(); ) {
					JRadioButton rb = (JRadioButton) e.nextElement();
					if (rb.getActionCommand().equals(String.valueOf(savedFormat))) {
						rb.setSelected(true);
						selectedFormat = savedFormat;
						break;
					}
				}
			} catch (Exception ignore) { }
		}

        super.show();
    }

    public final void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("OK")) {
            setVisible(false);  // returns normally
			Application.getPreferenceData().setSetting("DEFAULT_EXPORT_FORMAT", String.valueOf(selectedFormat));
        } else if (cmd.equals("Cancel")) {
            cancel();
        } else {
			try {
				selectedFormat = Integer.parseInt(cmd);
			} catch (Exception ignore) { }
		}
    }

    private void buildLayout() {
        setResizable(false);
		  
        // set standard bordering for this dialog
		Container borderPanel = getContentPane();
		if (borderPanel instanceof JComponent)
			((JComponent)borderPanel).setBorder(new EmptyBorder(10, 10, 10, 10));
		  
        // main layout manager
		borderPanel.setLayout(new SizeRegistry());   
		  
		// 1st panel (options panel)
		SizeRegistry optionsGrid = new SizeRegistry();
		formatPanel = new JPanel(optionsGrid);
		borderPanel.add(formatPanel);
	  
		// This panel holds the OK and CANCEL buttons.

		// --- [JPanel] ---
		// --- (OK) (CANCEL)
		// --------------------
		SizeRegistry buttonGrid = new SizeRegistry();
		JPanel buttonPanel = new JPanel(buttonGrid);
		   
        borderPanel.add(buttonPanel,
			new RelativeConstraint(formatPanel, 5, 1, 101, 10));

		// build up options panel
        ImageIcon icon = new ImageIcon(getClass().getResource("/com/sun/java/swing/plaf/windows/icons/Question.gif"));
        JLabel questionLabel = new JLabel(icon);
		formatPanel.add(questionLabel);

        JLabel label = new JLabel(Messages.getMessages().getString("Export_document(s)_in_Viewer_as:"));
		formatPanel.add(label,
			new RelativeConstraint(questionLabel, 2, 0, 102, 10));

		lastOption = label;

		// OK button
        okButton = new JButton(Messages.getMessages().getString("OK"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);

        setDefaultButton(okButton);

		buttonPanel.add(okButton);

		// Cancel button
        cancelButton = new JButton(Messages.getMessages().getString("Cancel"));
		cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        setEscapeButton(cancelButton);

		buttonPanel.add(cancelButton,
			new RelativeConstraint(okButton, 2, 0, 102, 5));
	  
		SizeGroup sizeGroup = buttonGrid.createGroup();
		sizeGroup.addComponent(okButton, 1);
		sizeGroup.addComponent(cancelButton, 1);

		// window closing is handled by the window listener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));
	}
	
    final void cancel() {
        selectedFormat = -1;
        setVisible(false);  // returns normally
    }
	
}
