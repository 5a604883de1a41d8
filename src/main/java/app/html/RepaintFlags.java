/*
 * Holds five volatile boolean flags, all false at construction, so other threads see each write.
 */
package app.html;

/**
 * Volatile status flags.
 */
final class RepaintFlags
{
  volatile boolean repaintRequested = false;
  volatile boolean layoutRequested = false;
  volatile boolean sizeChanged = false;
  volatile boolean cancelled = false;
  volatile boolean finished = false;

  RepaintFlags() {}
}
