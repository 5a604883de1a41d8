/*
 * Runnable that hands a results string to a queued search command's startSearch, so the call runs
 * on the Swing event thread.
 */
package com.velvalix.publisher;

import com.velvalix.shared.command.SearchCommand;

final class SearchResultsTask
  implements Runnable
{
  SearchResultsTask(PublisherApplet applet, SearchCommand search, String results) {
    this.search = search;
    this.results = results;
  }
  
  private SearchCommand search;
  private String results;
  public final void run() {
    this.search.startSearch(this.results);
  }
}
