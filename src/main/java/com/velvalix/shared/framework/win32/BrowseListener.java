/*
 * Opens a modal file dialog over the owner's frame, filtered to *.exe, and copies the chosen
 * file's absolute path into the application field.
 */
package com.velvalix.shared.framework.win32;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class BrowseListener implements ActionListener {
  private ViewWithDialog owner;

  BrowseListener(ViewWithDialog owner) {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e) {
    FileDialog fileChooser = new FileDialog(owner.parentFrame, "Select Application", FileDialog.LOAD);
    fileChooser.setFile("*.exe");
    fileChooser.show();

    // A cancelled file dialog gives a null directory or file, so the field is left unchanged.
    if (fileChooser.getDirectory() != null && fileChooser.getFile() != null) {
      File selected = new File(fileChooser.getDirectory() + fileChooser.getFile());
      owner.appField.setText(selected.getAbsolutePath());
    }
  }
}
