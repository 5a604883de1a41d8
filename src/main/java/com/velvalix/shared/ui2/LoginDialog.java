/*
 * Modal-style login form that collects a username and password: a wrapped message label on top,
 * two labelled text fields below it, and OK and Cancel buttons along the bottom.
 * inheritKeyBindings centres and shows the dialog, then reports success by whether username was
 * set. actionPerformed fills username and password from the fields on OK or Enter, nulls both on
 * Cancel, and hides the dialog. setCredentials can pre-fill the fields before showing, and
 * setUsername replaces the message text.
 */
package com.velvalix.shared.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import com.velvalix.shared.Messages;

/**
 *  Login dialog for HTTP basic authentication support.
 */
public final class LoginDialog extends BaseDialog implements ActionListener
{
	//
	//  Member data.
	//
	
	private JPanel panel;
	private SizeRegistry layout;
	private WrappedLabel usernameLabelField;
	private HandCursorTextField usernameField;
	private PasswordField passwordField;
	private JButton okButton, cancelButton;
	private String username, password;
	
	//
	//  Constructor.
	//
	
	public LoginDialog(Frame owner, String realm, String resource)
	{
		super(owner, realm, true);
		layout = new SizeRegistry();
		panel = new JPanel(layout);
		panel.setBorder(new EmptyBorder(7, 10, 7, 10));
		setResizable(false);
		getContentPane().add(panel, BorderLayout.CENTER);
		// The resource text becomes the message label, which setUsername later replaces.
		panel.add(usernameLabelField = new WrappedLabel(resource, 300));
		final JLabel usernameLabel;
		(usernameLabel = new JLabel(Messages.getMessages().getString("Username:"))).setDisplayedMnemonic('U');
		panel.add(usernameLabel, new RelativeConstraint(usernameLabelField, 6, 0, 101, 15));
		(usernameField = new HandCursorTextField(25)).addActionListener(this);
		usernameLabel.setLabelFor(usernameField);
		// Focus requested here, before the dialog is shown, is chosen again in inheritKeyBindings.
		usernameField.requestFocus();
		panel.add(usernameField, new RelativeConstraint(usernameLabel, 2, 0, 102, 30));
		final JLabel passwordLabel;
		(passwordLabel = new JLabel(Messages.getMessages().getString("Password:"))).setDisplayedMnemonic('P');
		panel.add(passwordLabel, new RelativeConstraint(usernameLabel, 6, 0, 101));
		(passwordField = new PasswordField(25)).addActionListener(this);
		passwordLabel.setLabelFor(passwordField);
		passwordField.requestFocus();
		panel.add(passwordField, new RelativeConstraint(usernameField, 6, 0, 101));
		SizeGroup sizeGroup = layout.createGroup();
		sizeGroup.addComponent(usernameLabel, 1);
		sizeGroup.addComponent(passwordLabel, 1);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.setBorder(new EmptyBorder(5, 7, 7, 7));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultButton(okButton = new JButton(Messages.getMessages().getString("OK")));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		setEscapeButton(cancelButton = new JButton(Messages.getMessages().getString("Cancel")));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		pack();
	}
	
	//
	//  Public interfaces.
	//
	
	/**
	 *  Center this dialog on the parent and make it visible; return true if the user confirmed.
	 */
	public final boolean inheritKeyBindings()
	{
		centerOnOwner();
		// A username already present, for example from setCredentials, sends focus to the password
		// field; an empty one sends it to the username field.
		if (usernameField.getText().length() > 0)
			passwordField.requestFocus();
		else
			usernameField.requestFocus();
		setVisible(true);
		// Cancel leaves username null, so false means cancelled; an empty trimmed username still
		// counts as confirmed.
		if (username != null)
			return true;
		return false;
	}
	
	/**
	 *  Update the text of the message label and re-layout the dialog.
	 */
	public final void setUsername(String str)
	{
		usernameLabelField.setText(str);
		// The layout and panel are invalidated and revalidated before pack, so the dialog resizes
		// to fit the new text.
		layout.invalidateLayout(panel);
		panel.invalidate();
		panel.validate();
		pack();
	}
	
	/**
	 *  Set the specified username and password field contents.
	 */
	public final void setCredentials(String username, String password)
	{
		usernameField.setText(username);
		passwordField.setText(password);
	}
	
	/**
	 *  Get the entered username.
	 */
	public final String getUsername()
	{
		return username;
	}
	
	/**
	 *  Get the entered password.
	 */
	public final String getPassword()
	{
		return password;
	}
	
	//
	//  Event handlers.
	//
	
	/**
	 *  Process a default button push or cancel button press.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		final Object source = event.getSource();
		// Enter in either text field confirms just like OK, since both fields have this dialog as
		// their action listener.
		if (source == okButton || source == usernameField || source == passwordField)
		{
			// Trimming means a blank entry yields an empty string, not null.
			username = usernameField.getText().trim();
			password = passwordField.getText().trim();
			setVisible(false);
		}
		else if (source == cancelButton)
		{
			// Nulls mark cancellation, so getUsername and getPassword return null afterwards.
			username = null;
			password = null;
			setVisible(false);
		}
	}

}
