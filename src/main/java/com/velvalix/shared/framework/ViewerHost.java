package com.velvalix.shared.framework;

import com.velvalix.shared.ui.Tool;

import java.awt.Component;

/**
 * Tool that hosts viewer components inside a compound component.
 */
public interface ViewerHost extends Tool {
  /**
   * Returns the compound component of this host.
   *
   * @return the compound component.
   */
  Component getComponent();

  /**
   * Closes this host.
   */
  void close();
}
