/*
 * Mouse adapter overriding no handlers; the FindTool argument is not kept.
 */
package com.velvalix.shared.ui;

import java.awt.event.MouseAdapter;

final class DialogMouseAdapter extends MouseAdapter {

  DialogMouseAdapter(FindTool findtool) {
  }
}
