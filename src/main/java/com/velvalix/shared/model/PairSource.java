/*
 * Declares a named source of SourcePair entries.
 */
package com.velvalix.shared.model;

public interface PairSource {
    String getName();
    SourcePair[] getEntries();
}
