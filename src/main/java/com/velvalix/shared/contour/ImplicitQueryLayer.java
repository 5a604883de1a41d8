/*
 * Draws an editable query circle over the visualization, with a link from its rim to each document
 * in the layout's primary list, and turns mouse input into moving, resizing, selecting and
 * hovering. Observer callbacks in update only set pending flags or clear state; recompute later
 * takes the circle from the layout anchor and the documents from the renderer. Painting and hit
 * tests share one mapping: screen = world * (layer size / visibleArea size) minus the scaled
 * visibleArea origin. The circle and the document array each have their own lock, and wherever
 * both are held, queryLock is taken first.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.command.SelectQueryCircleCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.ImplicitQuery;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.DelayedRefresh;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

public final class ImplicitQueryLayer extends BaseLayer
  implements RowUpdateListener {
  private static String layerName =
    Messages.getMessages().getString("Implicit_Query_Layer");
  private Object linksLock;
  /**
   * Documents linked to the circle, in primary-list order; null until recompute loads them, and
   * cleared when the query changes or the circle is dragged. Guarded by circlesLock.
   */
  private Document[] implicitCircles;
  private Object circlesLock;
  /**
   * The layout's anchor circle; null until recompute loads it and after the layout reports
   * interest 8192. Guarded by queryLock.
   */
  private QueryCircle queryCircle;
  private Object queryLock;
  /**
   * Mirrors whether the current selection is a QueryCircle; while true the circle is drawn in full
   * colour and onMouseClicked keeps its highlight.
   */
  private boolean queryActive;
  /**
   * Hover highlight, set when the mouse is over the handle or rim.
   */
  private boolean highlighted;
  /**
   * Set by update and release and consumed by recompute, which reloads and clears the flag.
   */
  private boolean pendingQueryReload;
  private boolean pendingCircleReload;
  /**
   * Index into implicitCircles of the link under the mouse, drawn in linkColor; -1 when none.
   */
  private int hoveredIndex;
  /**
   * Set once onMouseMoved finds a handle and cleared by onMouseEntered; while set, onMouseReleased
   * and onMouseClicked leave the hover state alone.
   */
  private Point dragAnchor;
  /**
   * findHandleAt's code at the start of a drag: 1 moves the circle, 2 changes its radius, 0 does
   * neither; -1 before any move.
   */
  private int dragMode;
  private float scaleX;
  private float scaleY;
  /**
   * World-unit offset from the grab point to the circle center, so a move keeps the grabbed spot
   * under the cursor.
   */
  private int dragOffsetX;
  private int dragOffsetY;
  /**
   * True once a drag event has run; onMouseEntered then selects the circle through
   * SelectQueryCircleCommand.
   */
  private boolean dragged;
  private Color circleColor;
  private Color dimCircleColor;
  private Color linkColor;
  private Color dimLinkColor;

  public ImplicitQueryLayer()
  {
    super(layerName);

    linksLock = new Object();
    implicitCircles = null;
    circlesLock = new Object();
    queryCircle = null;
    queryLock = new Object();

    queryActive = false;
    this.highlighted = false;
    this.pendingQueryReload = false;
    this.pendingCircleReload = false;

    this.hoveredIndex = -1;
    this.dragAnchor = null;
    this.dragMode = -1;

    this.scaleX = -1F;
    this.scaleY = -1F;

    dragOffsetX = -1;
    dragOffsetY = -1;
    this.dragged = false;

    this.circleColor = Color.black;
    this.dimCircleColor = Color.gray;
    this.linkColor = Color.black;
    this.dimLinkColor = Color.gray;

    AppearancePrefs preferences = Application.getPreferenceData()
      .getAppearancePrefs();
    // Interest 2 on the appearance prefs brings AppearancePrefs into update, which reloads the
    // colours.
    preferences.addObserver(this, 2);

    loadColors();
  }

  /**
   * Called at construction and again on every AppearancePrefs notification.
   */
  private void loadColors() {
    AppearancePrefs preferences = Application.getPreferenceData().getAppearancePrefs();

    ColorScheme scheme = preferences.getColorScheme();
    this.circleColor = scheme.getColor("IMPLICIT_CIRCLE_COLOR");
    this.dimCircleColor = scheme.getColor("DIM_IMPLICIT_CIRCLE_COLOR");
    this.linkColor = scheme.getColor("IMPLICIT_LINK_COLOR");
    this.dimLinkColor = scheme.getColor("DIM_IMPLICIT_LINK_COLOR");
  }

  /**
   * Routes notifications by the type of interestData and the interest code. Query and list changes
   * only set pending flags for recompute, while interest 8192 from the query drops both the circle
   * and the documents at once, so nothing stale is painted.
   */
  public final void update(int interest, Object interestData) {
    // Documents are observed only after paintBackground requested their data; the observer is
    // removed after one notification, and the repaint retries their links.
    if ((interestData instanceof Document))
    {
      ((Document)interestData).removeObserver(this);
      getHost().repaint();
    }
    else if ((interestData instanceof ImplicitQuery))
    {
      if (interest == 2) {
        this.pendingQueryReload = true;
      }
      else if (interest == 8192)
      {
        synchronized (this.queryLock) {
          this.queryCircle = null;
        }
        synchronized (this.circlesLock) {
          this.implicitCircles = null;
        }

        getHost().repaint();
      }
    }
    else if ((interestData instanceof IdSelection)) {
      if (interest == 8) {
        this.pendingCircleReload = true;
      }
    }
    else if ((interestData instanceof CurrentSelection))
    {
      // Interest 2 from the status tracker means the selection changed: only a QueryCircle turns
      // the active state on, and any other selection turns it off, repainting only if it was on.
      if (interest == 2) {
        Object selectedObject = getView().getStatusTracker().getSelection();
        if (!(selectedObject instanceof QueryCircle))
        {
          if (this.queryActive) {
            this.queryActive = false;
            this.highlighted = false;
            getHost().repaint();
          }
          return;
        }

        this.queryActive = true;
        this.highlighted = true;
        getHost().repaint();
      }
      else if ((interest == 4) && 
        (this.queryActive)) {
        this.queryActive = false;
        this.highlighted = false;
        getHost().repaint();
        return;
      }

    }
    else if ((interestData instanceof AppearancePrefs)) {
      loadColors();
      getHost().repaint();
    } else {
      // Any other source is a registration this method does not handle.
      Asserts.assertWithMessage(false, 
        "ImplicitQueryLayer:UNCAUGHT:Update - " + 
        "Interest: " + interest + " Source: " + 
        interestData);
    }
  }

  /**
   * Draws the links first and the circle on top. The graphics is shifted by the scaled visibleArea
   * origin, so world points only need multiplying by the scale. For example, an 800-pixel layer
   * showing 1600 world units from x = 400 has scale 0.5 and offset 200, so world x 1000 lands at
   * pixel 300.
   */
  public final void paintBackground(Graphics graphics)
  {
    float viewScaleX = (float) getWidth() / this.visibleArea.width;
    float viewScaleY = (float) getHeight() / this.visibleArea.height;

    int offsetX = (int)(this.visibleArea.x * viewScaleX);
    int offsetY = (int)(this.visibleArea.y * viewScaleY);
    graphics.translate(-offsetX, -offsetY);
    try {
      if ((graphics instanceof Graphics2D)) {
        ((Graphics2D)graphics).setRenderingHint(
          RenderingHints.KEY_ANTIALIASING, 
          RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)graphics).setRenderingHint(
          RenderingHints.KEY_RENDERING, 
          RenderingHints.VALUE_RENDER_SPEED);
      }

      synchronized (this.queryLock) {
        synchronized (this.circlesLock) {
          if ((this.implicitCircles != null) && (this.queryCircle != null))
          {
            for (int i = 0; i < this.implicitCircles.length; i++) {
              // A link is drawn only once hasData(8) is true, because it needs getLocation.
              if (this.implicitCircles[i].hasData(8)) {
                Point cLoc = this.implicitCircles[i].getLocation();

                if (i == this.hoveredIndex)
                  graphics.setColor(this.linkColor);
                else {
                  graphics.setColor(this.dimLinkColor);
                }

                // Distance in world units from the circle center to the document; the long
                // products keep large coordinates from overflowing int before the square root.
                int mag = (int)Math.sqrt(
                  (long)(this.queryCircle.getCenter().x - cLoc.x) * 
                  (this.queryCircle.getCenter().x - cLoc.x) + 
                  (long)(this.queryCircle.getCenter().y - cLoc.y) * 
                  (this.queryCircle.getCenter().y - cLoc.y));

                // Fraction of that distance covered by the radius. Example: center (100,100),
                // radius 20 and document (140,130) give distance 50 and grit 0.4, so the rim point
                // below is (116,112).
                float grit = (float) this.queryCircle.getRadius() / mag;

                // Link starts on the circle's rim and runs to the document.
                int x1 = (int)((
                  (cLoc.x - this.queryCircle.getCenter().x) * 
                  grit + this.queryCircle.getCenter().x) * 
                  viewScaleX);
                int y1 = (int)((
                  (cLoc.y - this.queryCircle.getCenter().y) * 
                  grit + this.queryCircle.getCenter().y) * 
                  viewScaleY);

                int x2 = (int)(cLoc.x * viewScaleX);
                int y2 = (int)(cLoc.y * viewScaleY);

                try {
                  graphics.drawLine(x1, y1, x2, y2);
                } catch (Exception e) {
                }
                // Arrowhead angle in AWT arc degrees. atan2 takes dx first, so a document straight
                // to the right gives 90, plus 90 is 180, and the 30-degree wedge from 165 to 195
                // opens leftward back along the link with its apex on the document.
                int angle2 = 
                  (int)(57.29577951308232D * Math.atan2((double) x2 - x1, (double) y2 - y1)) + 90;

                int x = x2 - 12;
                int y = y2 - 12;
                try {
                  graphics.fillArc(x, y, 24, 24, angle2 - 15, 30);
                } catch (Exception e) {
                }
              } else {
                // Requests the data and listens for interest 8, so that update repaints once the
                // document reports.
                this.implicitCircles[i].addObserver(this, 8);

                this.implicitCircles[i].requestFields(8);
              }
            }
          }
        }
      }

      synchronized (this.queryLock) {
        if (this.queryCircle != null) {
          if ((this.highlighted) || (this.queryActive))
            graphics.setColor(this.circleColor);
          else
            graphics.setColor(this.dimCircleColor);
          // The shift doubles the scaled radius to give the oval's width and height.
          int width = (int)(this.queryCircle.getRadius() * viewScaleX) << 1;

          int height = (int)(this.queryCircle.getRadius() * viewScaleY) << 1;

          int x = (int)(this.queryCircle.getCenter().x * viewScaleX) - 
            width / 2;
          int y = (int)(this.queryCircle.getCenter().y * viewScaleY) - 
            height / 2;

          graphics.drawOval(x, y, width, height);

          // Two stacked bars at the top center of the oval form the resize handle that
          // findHandleAt reports as 2.
          graphics.fillRect(x + width / 2 - 4, y - 2, 8, 4);
          graphics.fillRect(x + width / 2 - 5, y - 1, 10, 2);
        }
      }
    }
    catch (Exception e)
    {
    }
    // The translation and antialiasing are undone outside the try, so they are restored even when
    // drawing throws.
    graphics.translate(offsetX, offsetY);
    if ((graphics instanceof Graphics2D))
      ((Graphics2D)graphics).setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, 
        RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  /**
   * A single click on a link selects that document; a single click on the handle or rim selects
   * the query circle but still returns false. A double click on the handle or rim fits the
   * viewport to the circle's bounding square: center (500,300) and radius 50 give the region
   * (450,250,100,100).
   */
  public final boolean onMousePressed(MouseEvent event)
  {
    if (event.getClickCount() == 1)
    {
      int clickedCircle;
      if ((clickedCircle = findCircleAt(event.getX(), 
        event.getY())) != -1) {
        synchronized (this.circlesLock) {
          // findCircleAt has released the lock, so the array may have been replaced or cleared
          // since; the index is checked again before use.
          if ((this.implicitCircles != null) && 
            (clickedCircle < this.implicitCircles.length)) {
            Document circle = this.implicitCircles[clickedCircle];

            SelectDocumentCommand sCmd = 
              new SelectDocumentCommand(circle);

            new DelayedRefresh(sCmd);
          }
        }

        return true;
      }
      if (findHandleAt(event.getX(), event.getY()) != 0)
      {
        SelectQueryCircleCommand sCmd = 
          new SelectQueryCircleCommand(this.queryCircle);

        new DelayedRefresh(sCmd);
      }

      return false;
    }
    if (event.getClickCount() == 2) {
      synchronized (this.queryLock) {
        findHandleAt(event.getX(), event.getY());
      }
      if (findHandleAt(event.getX(), 
        event.getY()) != 0) {
        ResizeViewportCommand rCmd = 
          new ResizeViewportCommand(
          this.queryCircle.getCenter().x - 
          this.queryCircle.getRadius(), 
          this.queryCircle.getCenter().y - 
          this.queryCircle.getRadius(), 
          this.queryCircle.getRadius() << 1, 
          this.queryCircle.getRadius() << 1, 
          getHost());

        new DelayedRefresh(rCmd);
      }
    }

    return false;
  }

  /**
   * Handle and rim are tested before links, so they win where both overlap. Over them, with no
   * drag anchor, the circle is lit, any tooltip is hidden and both cursors are set: 8 is
   * Cursor.N_RESIZE_CURSOR for the handle and 13 is Cursor.MOVE_CURSOR for the rim. Over a link,
   * hoveredIndex is recorded and the document's title and snippet are shown.
   */
  public final boolean onMouseReleased(MouseEvent event) {
    int mode;
    if (((mode = findHandleAt(event.getX(), event.getY())) != 0) && 
      (this.dragAnchor == null)) {
      this.highlighted = true;

      getHost().onTileHover(null, null, null);

      if (mode == 2) {
        MainFrame.getInstance().setCursor(
          Cursor.getPredefinedCursor(8));

        getHost().setCursor(
          Cursor.getPredefinedCursor(8));
      }
      else if (mode == 1) {
        MainFrame.getInstance().setCursor(
          Cursor.getPredefinedCursor(13));

        getHost().setCursor(
          Cursor.getPredefinedCursor(13));
      }

      getHost().repaint();

      return true;
    }
    int clickedCircle;
    if ((clickedCircle = findCircleAt(event.getX(), 
      event.getY())) != -1) {
      Document circle = null;
      synchronized (this.circlesLock) {
        if ((this.implicitCircles != null) && 
          (clickedCircle < this.implicitCircles.length)) {
          circle = this.implicitCircles[clickedCircle];
        }
      }
      if (circle != null) {
        this.hoveredIndex = clickedCircle;
        getHost().onTileHover(new Point(event.getX(), 
          event.getY()), 
          circle.getTitle(), 
          circle.getSnippet());
      }

      getHost().repaint();

      return true;
    }
    return false;
  }

  /**
   * Clears one kind of hover per call: first a link hover and its tooltip; otherwise the circle
   * highlight and cursors, but only when there is no drag anchor and the circle is not the
   * selection.
   */
  public final boolean onMouseClicked(MouseEvent event) {
    if (this.hoveredIndex != -1) {
      this.hoveredIndex = -1;
      getHost().onTileHover(null, null, null);
      getHost().repaint();
      return true;
    }if ((this.highlighted) && (this.dragAnchor == null) && 
      (!this.queryActive)) {
      this.highlighted = false;

      MainFrame.getInstance().setCursor(
        Cursor.getDefaultCursor());

      getHost().setCursor(
        Cursor.getDefaultCursor());

      getHost().repaint();

      return true;
    }
    return false;
  }

  /**
   * Over the handle or rim, records the anchor and the world offset from the mouse to the center,
   * and resets dragged. Example: center x 1000 and mouse at world x 990 give dragOffsetX 10, so a
   * later drag to world x 1020 puts the center at 1030.
   */
  public final boolean onMouseMoved(MouseEvent event) {
    this.dragMode = findHandleAt(event.getX(), event.getY());

    if (this.dragMode != 0) {
      synchronized (this.queryLock) {
        new QueryCircle(this.queryCircle);

        this.dragAnchor = new Point(event.getX(), 
          event.getY());

        float viewScaleX = (float) getWidth() / this.visibleArea.width;
        float viewScaleY = (float) getHeight() / this.visibleArea.height;

        // Screen to world: divide by the scale and add the visibleArea origin; with scale 0.5 and
        // origin 400, pixel 100 maps to world 600.
        int centerX = (int)(event.getX() / viewScaleX) + 
          this.visibleArea.x;
        int centerY = (int)(event.getY() / viewScaleY) + 
          this.visibleArea.y;

        this.dragOffsetX = (this.queryCircle.getCenter().x - centerX);
        this.dragOffsetY = (this.queryCircle.getCenter().y - centerY);

        this.dragged = false;
      }

      return true;
    }

    return false;
  }

  /**
   * Ends any gesture: clears the anchor and mode and restores default cursors. If the circle was
   * dragged, it runs SelectQueryCircleCommand for it through MainFrame. Returns true either way.
   */
  public final boolean onMouseEntered(MouseEvent event) {
    this.dragAnchor = null;
    this.dragMode = 0;
    MainFrame.getInstance().setCursor(Cursor.getDefaultCursor());
    getHost().setCursor(Cursor.getDefaultCursor());
    getHost().repaint();
    if (this.dragged) {
      this.dragged = false;
      MainFrame.runCommand((Command) new SelectQueryCircleCommand(this.queryCircle));
      return true;
    }
    return true;
  }

  /**
   * Each event drops the linked documents, cancels the layout's query and resets the host buffer
   * before the circle is changed for the current mode.
   */
  public final boolean onMouseDragged(MouseEvent event) {
    if (!this.dragged) {
      // Only the first event of a drag gets this extra repaint, while dragged is still false.
      getHost().repaint();
    }
    synchronized (this.queryLock) {
      this.dragged = true;

      float viewScaleX = (float) getWidth() / this.visibleArea.width;
      float viewScaleY = (float) getHeight() / this.visibleArea.height;

      QueryCircle oldCircle = this.queryCircle;

      synchronized (this.circlesLock) {
        this.implicitCircles = null;
      }

      getView().getLayout().cancelQuery();
      getHost().onBufferReset();

      if (this.dragMode == 1) {
        int centerX = (int)(event.getX() / viewScaleX) + 
          this.visibleArea.x;
        int centerY = (int)(event.getY() / viewScaleY) + 
          this.visibleArea.y;

        Point center = this.queryCircle.getCenter();
        center.x = (centerX + this.dragOffsetX);
        center.y = (centerY + this.dragOffsetY);

        // Keeps the center within 0 to 65536 on both axes, whatever the offset.
        if (center.x > 65536)
          center.x = 65536;
        if (center.x < 0)
          center.x = 0;
        if (center.y > 65536)
          center.y = 65536;
        if (center.y < 0) {
          center.y = 0;
        }
      }
      else if (this.dragMode == 2) {
        int centerX = (int)(event.getX() / viewScaleX) + 
          this.visibleArea.x - this.queryCircle.getCenter().x;
        int centerY = (int)(event.getY() / viewScaleY) + 
          this.visibleArea.y - this.queryCircle.getCenter().y;

        // The radius becomes the world distance from the center to the mouse; center (100,100) and
        // mouse at world (130,140) give 50.
        int newRadius = 
          (int)Math.sqrt(centerX * centerX + centerY * centerY);

        this.queryCircle = oldCircle;
        this.queryCircle.setRadius(newRadius);
      }

      getHost().repaint();

      return true;
    }
  }

  /**
   * Marks both the circle and the documents for reload on the next recompute.
   */
  public final void release() {
    this.pendingQueryReload = true;
    this.pendingCircleReload = true;
  }

  /**
   * Applies the pending reloads: the circle comes from the layout's anchor, and the documents are
   * looked up in the renderer by the primary list's ids, in order. A null id list leaves
   * implicitCircles null, so nothing is painted or hit.
   */
  public final void recompute() {
    if ((this.pendingQueryReload) || (this.pendingCircleReload)) {
      getHost().repaint();
    }
    if (this.pendingQueryReload) {
      synchronized (this.queryLock) {
        this.queryCircle = getView().getLayout().getAnchor();
      }

      this.pendingQueryReload = false;
      getHost().repaint();
    }
    if (this.pendingCircleReload) {
      LabelTable renderer = getView().getRenderer();

      int[] ids = getView().getLayout().getPrimaryList().getIds();
      Document[] newCircles = null;
      if (ids != null) {
        renderer.markLabels(ids, 46);

        newCircles = new Document[ids.length];
        for (int i = 0; i < newCircles.length; i++) {
          newCircles[i] = renderer.getLabel(ids[i]);
        }
      }

      // The array is built first and swapped in whole, so painting never sees a half-filled one.
      synchronized (this.circlesLock) {
        this.implicitCircles = newCircles;
      }

      this.pendingCircleReload = false;
      getHost().repaint();
    }
  }

  /**
   * Moves the observer registrations from the old view to the new one: the status tracker's 2 and
   * 4, the layout's 8192 and 2, and the primary list's 8, matching the cases in update.
   */
  public final void setView(Visualization view) {
    if (getView() != null) {
      ImplicitQuery layout = getView().getLayout();

      getView().getStatusTracker().removeObserver(this);
      layout.removeObserver(this);
      layout.getPrimaryList().removeObserver(this);
    }

    super.setView(view);

    getView()
      .getStatusTracker()
      .addObserver(this, 2);

    getView()
      .getStatusTracker()
      .addObserver(this, 4);

    ImplicitQuery layout = getView().getLayout();

    layout.addObserver(this, 8192);

    layout.addObserver(this, 2);

    layout.getPrimaryList()
      .addObserver(this, 8);
  }

  /**
   * Caches the ratios of layer pixels to visible world units for the new area.
   */
  public final void setVisibleArea(Rectangle area, int flags) {
    super.setVisibleArea(area, flags);

    this.scaleX = ((float) getWidth() / this.visibleArea.width);
    this.scaleY = ((float) getHeight() / this.visibleArea.height);
  }

  public final void paintForeground(Graphics graphics)
  {
  }

  // Returns the index of the document whose link lies under the mouse, or -1.
  private final int findCircleAt(int mouseX, int mouseY)
  {
    // Quick exit without locking; the same test runs again under both locks, because the fields
    // can change before the locks are taken.
    if ((this.implicitCircles == null) || (this.queryCircle == null)) {
      return -1;
    }

    Point mouseLoc = new Point(mouseX, mouseY);

    float viewScaleX = (float) getWidth() / this.visibleArea.width;
    float viewScaleY = (float) getHeight() / this.visibleArea.height;

    int offsetX = (int)(this.visibleArea.x * viewScaleX);
    int offsetY = (int)(this.visibleArea.y * viewScaleY);

    int worldMouseX = (int)(mouseX / viewScaleX) + this.visibleArea.x;
    int worldMouseY = (int)(mouseY / viewScaleY) + this.visibleArea.y;

    synchronized (this.queryLock) {
      synchronized (this.circlesLock) {
        if ((this.implicitCircles == null) || (this.queryCircle == null)) {
          return -1;
        }
        // Center and document are converted to layer pixels the same way paintBackground draws
        // them.
        int cX = (int)(this.queryCircle.getCenter().x * viewScaleX - offsetX);
        int cY = (int)(this.queryCircle.getCenter().y * viewScaleY - offsetY);

        Point cPoint = new Point(cX, cY);

        for (int i = 0; i < this.implicitCircles.length; i++) {
          if (!this.implicitCircles[i].hasData(8)) {
            this.implicitCircles[i].requestFields(8);
          }
          else
          {
            int pX = (int)(
              this.implicitCircles[i].getLocation().x * 
              viewScaleX - offsetX);

            int pY = (int)(
              this.implicitCircles[i].getLocation().y * 
              viewScaleY - offsetY);

            Point pPoint = new Point(pX, pY);

            // The cross product divided by the segment length is the mouse's distance from the
            // line through center and document. Bounding it by twice the larger of |dx| and |dy|
            // allows about 1.4 to 2 pixels, and the box tests with a 2-pixel margin limit the hit
            // to the segment. Example: center (0,0), document (100,0), mouse (50,1) gives 100 <
            // 200, a hit; mouse (50,3) gives 300, a miss.
            boolean hitLine = 
              (Math.abs(
              (pPoint.y - cPoint.y) * (mouseLoc.x - cPoint.x) - 
              (mouseLoc.y - cPoint.y) * (pPoint.x - cPoint.x)) < 2 * 
              Math.max(
              Math.abs(pPoint.x - cPoint.x), 
              Math.abs(pPoint.y - cPoint.y)) && (((
              (pPoint.x <= cPoint.x) && (pPoint.x - 2 < mouseLoc.x) && (mouseLoc.x < cPoint.x + 2)) || ((pPoint.x >= cPoint.x) && (pPoint.x + 2 > mouseLoc.x) && (mouseLoc.x > cPoint.x - 2))) && (((pPoint.y <= cPoint.y) && 
              (pPoint.y - 2 < mouseLoc.y) && 
              (mouseLoc.y < cPoint.y + 2)) || ((pPoint.y >= cPoint.y) && 
              (pPoint.y + 2 > mouseLoc.y) && 
              (mouseLoc.y > cPoint.y - 2)))));



            // Points inside the circle are excluded because the drawn link starts at the rim; the
            // first matching document wins.
            if ((hitLine) && 
              ((worldMouseX - this.queryCircle.getCenter().x) * 
              (worldMouseX - this.queryCircle.getCenter().x) + (
              worldMouseY - this.queryCircle.getCenter().y) * 
              (worldMouseY - this.queryCircle.getCenter().y) > 
              this.queryCircle.getRadius() * 
              this.queryCircle.getRadius())) {
              return i;
            }
          }
        }return -1;
      }
    }
  }

  // Returns 2 for the resize handle on top of the circle, 1 for the rim, 0 otherwise.
  private final int findHandleAt(int mouseX, int mouseY)
  {
    if (this.queryCircle == null) {
      return 0;
    }
    float viewScaleX = (float) getWidth() / this.visibleArea.width;
    float viewScaleY = (float) getHeight() / this.visibleArea.height;

    int worldMouseX = (int)(mouseX / viewScaleX) + this.visibleArea.x;
    int worldMouseY = (int)(mouseY / viewScaleY) + this.visibleArea.y;

    // Tolerance of 2 layer pixels in world units: at scale 0.5 it is 4, and above scale 2 it
    // truncates to 0, leaving only exact rim hits.
    int changeInScale = (int)(2.0F / viewScaleX);

    synchronized (this.queryLock)
    {
      if (this.queryCircle == null) {
        return 0;
      }

      int offsetX = (int)(this.visibleArea.x * viewScaleX);
      int offsetY = (int)(this.visibleArea.y * viewScaleY);

      int scaledRadiusY = (int)(this.queryCircle.getRadius() * viewScaleY);

      // mouseWorldRadius and mouseWorldAngle hold the circle center in layer pixels, and
      // scaledCenterY the top of the drawn oval.
      int mouseWorldRadius = 
        (int)(this.queryCircle.getCenter().x * viewScaleX) - offsetX;

      int mouseWorldAngle = 
        (int)(this.queryCircle.getCenter().y * viewScaleY) - offsetY;

      int scaledCenterY = mouseWorldAngle - scaledRadiusY;

      // Handle hit box: within 5 pixels either side of the center column, and from 4 pixels above
      // the top of the oval down to the top itself.
      if ((mouseX > mouseWorldRadius - 6) && 
        (mouseX < mouseWorldRadius + 6) && 
        (mouseY < scaledCenterY + 1) && 
        (mouseY > scaledCenterY - 5)) {
        return 2;
      }
      Rectangle boundingBox = this.queryCircle.getBounds();
      boundingBox.grow(changeInScale, changeInScale);

      // Rejects points outside the circle's world bounds, grown by the tolerance, before any
      // square root is taken.
      if (!boundingBox.contains(worldMouseX, worldMouseY)) {
        return 0;
      }

      int squaredDistToCenter = 
        (worldMouseX - this.queryCircle.getCenter().x) * (
        worldMouseX - this.queryCircle.getCenter().x) + (
        worldMouseY - this.queryCircle.getCenter().y) * 
        (worldMouseY - this.queryCircle.getCenter().y);

      int distToCenter = (int)Math.sqrt(squaredDistToCenter);

      // Counts as a rim hit when the distance from the center is within the tolerance of the
      // radius: radius 50 with tolerance 4 accepts distances 46 to 54.
      if (Math.abs(distToCenter - this.queryCircle.getRadius()) <= changeInScale) {
        return 1;
      }
      return 0;
    }
  }
}
