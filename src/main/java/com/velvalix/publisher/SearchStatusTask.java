/*
 * Runnable that forwards a status text and a percentage to a search command's reportProgress;
 * PublisherApplet queues it on the Swing event thread.
 */
package com.velvalix.publisher;

import com.velvalix.shared.command.SearchCommand;

final class SearchStatusTask
  implements Runnable
{
  SearchStatusTask(PublisherApplet applet, SearchCommand search, String query, int percent) {
    this.search = search;
    this.query = query;
    this.percent = percent;
  }
  
  private SearchCommand search;
  private String query;
  private int percent;
  public final void run() {
    this.search.reportProgress(this.query, this.percent);
  }
}
