/*
 * Keeps a page's boxes as a singly linked chain, using each Box2's parent link as the pointer to
 * the next box. One LayoutEngine drives their layout, painting, hit testing and selection. setSize
 * lays the chain out for a given width and height. setLocation shifts every box by an origin that
 * paint and the hit tests add back in. start and stop reach only the boxes that are Animatable.
 */
package app.html;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

final class NodeList
{
  private Box2 first;
  private Box2 last;
  private int count;
  private LayoutEngine sizer = new LayoutEngine();
  
  private int layoutWidth;
  
  private int layoutHeight;
  /**
   * Minimum size from the last prepare call, read directly within the package.
   */
  int minWidth;
  int minHeight;
  private int originX;
  private int originY;
  
  final void start()
  {
    for (Box2 node = this.first; node != null; node = node.getParent()) {
      if ((node instanceof Animatable)) {
        ((Animatable)node).start();
      }
    }
  }
  
  final void stop()
  {
    for (Box2 node = this.first; node != null; node = node.getParent()) {
      if ((node instanceof Animatable)) {
        ((Animatable)node).stop2();
      }
    }
  }
  
  final void prepare()
  {
    Dimension size = LayoutEngine.measure(this.first);
    
    this.minWidth = size.width;
    this.minHeight = size.height;
  }
  
  final void setSize(int x, int y)
  {
    // The origin is reset first so the engine lays out unshifted positions; the chain stays at
    // origin 0,0 afterwards.
    setLocation(0, 0);
    
    this.sizer.relayout(this.first, this.count, x, y);
    this.layoutWidth = this.sizer.getSize().width;
    this.layoutHeight = this.sizer.getSize().height;
  }
  
  final Dimension getSize()
  {
    return new Dimension(this.layoutWidth, this.layoutHeight);
  }
  
  final void append(Box2 node)
  {
    if (this.first == null)
    {
      this.last = node;
      this.first = node;
    }
    else
    {
      // The old last box links to the new one, so walking from first through getParent visits
      // boxes in append order.
      this.last.setParent(node);
      this.last = node;
    }
    this.count += 1;
  }
  
  /**
   * Moves every box by the difference between the new and old origin, so repeated calls do not
   * accumulate. Example: going from (0,0) to (10,5) shifts each box by +10,+5, and
   * setLocation(0,0) then restores the original positions.
   */
  final void setLocation(int x, int y)
  {
    for (Box2 node = this.first; node != null; node = node.getParent())
    {
      Point location = node.getLocation();
      node.setLocation(location.x - this.originX + x, location.y - this.originY + y);
    }
    this.originX = x;
    this.originY = y;
  }
  
  final void paint(Graphics graphics)
  {
    this.sizer.paint(graphics, this.originX, this.originY);
  }
  
  /**
   * The query point is offset by the current origin to match box locations moved by setLocation.
   */
  final Box2 hitTest(int x, int y)
  {
    return this.sizer.elementAtWithSlop(x + this.originX, y + this.originY, this.originY);
  }
  
  final Box2 hitTestLink(int x, int y)
  {
    return this.sizer.interactAtWithSlop(x + this.originX, y + this.originY, this.originY);
  }
  
  final void trackPointer(int x, int y)
  {
    this.sizer.extendSelection(x + this.originX, y + this.originY, this.originY);
  }
  
  final void setActive(boolean fromFirst)
  {
    if (fromFirst) {
      this.sizer.setAnchor(this.first);
    } else {
      this.sizer.setAnchor(this.last);
    }
  }
  
  final void setSelectable(boolean flag)
  {
    for (Box2 node = this.first; node != null; node = node.getParent()) {
      node.setSelectable(flag);
    }
  }
  
  /**
   * Returns the first non-null result in chain order, or null if no box matches or the list is
   * empty.
   */
  final Box2 findByName(String name)
  {
    Box2 found = null;
    
    Box2 node = this.first;
    while ((node != null) && 
      (found == null))
    {
      found = node.findByName(name);
      node = node.getParent();
    }
    return found;
  }
  
  /**
   * True for an empty list and also for a list of exactly one box.
   */
  final boolean isHidden()
  {
    return this.first == this.last;
  }
  
  final Box2 firstChild()
  {
    return this.first;
  }
}
