package com.velvalix.shared.settings;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

final class NavigationTree extends JTree
{
  // Constructors ...
  // ................

  NavigationTree( com.velvalix.shared.settings.OptionsDialog panel, TreeNode root )
  {
    super( root );
  }

  // Methods overridden from base class ...
  // ......................................

  @Override
  public final  Dimension  getPreferredSize()
  {
    // return the max size but make width 180

    Dimension d = getMaximumSize();
    // Height follows the maximum size while the width is always 180, whatever the node labels.
    d.width = 180;
    return d;
  }
}
