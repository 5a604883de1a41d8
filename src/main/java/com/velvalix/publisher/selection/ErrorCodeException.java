/*
 * Checked exception that carries an integer error code along with its message, read back through
 * getErrorCode.
 */
package com.velvalix.publisher.selection;

public final class ErrorCodeException extends Exception {

  private int errorCode;

  public ErrorCodeException(int p_error_code, String p_message) {
    super(p_message);
    errorCode = p_error_code;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
