/*
 * Closes the map, then sets the applet's closed flag under the shared lock and wakes every waiting
 * thread, even if closing throws.
 */
package com.velvalix.publisher;

final class CloseMapTask
  implements Runnable
{
  CloseMapTask(PublisherApplet applet, Object lock) {
    this.applet = applet;
    this.lock = lock;
  }
  private Object lock;
  private PublisherApplet applet;
  public final void run() {
    try {
      PublisherFramework.closeMap();
    }
    finally {
      
      synchronized (this.lock) {
        this.applet.closed = true;
        this.lock.notifyAll();
      } 
    } 
  }
}
