package com.velvalix.shared.model;

/**
 * The StringFlag holds no state.
 *
 */
public final class StringFlag {

  /**
   * Constructs a StringFlag. The arguments are not stored.
   *
   * @param text a text
   * @param vis a flag
   */
  public StringFlag(String text, boolean vis) {
  }
}
