/*
 * Startup splash screen. It blocks until MediaTracker has loaded the image, then builds a
 * screen-centered JWindow with the image above a status label. As an Observer, it shows the window
 * and puts each published message, which must be a String, into the label. The window's owner is a
 * hidden Frame it creates, until attachToFrame rebuilds the window on the application frame; after
 * that, dispose no longer disposes that frame.
 */
package com.velvalix.shared.framework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Shows the splash image and a status line during startup of the application
 */
public final class SplashScreen implements Observer {
	private JWindow window;
	private Image image;
	/**
	 * Owner for the window and for the MediaTracker; it is disposed only while ownsFrame is true.
	 */
	private Frame frame = new Frame();
	private boolean ownsFrame = true;
	private JLabel statusLabel;

	public SplashScreen(final String image, final String text) {
		try {
			URL imageURL = getClass().getResource(image);
			this.image = Toolkit.getDefaultToolkit().getImage(imageURL);
			MediaTracker toolkitWaiter = new MediaTracker(frame);
			// Wait until the image is fully loaded
			toolkitWaiter.addImage(this.image, 0);
			toolkitWaiter.waitForID(0);
		} catch (Exception exception) {
			// Load errors are printed, not rethrown.
			System.out.println("Error loading splash screen image: " + image);
			exception.printStackTrace();
		}
		statusLabel = new JLabel(text, SwingConstants.LEFT);
		statusLabel.setForeground( Color.white );
		statusLabel.setBackground(new Color(5, 21, 40));
		statusLabel.setOpaque(true);
		buildWindow();
	}

	private void buildWindow() {
		window = new JWindow(frame);
		window.setBackground(Color.black);
		window.getRootPane().setBorder(new BevelBorder(BevelBorder.RAISED, Color.lightGray, Color.black));
		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(BorderLayout.CENTER,	new JLabel(new ImageIcon(image), SwingConstants.CENTER));
		window.getContentPane().add(BorderLayout.SOUTH, statusLabel);
		window.pack();
		Dimension windowSize = window.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window: a 400-wide window on a 1920-wide screen lands at x = 760.
		window.setLocation(	(screenSize.width - windowSize.width) / 2,	(screenSize.height - windowSize.height) / 2);
	}

	public final void show() {
		window.show();
	}

	public final void attachToFrame(final Frame mainFrame) {
		// Disposes the old window, and the hidden frame if owned, before switching owners.
		dispose();
		frame = mainFrame;
		ownsFrame = false;
		buildWindow();
	}

	public final void dispose() {
		window.dispose();
		if (ownsFrame) {
			frame.dispose();
		}
	}

	public final void update(Observable messageSource, Object message) {
		window.show();
		String statusMessage = (String) message;
		// The leading space pads the text away from the label's left edge.
		statusLabel.setText(" " + statusMessage);
	}
}
