/*
 * Validates the dialog's inputs when OK is pressed and hides the dialog only when every check
 * passes. The checks run in order: the default extension (only when 'always use' is checked), then
 * the application path, its '.exe' suffix and finally the parameters. The first failure shows a
 * warning over the parent frame, returns focus to the offending field and leaves the dialog open
 * with cancelled untouched.
 */
package com.velvalix.shared.framework.win32;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

final class OkListener implements ActionListener
{
  private ViewWithDialog owner;

  OkListener(ViewWithDialog owner)
  {
    this.owner = owner;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    String extension = null;
    String app = null;
    
    // Validate the extension.
    if (owner.isAlwaysUse())
    {
	    extension = owner.getDefaultExtension();
	    // An empty extension cannot be registered, so it blocks OK.
	    if (extension.length() == 0)
	    {
	      JOptionPane.showMessageDialog(owner.parentFrame,
	                                    "You must specify a default extension if you want to always use this "
	                                  + "application to open the '" + owner.contentType + "' content type.",
	                                    "ThemeReader", JOptionPane.WARNING_MESSAGE);
	      owner.extensionField.grabFocus();
	      return;
	    }
	    
	    // A native registry check rejects an extension that another file type already uses.
	    if (Win32Viewer.extensionExists(extension))
	    {
          JOptionPane.showMessageDialog(owner.parentFrame,
                                        "The extension '" + extension + "' is already in use by another file type. "
                                      + "Choose another extension.",
                                        "ThemeReader", JOptionPane.WARNING_MESSAGE);
	      owner.extensionField.grabFocus();
	      return;
	    }
    }
    
    // Validate the application.
	app = owner.appField.getText().trim();
	if (app.length() == 0)
    {
      JOptionPane.showMessageDialog(owner.parentFrame,
                                    "You must specify an application to view the '" + owner.contentType + "' content type with.",
                                    "ThemeReader", JOptionPane.WARNING_MESSAGE);
      owner.appField.grabFocus();
      return;
    }
    
    File appFile = new File(app);
    // The path must name an existing file; a relative path is resolved against the working
    // directory.
    if (!appFile.exists())
    {
      JOptionPane.showMessageDialog(owner.parentFrame,
                                    "The application file '" + app + "' does not exists. Choose another application.",
                                    "ThemeReader", JOptionPane.WARNING_MESSAGE);
      owner.appField.grabFocus();
      return;
    }
    
    // A file without ".exe" is accepted only if the user picks OK in the confirmation.
    if (!app.toLowerCase().endsWith(".exe"))
    {
      int ok = JOptionPane.showConfirmDialog(owner.parentFrame,
                                             "The file '" + app + "' does not end with the typical '.exe' extension. "
                                           + "Are you sure this is an application file?",
                                             "ThemeReader", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      // Cancelling or closing the confirmation both count as refusal.
      if (ok != JOptionPane.OK_OPTION)
      {
        owner.appField.grabFocus();
        return;
      }
    }
    
    // Validate the parameters
    String pars = owner.getParameters();
    // Parameters without %1 get ' "%1"' appended, so '-r' becomes '-r "%1"'; Win32Viewer later
    // replaces each %1 with the file path.
    if (pars.indexOf("%1") == -1)
    {
      // Append the %1 placeholder to the parameters box.
      owner.paramsField.setText(pars + " \"%1\"");
    }
    
    // Not cancelled; close the dialog.
    owner.cancelled = false;
    // Hiding the modal dialog returns control to the code that showed it.
    owner.setVisible(false);
  }
}
