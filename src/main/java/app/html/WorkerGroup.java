/*
 * Thread group, child of the creating thread's group, that caps its threads' priority at 4.
 */
package app.html;

final class WorkerGroup
  extends ThreadGroup
{
  WorkerGroup(String name)
  {
    this(Thread.currentThread().getThreadGroup(), name);
  }
  
  private WorkerGroup(ThreadGroup parent, String name)
  {
    super(parent, name);
    setMaxPriority(4);
  }
}
