package com.velvalix.shared.settings;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

final class TreeSelectionHandler implements TreeSelectionListener
{
  // Instance variables ...
  // ......................

  private com.velvalix.shared.settings.OptionsDialog panel;

  // Constructors ...
  // ................

  TreeSelectionHandler( com.velvalix.shared.settings.OptionsDialog panel )
  {
    // Initialize this object ...
    // ..........................

    this.panel = panel;
  }

  // Methods overridden from base classes ...
  // ........................................

  public final void valueChanged( TreeSelectionEvent event )
  {
    // Get the component to display based on the selected node.
    // ........................................................

    TreePath path = event.getNewLeadSelectionPath();
    // The new lead path is null when the selection is cleared; the current card then stays shown.
    if( path != null )
    {
      // Cards must be added under the same name as their node's toString(), or CardLayout shows
      // nothing new.
      panel.cardLayout.show( panel.cardPanel, path.getLastPathComponent().toString() );
    }
  }
}
