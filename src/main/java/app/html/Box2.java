/*
 * Base for the boxes a page lays out: each holds a position, size, link and text, an optional
 * name, colours, depth, visibility and selectable flags, and a parent box. Subclasses override
 * paint, handleEvent, hitTest and getHeight2; the defaults draw nothing, ignore events and report
 * a hit only for boxes that carry a link.
 */
package app.html;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

abstract class Box2 {
   protected PageView page;
   protected String link = null;
   protected String text = null;
   private String name = null;
   protected Color background = Color.black;
   protected Color foreground = null;
   private int depth = 0;
   protected int x, y;
   protected int width, height;
   private boolean visible = true;
   protected boolean selectable = false;
   private Box2 parent;
   Box2(PageView pg) {
      page = pg;
      // Until layout calls setLocation, getLocation reports (-1000, -1000).
      y = -1000; // reposition after layout
      x = -1000;
      height = 0;
      width = 0;
      parent = null;
   }
   final Box2 getParent() {
      return parent;
   }
   final void setParent(Box2 parent) {
      this.parent = parent;
   }
   void paint(Graphics g) {
   }
   void handleEvent(int eventID, boolean isIndexed) {
   }
   void setLocation(int x, int y) {
      this.x = x;
      this.y = y;
   }
   final Point getLocation() {
      return new Point(x, y);
   }
   final Dimension getSize() {
      return new Dimension(width, height);
   }
   protected final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }
   /**
    * Coordinates are not checked here; a box with any non-null link counts as hit, and one without
    * returns null.
    */
   Box2 hitTest(int x, int y) {
      if (link != null)
         return this;
      return null;
   }
   Box2 hitTestLink(int x, int y) {
      if (link != null)
         return this;
      return null;
   }
   int getHeight2() {
      return height;
   }
   /**
    * Stores its argument as the depth returned by getDepth.
    */
   final void setAlignment(int depth) {
      this.depth = depth;
   }
   final int getDepth() {
      return depth;
   }
   void setTextAndLink(String link, String text) {
      this.link = link;
      this.text = text;
   }
   String getText() {
      return text;
   }
   String getLink() {
      return link;
   }
   final void setName(String name) {
      this.name = name;
   }
   /**
    * Calls equals on the argument, so a null name throws NullPointerException; a box never given a
    * name matches nothing.
    */
   Box2 findByName(String name) {
      if (name.equals(this.name))
         return this;
      return null;
   }
   void setBackground(Color backgroundColor) {
      background = backgroundColor;
   }
   final void setForeground(Color foregroundColor) {
      foreground = foregroundColor;
   }
   /**
    * Sets the flag that isVisible returns.
    */
   final void setWrapping(boolean visible) {
      this.visible = visible;
   }
   final boolean isVisible() {
      return visible;
   }
   void setSelectable(boolean selectable) {
      this.selectable = selectable;
   }
   @Override
   public String toString() {
      String str = "Box [" + getClass().getName() + "] " + x + ", " + y + "; " + width + ", " + height + " link=" + link;
      return str;
   }
}
