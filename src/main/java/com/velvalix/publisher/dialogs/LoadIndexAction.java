package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.html.HtmlProcessor;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Reads the index file.
 */
final class LoadIndexAction implements ActionListener {
	/**
	 * Remembers the context.
	 */
	private PublishSetupDialog owner;
	
	/**
	 * Creates a listener.
	 * @param owner The context.
	 */
	LoadIndexAction(PublishSetupDialog owner) {
		this.owner = owner;
	}

	/**
	 * Presents a file dialog and loads the index file that is selected.
	 * @param ae The action.
	 */
	public final void actionPerformed(ActionEvent ae) {
		/* GET INDEX FILE */
		FileDialog fc = new FileDialog(owner.appFrame, Messages.getMessages().getString("Load_Index_File"), FileDialog.LOAD);
		if (owner.exportDirectory != null) {
			// The last directory chosen is reused as the starting directory next time.
			fc.setDirectory(owner.exportDirectory);
		}
		// FileDialog is modal, so getFile is read only after the user closes it. It is null on
		// cancel.
		fc.show();
		/* FILE NAME */
		String loadFile = fc.getFile();
		if ((loadFile != null) && (loadFile.length() > 0)) {
			owner.exportDirectory = fc.getDirectory();
			File index = new File(owner.exportDirectory,loadFile);
			// Kick off import process
			if (owner.importer == null) {
				owner.importer = new HtmlProcessor();
			}
			if (owner.owner2 == null) {
				owner.owner2 = new LoadStatusDialog(owner, owner.appFrame);
			}
			try {
				owner.importer.process(index.getAbsolutePath());
				owner.owner2.centerOn(owner);
				owner.owner2.show();
				try {
					// State 3 is reported as a parse error. Publish data is imported only when
					// inheritKeyBindings returns 0.
					if (owner.importer.getState() != 3) {
						if (owner.owner2.inheritKeyBindings() == 0) {
							// Parse and enable
							owner.importPublishData();
						}
					} else {
						// Report the parse error
						JOptionPane.showMessageDialog(owner.appFrame, 
													  Messages.getMessages().getString("An_error_occurred_while_parsing_the_file:_") + owner.importer.getCurrentFile(), 
													  owner.appFrame.getName(), JOptionPane.WARNING_MESSAGE);
					}
				} catch (Exception e) {
					System.out.println("Exception while setting load results: " + e);
					JOptionPane.showMessageDialog(owner.appFrame, String.valueOf(e),
												  owner.appFrame.getName(), JOptionPane.WARNING_MESSAGE);
				}
				// The inner catch lets the repaint run even if applying the results fails. Outer
				// failures are printed and shown to the user.
				owner.repaint();
			} catch (Exception e) {
				System.out.println("Exception = " + e);
				JOptionPane.showMessageDialog(owner.appFrame, String.valueOf(e),
											  owner.appFrame.getName(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
