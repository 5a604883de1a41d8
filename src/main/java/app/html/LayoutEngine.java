package app.html;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class LayoutEngine implements Runnable
{
  // Basic layout state
  private int availWidth = 0;
  private int minWidth = 0;
  private int count = 0;
  private Box2 root;

  // Position mapping data
  private Vector indexTable = new Vector();

  // Worker thread support
  private Thread worker;
  private HtmlPanel listener;
  private int padding = 0;
  private int gap = 0;
  private Dimension size;
  private Dimension cachedSize;
  /**
   * Static, so it is shared by every engine: invalidateLayout forces all of them to lay out again.
   */
  private static boolean needsLayout = true;
  /**
   * Written by the calling thread and read by the worker both between passes and inside doLayout,
   * which stops at the next element once it is set.
   */
  private volatile boolean relayoutRequested = false;
  private Box2 firstVisible;
  private int pressX = -1;
  private int pressY = -1;
  private Box2 selectionStart = null, selectionEnd = null;

  // When false, grid panels are handled specially in selections.
  private boolean editable = true;

  //
  // Text batching - accumulates consecutive text elements on the same
  // baseline and draws them with a single setFont/drawString call.
  //
  private int textEnd = 0;
  private int textX = 0;
  private int textY = 0;
  private boolean underline = false;
  private boolean overline = false;
  private boolean highlight = false;
  private Font textFont;
  private Color textColor;
  private String pendingText;

  /**
   * Creates a new layout engine with default values.
   */
  LayoutEngine()
  {
    listener = null;
    size = new Dimension(0, 0);
    cachedSize = null;
  }

  /**
   * Creates a layout engine that reports to a panel.
   *
   * @param hp the listener for size changes and such.
   * @param padding the amount of padding around the margins.
   * @param more a gap to allow above the first and below the last line.
   */
  LayoutEngine(final HtmlPanel hp, final int padding, final int more)
  {
    this();

    this.padding = padding;
    gap = more;
    listener = hp;

    worker = new Thread(this, "visdoc");
    worker.setPriority(Thread.NORM_PRIORITY);
    worker.start();
  }

  final void stopWorker()
  {
    // Stop any worker thread that is active.
    if (worker != null)
      {
        if (worker.isAlive())
          {
            worker.resume();
            worker.stop();
          }

        worker = null;
      }
  }

  /**
   * Changes the width, re-wrapping elements as necessary.
   */
  final void relayout(final Box2 rend, final int count,
                      final int width, final int min)
  {
    // With no elements the old size is kept and only the scrollbars are refreshed.
    if (count == 0)
      {
        if ((listener != null))
          listener.adjustScrollBars(false);

        return;
      }
    else if ((width == availWidth) && (count == this.count) && !needsLayout)
      {
        if ((listener != null))
          listener.adjustScrollBars(false);

        return;
      }

    // Reached only when the width changed to 0, because an unchanged width returned above. The
    // size from the last zero-width pass is reused without a new pass.
    if ((width == 0) && (count == this.count) && (cachedSize != null)
        && !needsLayout)
      {
        availWidth = width;
        size = new Dimension(cachedSize);
        return;
      }

    root = rend;
    availWidth = width;
    minWidth = min;

    if (listener != null)
      {
        // The flag is set before notify so the woken worker sees it. It also makes a pass already
        // running stop early.
        relayoutRequested = true;

        listener.markRepaint();

        // stopWorker leaves worker null, so a new worker is started on demand.
        if ((worker == null) || !worker.isAlive())
          {
            worker = new Thread(this);
            worker.start();
          }

        // notify must hold the monitor; it wakes the worker in run or one blocked in nextElement.
        synchronized (this)
          {
            notify();
          }
      }
    else
      doLayout();
  }

  /**
   * Worker loop: it waits until a relayout is requested, then runs one pass. The continue
   * re-checks the flag after every wakeup, including interrupts.
   */
  public final void run()
  {
    for (;;)
      {
        synchronized (this)
          {
            if (!relayoutRequested)
              {
                try
                  {
                    wait();
                  }
                catch (InterruptedException x)
                  {
                  }

                continue;
              }
          }

        relayoutRequested = false;

        doLayout();
      }
  }

  /**
   * Returns the element after rend. At the end of the chain it returns null once loading has
   * finished. While loading, it blocks until notified and then returns whatever follows, which may
   * still be null.
   */
  private Box2 nextElement(Box2 rend)
  {
    Box2 next;

    if (rend.getParent() == null)
      if ((listener == null) || listener.isLoaded())
        return null;
      else
        {
          synchronized (this)
            {
              // Wait for more elements to arrive.
              try
                {
                  if (!listener.isLoaded())
                    wait();
                }
              catch (InterruptedException x)
                {
                }
            }

          next = rend.getParent();
        }
    else
      next = rend.getParent();

    return next;
  }

  /**
   * A single pass over the chain starting at root. It rebuilds the index table, positions every
   * element and sets size, and count ends as the number of elements visited.
   */
  private void doLayout()
  {
    indexTable.removeAllElements();

    // The current alignment of the row.
    int align = 1;

    // The height of the current row.
    int rowHeight = 0;

    // The position of the baseline from the top of the row.
    int baseline = 0;

    // The width of the current row.
    int rowWidth = 0;

    // The size of the document.
    int width = minWidth;
    int height = gap;

    // The top of the current row.
    int y = gap;

    // The left indent.
    int indent = 0;

    // Floating space
    int floatRight = 0;
    int floatLeft = 0;

    // The y positions that the floating images end at.
    int leftFloat = 0;
    int rightFloat = 0;

    Box2 rend = root;

    // Keep track of the start and end of the row.
    Box2 start = rend;
    Box2 end = null;
    int endWidth = 0;

    int availw;

    count = 0;

    while ((rend != null) && !relayoutRequested)
      {
        // end marks the latest point where the row may be split, and endWidth is the row width
        // just before it. A candidate is a visible element that is not the row start, or the first
        // element after a leading spacer.
        if ((start != rend)
            && (rend.isVisible() || ((end == null) && (start instanceof SpacerElement))))
          {
            end = rend;
            endWidth = rowWidth;
          }

        if (y >= leftFloat)
          floatLeft = 0;

        if (y >= rightFloat)
          floatRight = 0;

        // availw is the width left after floats, indent and padding on both sides. Example:
        // availWidth 600, padding 10, indent 40, floatLeft 100 gives 600 - 100 - 0 - 40 - 20 =
        // 440.
        if (((availw = (availWidth - floatLeft - floatRight - indent
                        - (padding << 1))) <= 0)
            && ((leftFloat > y) || (rightFloat > y)))
          {
            // We've hit a point where a float has made it difficult to
            // wrap text.  Skip to the next float and restart here.
            if (leftFloat > y)
              y = leftFloat;

            if (rightFloat > y)
              y = rightFloat;

            availw = availWidth - indent - (padding << 1);

            floatLeft = floatRight = 0;
          }

        // Find its size.
        rend.handleEvent(availw, start == rend);

        Dimension size = rend.getSize();

        int type = rend.getDepth();

        // Handle row wrap.
        if ((rowWidth > 0) && (end != null)
            && ((rend instanceof SpacerElement)
                || ((rowWidth + size.width) > availw)))
          {
            // Set the x position of the elements.  This is based on the
            // alignment and the available width.
            int x = floatLeft + indent + padding;

            // Alignment uses the width up to the break point only. A value of 2 centres and 3
            // right-aligns; anything else stays left. Example: availw 440 and endWidth 300 centred
            // gives x += 70.
            if (endWidth < availw)
              if (align == 2)
                x += (availw - endWidth) / 2;
              else if (align == 3)
                x += availw - endWidth;

            Box2 elem = start;

            while ((elem != end) && (elem != null))
              {
                // Each element is placed so that its own baseline offset (getHeight2) lines up
                // with the shared row baseline.
                elem.setLocation(x,
                                 y + baseline - elem.getHeight2());

                // Advance the offset.
                x += elem.getSize().width;

                elem = elem.getParent();
              }

            // Handle vertical incrementing.
            y += rowHeight;

            if (y > height)
              height = y;

            // Keep the width of the elements moved to the new row.
            rowWidth -= endWidth;

            // Restart rendition at the end of the last row.
            start = end;

            baseline = rowHeight = 0;

            // Rehandle the element that starts the new row.
            end.handleEvent(availw, true);

            end = null;

            // Reset the size because it might've changed.
            size = rend.getSize();

            // Update the float space based on the new y.
            if (y >= leftFloat)
              floatLeft = 0;

            if (y >= rightFloat)
              floatRight = 0;

            if (((availw = (availWidth - floatLeft
                            - floatRight - indent - (padding << 1))) <= 0)
                && ((leftFloat > y) || (rightFloat > y)))
              {
                // We've hit a point where a float has made it
                // difficult to wrap text.  Skip to the next float
                // and restart here.
                if (leftFloat > y)
                  y = leftFloat;

                if (rightFloat > y)
                  y = rightFloat;

                floatLeft = floatRight = 0;
              }
          }

        layout:
        {
          // Depth codes: 1 to 3 set row alignment, 4 and 5 float left and right, 6 to 8 clear
          // floats, 9 and 10 change the indent by 40, and 11 hangs an element in the indent.
          switch (type)
            {
            case 1:
            case 2:
            case 3:

              // Handle alignment.
              align = type;

              break;

            case 4:

              // Float the element against the left margin.
              rend.setLocation(floatLeft + padding, y);

              // Handle vertical incrementing.
              if (size.width < (availWidth - (padding << 1) - floatLeft))
                {
                  // The float fits, so later rows are narrowed by its width until y passes
                  // leftFloat.
                  floatLeft += size.width;

                  leftFloat = y + size.height;
                  if (height < leftFloat)
                    height = leftFloat;
                }
              else
                {
                  // The float is too wide to sit beside text, so it is stacked as a block and
                  // pushes y down instead.
                  if (width < size.width)
                    width = size.width;

                  y += size.height;

                  if (height < y)
                    height = y;
                }

              // Start a new row.
              start = nextElement(rend);
              end = null;

              break layout;

            case 5:

              // Float the element against the right margin.
              if (size.width < (availWidth - (padding << 1)))
                {
                  // Right edge minus width and padding. Example: availWidth 600, width 150,
                  // padding 10 gives x 440.
                  rend.setLocation(availWidth - size.width - padding, y);

                  // This is assigned, not added, so only the latest right float narrows the rows.
                  floatRight = size.width;

                  rightFloat = y + size.height;
                  if (height < rightFloat)
                    height = rightFloat;
                }
              else
                {
                  rend.setLocation(padding, y);

                  if (width < size.width)
                    width = size.width;

                  y += size.height;

                  if (height < y)
                    height = y;
                }

              // Start a new row.
              start = nextElement(rend);
              end = null;

              break layout;

            case 6:

              // Clear the left float.
              if (leftFloat > y)
                y = leftFloat;

              break;

            case 7:

              // Clear the right float.
              if (rightFloat > y)
                y = rightFloat;

              break;

            case 8:

              // Clear both floats.
              if (leftFloat > y)
                y = leftFloat;

              if (rightFloat > y)
                y = rightFloat;

              break;

            case 9:

              // Update the indent.
              indent += 40;

              // Rehandle the element to make tables update their widths.
              rend.handleEvent(availWidth - floatLeft
                               - floatRight - indent - (padding << 1), start == rend);

              // Re-get the size for any tables that may've changed it to
              // fill the space.
              size = rend.getSize();

              break;

            case 10:

              // Update the indent.
              indent -= 40;

              // Rehandle the element to make tables update their widths.
              rend.handleEvent(availWidth - floatLeft
                               - floatRight - indent - (padding << 1), start == rend);

              // Re-get the size for any tables that may've changed it to
              // fill the space.
              size = rend.getSize();

              break;

            case 11:

              // Place the element in the indent, left of the row.
              if (indent > 0)
                {
                  int curx;

                  // The element ends at the indent edge but never starts left of the padding.
                  // Example: padding 10, floatLeft 0, indent 40, width 50 gives 0, which is
                  // clamped to 10.
                  if ((curx = (padding + floatLeft + indent
                               - size.width)) < padding)
                    curx = padding;

                  rend.setLocation(curx, y);

                  // Start a new row.
                  start = nextElement(rend);
                  end = null;

                  break layout;
                }

            default:

              break;
            }

          // Handle the baseline position.  A taller baseline moves
          // elements already on the row down.
          int rise;

          // When this element sits higher above the baseline than anything so far, the row
          // baseline and row height both grow by the difference. rise is then zeroed so it is not
          // counted again in the height check below. Example: baseline 10 and getHeight2 14 give a
          // rise of 4, so the baseline becomes 14.
          if ((rise = rend.getHeight2() - baseline) > 0)
            {
              baseline += rise;
              rowHeight += rise;
              rise = 0;
            }

          // Perform final adjustments.  This is complicated
          // when we have tall baselines.
          if ((size.height - rise) > rowHeight)
            rowHeight = size.height - rise;

          rowWidth += size.width;

          // Spacers never widen the document.
          if (!(rend instanceof SpacerElement))
            {
              int curw;

              if ((curw = (rowWidth + floatLeft + indent + (padding << 1)))
                  > width)
                width = curw;
            }

          // Reports progress while laying out, then yields so painting can keep up.
          if (listener != null)
            {
              // Adjust the scrollbars.
              listener.updateScrollBars(width, y);

              // Let other threads run.
              Thread.yield();
            }
        }

        // Add the location to the index table.
        addIndexEntries(rend, count, y + size.height);

        rend = nextElement(rend);

        ++count;
      }

    // The last row never hits a wrap, so it is placed here. rend is null here unless the loop was
    // stopped by a relayout request.
    if (rowWidth > 0)
      {
        availw = availWidth - floatLeft - floatRight - indent
                 - (padding << 1);

        // Set the x position of the elements.  This is based on the
        // alignment and the available width.
        int x = floatLeft + indent + padding;

        if (rowWidth < availw)
          {
            if (align == 2)
              x += (availw - rowWidth) / 2;
            else if (align == 3)
              x += availw - rowWidth;
          }

        Box2 elem = start;

        while ((elem != rend))
          {
            elem.setLocation(x,
                             y + baseline - elem.getHeight2());

            // Advance the offset.
            x += elem.getSize().width;

            elem = elem.getParent();
          }

        // Handle vertical incrementing.
        y += rowHeight;

        if (y > height)
          height = y;
      }

    // An aborted pass keeps the previous size, and needsLayout stays set.
    if (relayoutRequested)
      return;

    size = new Dimension(width, height + gap);

    // Only a zero-width pass is cached; relayout reuses it for the next zero-width request.
    if (availWidth == 0)
      cachedSize = new Dimension(size);

    if (listener != null)
      {
        // A finished pass is always drawn: a repaint marked by relayout may already have been
        // taken by another thread's adjustScrollBars before this pass placed the elements.
        listener.markRepaint();
        listener.adjustScrollBars(true);
      }

    needsLayout = false;
  }

  // Mark all the world as needing re-layout.
  static void invalidateLayout()
  {
    needsLayout = true;
  }

  // Computes the preferred size of a run of elements.
  static Dimension measure(Box2 rend)
  {
    int va = 0;
    int height = 0;
    int width = 0;
    int h = 0;

    int variance = 0;
    int delta = 40;

    while (rend != null)
      {
        if (rend.getDepth() == 9)
          variance += delta;
        else if (rend.getDepth() == 10)
          variance -= delta;

        if (rend instanceof SpacerElement)
          {
            if (h < (va + variance))
              h = va + variance;

            va = 0;

            if (width < (height + variance))
              width = height + variance;

            height = 0;
          }
        else
          {
            int w = 0;

            if (rend instanceof GridPanel)
              {
                Dimension d = ((GridPanel) rend).computePreferredSize();

                va += d.height;

                w = d.width;
              }
            else
              {
                // Measured at zero available width; it counts as a row start only at the beginning
                // of a run.
                rend.handleEvent(0, va == 0);
                w = rend.getSize().width;

                va += w;
              }

            if (rend.isVisible())
              {
                if (width < (height + variance))
                  width = height + variance;

                height = w;
              }
            else
              height += w;
          }

        rend = rend.getParent();
      }

    if ((height + variance) > width)
      width = height + variance;

    if ((va + variance) > h)
      h = va + variance;

    return new Dimension(width, h);
  }

  /**
   * Gets the current dimension of the visual drawing.
   */
  final synchronized Dimension getSize()
  {
    // Returns a copy, so callers cannot change the engine's size.
    return new Dimension(size);
  }

  /**
   * One entry per 100-pixel band. Entry k is the first element whose bottom passes k * 100.
   * Example: 3 entries and a bottom of 520 add entries 3, 4 and 5 for this element.
   */
  private void addIndexEntries(final Box2 rend, final int index,
                               final int ytop)
  {
    int limit = (indexTable.size() * 100);

    while (ytop > limit)
      {
        indexTable.addElement(new ElementHolder(rend, index));

        limit += 100;
      }
  }

  /**
   * Picks the starting element for a y position from the index table and sets firstVisible. The
   * return value is that element's ordinal. A position outside the table starts from root at
   * ordinal 0.
   */
  private int locateIndex(int position)
  {
    Box2 rend = root;

    int offset = 0;

    int index = position / 100;

    synchronized (indexTable)
      {
        if ((index >= 0) && (index < indexTable.size()))
          {
            // Find the corresponding entry in the index.
            ElementHolder ih = (ElementHolder) indexTable.elementAt(index);

            rend = ih.getOwner();

            offset = ih.getIndex();
          }
      }

    while ((rend != null)
           && ((rend.getLocation().y + rend.getSize().height) <= position))
      {
        rend = rend.getParent();

        ++offset;
      }

    // Remember the first element to look at.
    firstVisible = rend;

    return offset;
  }

  /**
   * Searches from firstVisible for the element under the point. With relocate false, a miss falls
   * back to the nearest element on the hit row, or else to the last row reached, so drags between
   * elements still resolve.
   */
  private Box2 hitElement(int px, int py, final int dy,
                              final boolean relocate)
  {
    int index = locateIndex(py - dy);

    boolean off = false;

    Box2 rend = firstVisible;

    Box2 target = null;
    Box2 last = null;
    Box2 lastRow = firstVisible;

    while ((rend != null) && (index < count)
           && (target == null))
      {
        Point pos = rend.getLocation();

        Dimension size = rend.getSize();

        // Decide on a new row.
        if (0 > pos.x)
          {
            if (off)
              break;

            off = true;
          }

        if (py >= pos.y)
          {
            if ((py < (pos.y + size.height)))
              {
                // Keeps the element on the row starting furthest right while still left of px.
                if (last == null || px > pos.x)
                  last = rend;

                if ((px >= pos.x) && (px < (pos.x + size.width)))
                  target = rend;
              }

            lastRow = rend;

            off = false;
          }

        rend = rend.getParent();

        ++index;
      }

    if (target == null && !relocate)
      {
        if (last != null)
          target = last;
        else
          target = lastRow;
      }

    return target;
  }

  /**
   * A routine that performs an event that begins a selection region.
   * This is mostly just to set the start position of the selection.
   */
  final void setAnchor(Box2 rend)
  {
    Point pos = rend.getLocation();

    pressX = pos.x + 1;
    pressY = pos.y + 1;

    selectionEnd = rend;
    selectionStart = rend;
  }

  /**
   * A function to find an absolute element under the specified
   * coordinates.  This will not create a selection and will return
   * null if the events are too far apart.
   *
   * @param px the x position of the 'click'.
   * @param py the y position of the 'click'.
   *
   * @return the element under the page coordinates.
   */
  final Box2 elementAt(final int px, final int py)
  {
    return elementAtWithSlop(px, py, 0);
  }

  /**
   * Like elementAt but with vertical slop for selection mode.
   */
  final Box2 elementAtWithSlop(final int px, final int py, final int slop)
  {
    // A pending press is consumed here. A release 3 or more pixels away on either axis gives no
    // result.
    if (pressX >= 0)
      {
        // Ignore the release if the pointer moved too far.
        if ((Math.abs(pressX - px) >= 3)
            || (Math.abs(pressY - py) >= 3))
          {
            // There's no clear result here.
            pressX = -1;

            return null;
          }

        pressX = -1;
      }

    Box2 target = hitElement(px, py, slop, true);

    if (target != null)
      {
        Point pos = target.getLocation();

        return target.hitTest(px - pos.x, py - pos.y);
      }

    return null;
  }

  /**
   * A function to be called on pointer-release events.
   *
   * @param px the x position of the 'click'.
   * @param py the y position of the 'click'.
   *
   * @return the element found under the coordinates.
   */
  final Box2 interactAt(final int px, final int py)
  {
    return interactAtWithSlop(px, py, 0);
  }

  /**
   * Like interactAt but with vertical slop for selection mode.
   */
  final Box2 interactAtWithSlop(final int px,
                                              final int py, final int slop)
  {
    // Assume that its a single click event.
    pressX = -1;

    Box2 target = hitElement(px, py, slop, true);

    if (target != null)
      {
        Point pos = target.getLocation();

        return target.hitTestLink(px - pos.x, py - pos.y);
      }

    return null;
  }

  /**
   * A routine that performs an event that moves the back-end of a
   * selection region.  This can be thought of as dragging as well.
   */
  final void extendSelection(int pointX, int pointY,
                            final int vslop)
  {
    // The first call only records the press point and drops the old selection references.
    if (pressX < 0)
      {
        // Start a new selection here.
        pressX = pointX;
        pressY = pointY;

        selectionEnd = null;
        selectionStart = null;

        return;
      }

    if ((Math.abs(pressX - pointX) < 3)
        && (Math.abs(pressY - pointY) < 3))
      {
        // Its probably a single click event.
        return;
      }

    int startX = pressX;
    int startY = pressY;

    int endX = pointX;
    int endY = pointY;

    // The endpoints are ordered by y so start is the upper point.
    if (pointY < pressY)
      {
        startX = pointX;
        startY = pointY;
        endX = pressX;
        endY = pressY;
      }

    Box2 start = hitElement(startX, startY, vslop, false);
    Box2 end = hitElement(endX, endY, vslop, false);

    if (start == null)
      return;

    int startDepth = start.getDepth();
    int endDepth = (end != null) ? end.getDepth() : 0;

    // Floating elements take no part in selections.
    if ((startDepth == 4)
        || (startDepth == 5)
        || (endDepth == 4)
        || (endDepth == 5))
      return;

    // If end cannot be reached from start by following the chain, the two are swapped.
    if ((end != null) && (start != null))
      {
        Box2 rend = start;

        while ((rend != null) && (rend != end))
          rend = rend.getParent();

        if (rend == null)
          {
            Box2 temp = end;

            end = start;
            start = temp;
          }
      }

    if ((!editable) && (start instanceof GridPanel))
      {
        Box2 parent = start.getParent();

        while ((parent != null)
               && ((selectionStart != null) || (selectionEnd != null)))
          {
            if (parent == selectionStart)
              selectionStart = null;

            Point pp = parent.getLocation();

            // Too deep.
            if (((end == null) && (pp.y > endY))
                || ((end != null) && (parent == end.getParent())))
              break;

            parent = parent.getParent();
          }
      }

    // Marks every element from start through end. As each is visited, it is dropped from the old
    // selection references, so whatever remains of those lies outside the new range.
    Box2 parent = start;

    while (parent != null)
      {
        Point pp = parent.getLocation();

        // Too deep.
        if (((end == null) && (pp.y > endY))
            || ((end != null) && (parent == end.getParent())))
          break;

        if (!editable && (parent instanceof GridPanel))
          {
            int rx = (pointX - parent.getLocation().x);
            int ry = (pointY - parent.getLocation().y);

            GridPanel gp = (GridPanel) parent;

            if ((parent.getDepth() != 4)
                && (parent.getDepth() != 5))
              {
                if ((parent == start) && (parent == end))
                  {
                    gp.trackPointer(rx, ry);
                  }
                else if (parent == start)
                  {
                    if ((startX == pointX) && (startY == pointY))
                      {
                        if (selectionStart == null)
                          {
                            gp.hitTestLink(-1, -1);

                            gp.focusEnd(true);
                          }
                        else if (selectionStart != parent)
                          {
                            gp.hitTestLink(-1, -1);

                            gp.focusEnd(true);
                            gp.focusEnd(false);
                          }

                        gp.trackPointer(rx, ry);
                      }
                    else
                      gp.focusEnd(true);
                  }
                else if (parent == end)
                  {
                    if ((endX == pointX) && (endY == pointY))
                      {
                        if (selectionEnd == null)
                          {
                            gp.hitTestLink(-1, -1);

                            gp.focusEnd(false);
                          }
                        else if (selectionEnd != parent)
                          {
                            gp.hitTestLink(-1, -1);

                            gp.focusEnd(false);
                            gp.focusEnd(true);
                          }

                        gp.trackPointer(rx, ry);
                      }
                    else
                      gp.focusEnd(false);
                  }
                else if (parent == selectionStart)
                  gp.focusEnd(false);
                else if (parent == selectionEnd)
                  gp.focusEnd(true);
                else
                  parent.setSelectable(true);
              }
          }
        else
          parent.setSelectable(true);

        if (parent == selectionStart)
          selectionStart = null;

        if (parent == selectionEnd)
          selectionEnd = null;

        parent = parent.getParent();
      }

    if (parent != null && end == null)
      end = parent;

    // The part of the old selection before the new start is deselected.
    if (selectionStart != null)
      {
        parent = selectionStart;

        while ((parent != null) && (parent != start))
          parent = parent.getParent();

        if (parent == start)
          {
            parent = selectionStart;

            // Clear the rest of the old selection boxes.
            while ((parent != null) && (parent != start))
              {
                parent.setSelectable(false);

                parent = parent.getParent();
              }
          }
      }

    // The part of the old selection after the new end is deselected.
    if ((selectionEnd != null) && (end != null) && (selectionEnd != end))
      {
        Box2 pi = end;

        while ((pi != null) && (pi != selectionEnd))
          pi = pi.getParent();

        if (pi == selectionEnd)
          {
            pi = end.getParent();

            Box2 ps = selectionEnd.getParent();

            while (pi != ps)
              {
                pi.setSelectable(false);

                pi = pi.getParent();
              }
          }
      }

    selectionStart = start;
    selectionEnd = end;
  }

  //
  // Batched text painting to reduce setFont/setColor calls.
  // Consecutive text elements on the same baseline with the same
  // styling are drawn as a single string.
  //
  public final void paint(final Graphics gfx, final int width,
                          final int height)
  {
    // width and height are the scroll offsets; the clip is shifted into page coordinates. Example:
    // clip y 0 with offset 500 gives top 500.
    Rectangle bounds = gfx.getClipBounds();

    int left = bounds.x + width;
    int right = left + bounds.width;
    int top = bounds.y + height;
    int bottom = top + bounds.height;

    int index;

    if (listener == null)
      index = locateIndex(bounds.y);
    else
      index = locateIndex(top);

    Box2 rend = firstVisible;

    int last = 0;
    boolean off = false;

    // Compensate for the translation we will perform.
    gfx.translate(-width, -height);

    while ((rend != null) && (index < count))
      {
        // Draw the rendition and any dependents.
        Point pos = rend.getLocation();

        Dimension size = rend.getSize();

        // Decide on a new row.
        if (last > pos.x)
          {
            if (off)
              break;

            off = true;
          }

        last = pos.x;

        if (pos.y < bottom)
          {
            off = false;

            if ((pos.x < right)
                && ((pos.x + rend.getSize().width) > left))
              {
                // Text is batched; any other element flushes it first so the paint order is kept.
                if (rend instanceof TextElement)
                  {
                    ((TextElement) rend).paintText(gfx, this);
                  }
                else
                  {
                    // Flush any accumulated text before drawing
                    // non-text elements.
                    flushText(gfx);

                    // Translate the graphics object for the element.
                    Graphics g = gfx.create();

                    g.translate(pos.x, pos.y);

                    rend.paint(g);

                    g.dispose();
                  }
              }
          }

        rend = rend.getParent();

        ++index;
      }

    // Flush any remaining batched text.
    flushText(gfx);

    gfx.translate(width, height);
  }

  /**
   * Accumulates text for batched drawing. Called by TextElement
   * during paint instead of drawing immediately. Consecutive calls
   * with the same style and consecutive positions are merged into
   * a single string.
   */
  final void drawText(final Graphics gfx, final String text,
                     final Font font, final Color color,
                     final int x, final int y, final int width,
                     final boolean ul, final boolean ol,
                     final boolean hl)
  {
    // Merges text that starts exactly where the pending text ends, on the same y. Font and colour
    // are compared by identity, so equal but distinct objects do not merge.
    if (textEnd == x && textY == y && pendingText != null
        && underline == ul && overline == ol && highlight == hl
        && textFont == font && textColor == color)
      {
        pendingText += text;
        textEnd += width;
      }
    else
      {
        // Flush previous text and start new accumulation.
        flushText(gfx);

        textX = x;
        textEnd = x + width;
        textY = y;
        pendingText = text;

        textFont = font;
        textColor = color;
        underline = ul;
        overline = ol;
        highlight = hl;
      }
  }

  /**
   * Flushes any accumulated text to the graphics context.
   */
  private void flushText(final Graphics gfx)
  {
    if (pendingText != null)
      {
        gfx.setFont(textFont);
        gfx.setColor(textColor);
        gfx.drawString(pendingText, textX, textY);

        if (underline)
          {
            // The underline is drawn 1 pixel below the baseline and the overline 4 pixels above
            // it, spanning the whole batch.
            gfx.drawLine(textX, textY + 1, textEnd, textY + 1);
            underline = false;
          }

        if (overline)
          {
            gfx.drawLine(textX, textY - 4, textEnd, textY - 4);
            overline = false;
          }

        pendingText = null;
      }
  }
}
