package com.velvalix.shared.ui;

import com.velvalix.shared.model.PairSource;
import com.velvalix.shared.model.SourcePair;

/**
 * This PairSource returns the name of a topics panel and no entries.
 */
public final class NamedGroupAdapter implements PairSource {

  private TopicsPanel source;

  public NamedGroupAdapter(TopicsPanel source) {
    this.source = source;
  }

  public final String getName() {
    return source.getName();
  }

  /**
   * Always a new empty array; only the name is exposed.
   */
  public final SourcePair[] getEntries() {
    return new SourcePair[0];
  }
}
