/*
 * Checked exception with no fields or constructors of its own.
 */
package com.velvalix.shared.message;

public final class ThemeException extends Exception {

}
