/*
 * Shows a modal dialog that asks for a name and password for the given realm and keeps what was
 * entered. Because the dialog is modal, show() in the constructor blocks until actionPerformed
 * disposes it. getLogin and getPassword can therefore be read as soon as the constructor returns,
 * and both are null after Cancel.
 */
package app.html;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginDialog extends Dialog implements ActionListener {
	private String login, password;
	
	private TextField nameField, passwordField;
	private Button okButton, cancelButton;
	
	// --- public methods
	
	LoginDialog(Frame frame, String realm) {
		super(frame, "Login Required", true);
		Label header = new Label("Logon to " + realm, Label.CENTER);
		add("North", header);
		Panel center = new Panel();
		center.setLayout(new GridLayout(3, 2));
		Label nameLabel = new Label("Name     : ", Label.RIGHT);
		center.add(nameLabel);
		nameField = new TextField(10);
		nameField.addActionListener(this);
		center.add(nameField);
		Label passwordLabel = new Label("Password : ", Label.RIGHT);
		center.add(passwordLabel);
		passwordField = new TextField(10);
		passwordField.setEchoChar('*');
		passwordField.addActionListener(this);
		center.add(passwordField);
		okButton = new Button("OK");
		okButton.addActionListener(this);
		center.add(okButton);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		center.add(cancelButton);
		add("Center", center);
		pack();
		Point parentPoint = frame.getLocation();
		Dimension parentDim = frame.getSize();
		Dimension dialogDim = getSize();
		// Centres the dialog horizontally over the parent frame, 50 pixels below the frame's top
		// edge; pack() must run first so that getSize returns the real size.
		setLocation(parentPoint.x + (parentDim.width - dialogDim.width) / 2, parentPoint.y + 50);
		show();
	}
	
	public final void actionPerformed(ActionEvent ae) {
		// Pressing Enter in the password field counts as OK.
		if (ae.getSource() == okButton || ae.getSource() == passwordField) {
			login = nameField.getText();
			password = passwordField.getText();
			dispose();
		} else if (ae.getSource() == cancelButton) {
			login = null;
			password = null;
			dispose();
		} else if (ae.getSource() == nameField)
			nameField.transferFocus();
	}
	
	// --- internal methods
	
	final String getLogin() {
		return login;
	}
	
	final String getPassword() {
		return password;
	}
}
