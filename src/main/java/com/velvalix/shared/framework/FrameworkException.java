/*
 * A checked exception type adding no fields or methods to Exception.
 */
package com.velvalix.shared.framework;

public final class FrameworkException extends Exception { }
