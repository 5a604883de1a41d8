/*
 * Checked exception carrying no message or cause.
 */
package com.velvalix.shared.message;

public final class MessageFormatException extends Exception {
  
  public MessageFormatException() {
    super();
  }
}
