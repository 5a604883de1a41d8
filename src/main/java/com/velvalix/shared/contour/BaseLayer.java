package com.velvalix.shared.contour;

import com.velvalix.shared.framework.Module;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 *    <p>BaseLayer handles the rendering of common events on layer. Mouse
 *    events are ignored by default.</p>
 */
public abstract class BaseLayer implements Module {
  /**
   * Passed in by the subclass and never changed afterwards.
   */
  private String name; // Human readable, invariant name
  private int zOrder; // Render z order
  private int priority;

  // Windowing state for this layer. Includes position and size.
  protected Rectangle visibleArea = new Rectangle(); // viewport in Map coords.
  // exact size in pixels
  private Dimension size = new Dimension(); // exact pixel size

  // Common typedata from various clients
  protected Visualization view;
  protected TileViewport host; // Who renders this?
  private int hint; // Hint given with the visible area
  private boolean active = true; // Should the layer be used?

  protected BaseLayer(String layerName) {
    this.name = layerName;
  }

  //---------------------------------------------------------------------------
  // Standard event handlers.
  //---------------------------------------------------------------------------

  public boolean onMousePressed(MouseEvent event) {
    return false;
  }

  public boolean onMouseDragged(MouseEvent event) {
    return false;
  }

  public boolean onMouseReleased(MouseEvent event) {
    return false;
  }

  public boolean onMouseClicked(MouseEvent event) {
    return false;
  }

  public boolean onMouseMoved(MouseEvent event) {
    return false;
  }

  public boolean onMouseEntered(MouseEvent event) {
    return false;
  }

  //---------------------------------------------------------------------------

  /**
   * <p>Core rendering function. Implementations of this method should not
   * call repaint(). Normally this methods is called by paint(g) directly.</p>
   *
   * @param g Graphics handle. May not be null.
   */
  public void paintContent(Graphics g) {
  }

  /**
   * Both paint() and the default paintForeground() call paintContent(), so a subclass that paints
   * elsewhere overrides paintForeground to do nothing.
   */
  public void paint(Graphics g) {
    paintContent(g);
  }

  // Painting before the map content. Does nothing by default.
  public void paintBackground(Graphics g) {
  }

  /**
   * <p>Invoked to recompute the cached rendering state.</p>
   */
  public abstract void recompute();

  /**
   * <p>Activates the host.</p>
   */
  public final void redraw() {
    // Requires a host, whereas refresh() skips the work when none is set.
    host.activate();
  }

  public final void repaintHost() {
    host.repaint();
  }

  public final void refresh() {
    if (host != null) {
      redraw();
      host.repaint();
    }
  }

  /**
   * <p>Method to invoke to interrupt a redraw(). Invoke this if the
   * underlying rendering state no longer fits.</p>
   */
  public abstract void release();

  /**
   * <p>Does nothing.</p>
   */
  public final synchronized void attach(MapInfo info) {
  }

  /**
   * <p>Releases and then recomputes the layer's rendering state.</p>
   */
  public synchronized void activate() {
    // Release must come first, since a subclass may skip recompute until release marks it dirty.
    release();
    recompute();
  }

  //-----------------------------------------------------------
  // TileViewport-centric state methods
  //-----------------------------------------------------------

  public final boolean isActive() {
    return active;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }

  public final int getZOrder() {
    return zOrder;
  }

  public final void setZOrder(int zOrder) {
    this.zOrder = zOrder;
  }

  public final int getPriority() {
    return priority;
  }

  public final void setPriority(int p) {
    priority = p;
  }

  public final Rectangle getVisibleArea() {
    return visibleArea;
  }

  public void setVisibleArea(Rectangle viewport, int hint) {
    Asserts.assertWithMessage(visibleArea != null, "No Visible Area");
    Asserts.assertWithMessage(viewport != null, "No Visible Area");

    // Copies the fields, so the caller's rectangle can be reused afterwards.
    visibleArea.x = viewport.x;
    visibleArea.y = viewport.y;
    visibleArea.width = viewport.width;
    visibleArea.height = viewport.height;
    this.hint = hint;
  }

  public String getName() {
    return name;
  }

  public void setSize(int width, int height) {
    size.width = width;
    size.height = height;
  }

  public final int getWidth() {
    return size.width;
  }

  public final int getHeight() {
    return size.height;
  }

  //-----------------------------------------------------------
  // Parent-centric state methods
  //-----------------------------------------------------------

  public final Visualization getView() {
    return view;
  }

  public void setView(Visualization view) {
    this.view = view;
  }

  public final TileViewport getHost() {
    return host;
  }

  public final void setHost(TileViewport viewport) {
    host = viewport;
  }

  public final int getHint() {
    return hint;
  }

  public void paintForeground(Graphics g) {
    paintContent(g);
  }
}
