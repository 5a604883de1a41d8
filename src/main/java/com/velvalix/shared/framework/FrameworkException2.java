/*
 * Checked exception with no message or state; it has only the default constructor.
 */
package com.velvalix.shared.framework;

public final class FrameworkException2 extends Exception {
}
