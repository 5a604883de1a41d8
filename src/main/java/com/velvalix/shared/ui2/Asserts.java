/*
 * Prints "Assert: " plus the message and a stack trace to standard error when a condition is
 * false; nothing is thrown, so callers carry on.
 */
package com.velvalix.shared.ui2;

public final class Asserts {

    final public static void assertWithMessage(boolean argument, String message) {
        if(!argument) printAssertion(message);
    }

    final public static void assertCondition(boolean argument) {
        if(!argument) printAssertion("");
    }

    private static void printAssertion(String message) {
        System.err.println("Assert: " + message);
        Thread.dumpStack();
    }

}
