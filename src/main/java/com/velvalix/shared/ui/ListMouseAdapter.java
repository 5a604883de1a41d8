/*
 * Mouse adapter overriding no handlers; the GroupTool argument is not kept.
 */
package com.velvalix.shared.ui;

import java.awt.event.MouseAdapter;

final class ListMouseAdapter extends MouseAdapter {

  ListMouseAdapter(GroupTool grouptool) {
  }
}
