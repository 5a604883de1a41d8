/*
 * Group tool whose menu is titled Unpublished_Groups. It creates its window as a GroupDialog and
 * shows busy state through that dialog's glass pane.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.framework.MainFrame;

import java.awt.Cursor;

public final class UnpublishedGroupsWindow extends com.velvalix.shared.ui.GroupTool {

  public UnpublishedGroupsWindow(MainFrame mainFrame) {
    super(mainFrame);
    searchMenu.setText(Messages.getMessages()
 .getString("Unpublished_Groups"));
  }

  @Override
  public final void setActive(boolean active) {
    // While the tool is active, the visible glass pane shows a wait cursor. Because it has a mouse
    // listener, it takes mouse events away from the dialog beneath.
    if (active) {
      dialog.getGlassPane().setVisible(true);
      dialog.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    else {
      dialog.getGlassPane().setVisible(false);
      dialog.getGlassPane().setCursor(Cursor.getDefaultCursor());
    }
  }

  @Override
  protected final void createWindow() {
    dialog = new GroupDialog(MainFrame.getInstance());
    // Without this listener the visible glass pane would not catch mouse events, and clicks would
    // reach the dialog while the tool is busy.
    dialog.getGlassPane().addMouseListener(new MouseHandlerAdapter(this));
  }



}
