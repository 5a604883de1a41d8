package com.velvalix.publisher.labels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Updates the cursor when a key is pressed. */

final class KeyHandler
extends KeyAdapter {
  private SelectionLayer
    owner;

  KeyHandler(SelectionLayer owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void keyPressed(KeyEvent event) {
    // The cursor follows key state without waiting for a mouse move.
    owner.updateCursor(event);
  }
}
