package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.QueryCircle;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui.DocBrowserTool;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Joins the current selection on the map to the highlighted bounds with a translucent four-sided
 * region. recompute() works out the line ends and corners, and paintBackground() only converts and
 * draws them.
 */
public final class LocatorLayer extends BaseLayer implements RowUpdateListener {
  public static final String layerName =
      Messages.getMessages().getString("Locator_Line_Layer");

  private MainFrame canvas; // For listening to resizing..
  private CurrentSelection selection; // Listens to the current selection.
  DocumentViewer docView; // For listening to resizing.
  Rectangle highlightBounds; // The highlighted bounds, in screen coordinates.
  private Object selected; // Current selection to draw around.
  private Point targetPoint; // Center of current selection (origin).
  private Point startPoint; // Start of highlight line.
  /**
   * Corner index as used by cornerPoint (0 to 3), or -1 when there is no line.
   */
  private int startCorner; // Corner on the highlighted rectangle.
  private Point endPoint; // End of highlight line.
  private int endCorner; // End corner on the segment.
  /**
   * Guards selected, targetPoint, highlightBounds and the line ends and corners, so
   * paintBackground copies one consistent set.
   */
  private Object lock = new Object();
  private BoundsTimerListener resizeListener; // Listens to the canvas for size.
  private boolean enabled = true; // User setting for locator lines.
  /**
   * Written by HighlightTimerListener as well as by this class.
   */
  boolean suppressed = false; // No painting while set.
  boolean dirty = false;
  Timer timer;
  HighlightTimerListener timerListener; // Applies pending highlight bounds.
  private Color lineColor = Color.black; // Color of the locator lines.
  private DocBrowserHistory selectionSource;
  private ParentPanel locatorState = null;

  public LocatorLayer(MainFrame canvas) {
    super(layerName); // Sets name.

    Asserts.assertWithMessage(canvas != null, null);
    this.canvas = canvas;

    // Find the matching browser window.
    DocBrowserTool browser = (DocBrowserTool)
        this.canvas.findView("DocBrowserTool");
    // docView is used without further checks, so the browser view must already exist.
    Asserts.assertCondition(browser != null);
    docView = browser.getPanel();

    // Look for resizes to canvas and the viewer.
    resizeListener = new BoundsTimerListener(this);

    // User interface listeners.
    DocumentSettings docSettings =
        Application.getPreferenceData().getDocumentSettings();
    docSettings.addObserver(this, 8);
    enabled = docSettings.isLocatorLines();
    // The resize listener is only attached while locator lines are on. update adds and removes it
    // when the setting flips, so the two places must stay in step.
    if (enabled) {
      this.canvas.addComponentListener(resizeListener);
      docView.addComponentListener(resizeListener);
    }

    // Also need appearance Settings for colors
    AppearancePrefs appearancePrefs =
        Application.getPreferenceData().getAppearancePrefs();
    loadColors();
    appearancePrefs.addObserver(this, 2);
  }

  // Called on start and whenever the appearance settings change.
  private void loadColors() {
    // get appearance colors
    AppearancePrefs appearancePrefs = Application.getPreferenceData()
        .getAppearancePrefs();
    ColorScheme colorScheme = appearancePrefs.getColorScheme();
    lineColor = colorScheme.getColor("LOCATOR_LINE_COLOR");
  }

  // Override for BaseLayer. Needed for listening.
  @Override
  public final void setView(Visualization view) {
    Asserts.assertCondition(view != null);

    // Unattach from old view.
    if (this.view != null) {
      if (selection != null) {
        selection.removeObserver(this, 2);
        selection.removeObserver(this, 4);
      }
      if (enabled) {
        this.view.removeObserver(resizeListener, 1048576);
      }
      if (selectionSource != null) {
        selectionSource.removeObserver(this);
      }
      if (locatorState != null) {
        locatorState.removeObserver(this, 48);
      }
    }

    // The new view is stored first, because the attach below goes through this.view.
    super.setView(view);
    selection = view.getStatusTracker();
    selection.addObserver(this, 2);
    selection.addObserver(this, 4);
    selectionSource = view.getCache();
    selectionSource.attachListener(this);

    // Attach to new view.
    if (enabled) {
      this.view.addObserver(resizeListener, 1048576);
    }
  }

  // Paints the region between the selection and the highlighted bounds.
  @Override
  public final void paintBackground(Graphics g) {
    if (!enabled || suppressed) {
      return;
    }

    // Copies of the locked state, so painting works without holding the lock.
    Point start_ = null, end_ = null;
    Rectangle highlightBounds_;
    int startCorner_ = -1, endCorner_ = -1;

    synchronized (lock) {
      if (selected == null || targetPoint == null || highlightBounds == null ||
          (startPoint == null && endPoint == null)) {
        return; // Not ready to paint.
      }
      // Copy to ensure they do not change during painting.
      highlightBounds_ = highlightBounds;
      start_ = startPoint;
      end_ = endPoint;
      startCorner_ = startCorner;
      endCorner_ = endCorner;
    }

    // Calculate window coordinates.
    float scaleX = getScaleX();
    float scaleY = getScaleY();
    // Corners come from the highlight bounds, which are in screen coordinates and are shifted into
    // the host rather than scaled.
    Rectangle hwb = toWindowBounds(highlightBounds_);
    Point start = null, end = null;
    Point startCorner = null, endCorner = null;
    if (start_ != null) {
      start = new Point((int) ((start_.x - visibleArea.x) * scaleX),
          (int) ((start_.y - visibleArea.y) * scaleY));
      startCorner = cornerPoint(hwb, startCorner_);
    }
    if (end_ != null) {
      end = new Point((int) ((end_.x - visibleArea.x) * scaleX),
          (int) ((end_.y - visibleArea.y) * scaleY));
      endCorner = cornerPoint(hwb, endCorner_);
    }

    Color oldColor = g.getColor();
    // The region is filled only when both ends and both corners exist and the two ends lie within
    // 100 pixels of each other on each axis.
    if (g instanceof Graphics2D) {
      Graphics2D g2 = (Graphics2D) g;
      // Make transparent white for other stuff to show through.
      if (start != null && startCorner != null &&
          end != null && endCorner != null &&
          // Opt for region to be less than 100x100 else skip the painting
          Math.abs(start.x-end.x) < 100 &&
          Math.abs(start.y-end.y) < 100) {

        // Polygon order is start, start corner, end corner, end, then back to start.
        int [] xPoints = { // Polygon bounding
          start.x, startCorner.x, endCorner.x, end.x, start.x
        };
        int [] yPoints = {
          start.y, startCorner.y, endCorner.y, end.y, start.y
        };
        try {
          // White at alpha 64 of 255, so the map stays visible beneath the fill.
          g2.setColor(new Color(255, 255, 255, 64));
          g2.fillPolygon(xPoints, yPoints, xPoints.length);
        } catch (Exception e) {
          // Painting the region is best effort.
        }
      }
    } else {
      // Without Graphics2D only the two locator lines are drawn, in the scheme color.
      g.setColor(lineColor);
      g.drawLine(start.x, start.y, startCorner.x, startCorner.y);
      g.drawLine(end.x, end.y, endCorner.x, endCorner.y);
    }

    g.setColor(oldColor);
  }

  // Override for BaseLayer. Marks the lines for recomputation.
  @Override
  public final void release() {
    // Only flags the state, and recompute() does the work. activate() calls release() before
    // recompute(), so an activate always forces a pass.
    dirty = true;
  }

  // Override for BaseLayer. Inspect selected and repaint if needed. Sets bounds.
  @Override
  public final void recompute() {
    // dirty is cleared before the work starts, so a change flagged while this pass runs causes
    // another pass.
    if (!enabled || !dirty || suppressed) {
      return;
    }
    dirty = false;

    Point targetPoint_ = null;

    // Check current selection and reset origin if needed.
    // See if this has changed - list may have changed.
    Object selected2 = selection.getSelection();

    // check in document mode, selected is maximized doc
    if (locatorState != null &&
        locatorState.getDisplayMode() == 1) {
      int docId = locatorState.getCurrentDoc();
      Document doc = view.getRenderer().getLabel(docId);
      selected2 = doc;
      targetPoint_ = doc.getLocation();
    } else {
      // For several documents the layout's selected item is used instead. If that item is still a
      // Document array, its average location is used below.
      if (selected2 instanceof Document[] &&
          ((Document[]) selected2).length > 1){
        // if multi selected get selected from layout
        selected2 = view.getLayout().getAnchor();
      }
      if (selected2 instanceof Document[]) {
        // One or more documents selected.
        Document[] documents = (Document[]) selected2;
        Asserts.assertCondition(documents != null && documents.length > 0);
        if (documents.length == 1) {
          targetPoint_ = documents[0].getLocation();
        } else {
          // Otherwise get the average point around the selection.
          int x = 0;
          int y = 0;
          for (int i = 0; i < documents.length; i++) {
            x += documents[i].getLocation().x;
            y += documents[i].getLocation().y;
          }
          x = x / documents.length;
          y = y / documents.length;
          targetPoint_ = new Point(x, y);
        }
      } else if (selected2 instanceof QueryCircle) {
        QueryCircle po = (QueryCircle) selected2;
        targetPoint_ = po.getCenter();
      } else if (selected2 instanceof Contour) {
        Contour con = (Contour) selected2;
        Rectangle bounds = con.getCoordinates().getBounds();
        // Center of the contour's polygon bounds. For example, x 100 with width 51 gives 125.
        int x = bounds.x + bounds.width / 2;
        int y = bounds.y + bounds.height / 2;
        targetPoint_ = new Point(x, y);
      } else if (selected2 instanceof IdSelection) {
        // Get the origin of the related document.
        int among[] = ((IdSelection) selected2).getIds();
        // A null or empty id list leaves the target null, which clears the lines below.
        if (among != null && among.length >= 1) {
          Document doc = view.getRenderer().getLabel(among[0]);
          Asserts.assertCondition(doc != null);
          targetPoint_ = doc.getLocation();
        }
      }
      synchronized (lock) {
        // Ensure paintBackground gets consistent results.
        selected = selected2;
        targetPoint = targetPoint_;
      }
    }

    // Publishes the target for both branches, including document mode.
    synchronized (lock) { // Try a new alignment.
      selected = selected2;
      targetPoint = targetPoint_;
    }

    // Recompute the nearest corners of the rectangle and its proximal neighbors.
    Point origin = null;
    Rectangle hb = null;
    synchronized (lock) {
      // Any missing piece clears both ends and both corners, so paintBackground returns early.
      if (selected == null || targetPoint == null ||
          highlightBounds == null) {
        startPoint = null;
        startCorner = -1;
        endPoint = null;
        endCorner = -1;
        return; // Not ready to paint.
      }
      origin = targetPoint;
      hb = highlightBounds;
    }

    // Convert highlighted rectangle into window coordinates.
    Rectangle hwb = toWindowBounds(hb);

    // Mark the up to the nearest two lines around the rectangle.
    // Coordinates relative to the origin image.
    float scaleX = getScaleX();
    float scaleY = getScaleY();
    // Inverse of the paintBackground conversion: divide by the scale, then add the visible origin.
    // This keeps corners and origin in the same map space. For example, 100 / 0.25 + 1000 = 1400.
    hwb.x = (int) (hwb.x / scaleX);
    hwb.y = (int) (hwb.y / scaleY);
    hwb.width = (int) (hwb.width / scaleX);
    hwb.height = (int) (hwb.height / scaleY);
    hwb.x += visibleArea.x;
    hwb.y += visibleArea.y;
    // The two corners nearest the selection center become the ends of the region.
    int temp[] = nearestCorners(hwb, origin);
    int start_ = temp[0];
    int end_ = temp[1];
    // Line points are kept in map coordinates and corners as indices, so paintBackground rebuilds
    // corner pixels from the current bounds.
    Point startPoint_ = computeLinePoint(selected, origin,
        cornerPoint(hwb, start_), scaleX, scaleY);
    Point endPoint_ = computeLinePoint(selected, origin,
        cornerPoint(hwb, end_), scaleX, scaleY);

    synchronized (lock) { // Finish up all bounds.
      startPoint = startPoint_;
      startCorner = start_;
      endPoint = endPoint_;
      endCorner = end_;
    }
  }

  /**
   * Dispatches on the notifying object. Any source not matched below fails the assertion.
   */
  public final void update(int code, Object source) {
    if (source instanceof DocumentSettings) {
      DocumentSettings docSettings = (DocumentSettings) source;
      enabled = docSettings.isLocatorLines();
      if (enabled) {
        canvas.addComponentListener(resizeListener);
        docView.addComponentListener(resizeListener);
        // Uses the same code as setView, so the view listener follows the setting.
        view.addObserver(resizeListener, 1048576);
      } else {
        canvas.removeComponentListener(resizeListener);
        docView.removeComponentListener(resizeListener);
        view.removeObserver(resizeListener, 1048576);
      }

      // Immediately recompute the size.
      if (enabled && view.isInteractive()) {
        Rectangle viewerBounds = docView.getBounds();
        resizeListener.updateBounds(viewerBounds, true);
      }
    } else if (source instanceof AppearancePrefs) {
      loadColors();
    } else if (source == selection) {
      dirty = true;
    } else if (source == selectionSource) {
      // Moves this listener from the old state to the new one, so only one ParentPanel
      // notifies. The new state may be null.
      if (locatorState != null) {
        locatorState.removeObserver(this, 48);
      }

      locatorState = (ParentPanel)selectionSource.current();

      if (locatorState != null) {
        locatorState.addObserver(this, 48);
      }

    } else if (source == locatorState){
      dirty = true;
      // The host is activated as well, so the lines follow a browser change without a selection
      // change.
      getHost().activate();
    } else {
      Asserts.assertCondition(false);
    }
  }

  // Override for BaseLayer. Nothing is painted in the foreground.
  @Override
  public final void paintForeground(Graphics g) {
  }

  // Utility methods.
  private float getScaleX() {
    // A zero-width visible area gives infinity here rather than an exception.
    return ((float) this.getWidth()) / ((float) this.visibleArea.width);
  }

  private float getScaleY() {
    return ((float) this.getHeight()) / ((float) this.visibleArea.height);
  }

  private Rectangle toWindowBounds(Rectangle bounds_) {
    // Works on a copy, so the caller's rectangle is left unchanged.
    Rectangle bounds = new Rectangle(bounds_);

    // The input is in screen coordinates. Subtracting the host's screen location plus 7 pixels on
    // each axis gives host-relative coordinates.
    Point canvasRail = host.getLocationOnScreen();
    // Offset by 7 pixels.
    canvasRail.translate(7, 7);

    bounds.x -= canvasRail.x;
    bounds.y -= canvasRail.y;

    return bounds;
  }

  /**
   * Returns the indices of the closest and the second-closest corner. Squared distances are kept
   * in long so the squares do not overflow. For rect (0,0,10,10) and point (-5,20) the distances
   * are 125, 325, 425 and 625, which gives {0, 1}.
   */
  private static int [] nearestCorners(Rectangle rect, Point point) {
    // 0 = bl, 1 = br, 2 = tl, 3 = tr
    long [] distances = new long[4];
    for (int i = 0; i < 4; i++) {
      Point corner = LocatorLayer.cornerPoint(rect, i);
      long distX = Math.abs(corner.x - point.x);
      long distY = Math.abs(corner.y - point.y);
      distances[i] = distX * distX + distY * distY;
    }
    int [] results = new int[2];

    // Find two smallest distances.
    int min = 0;
    int nextMin = 1;
    // On a tie between the first two, index 1 wins. Later ties keep the earlier index, because the
    // tests are strict.
    if (distances[1] <= distances[0]) {
      min = 1;
      nextMin = 0;
    }
    if (distances[2] < distances[min]) {
      nextMin = min;
      min = 2;
    } else if (distances[2] < distances[nextMin]) {
      nextMin = 2;
    }
    if (distances[3] < distances[min]) {
      nextMin = min;
      min = 3;
    } else if (distances[3] < distances[nextMin]) {
      nextMin = 3;
    }

    results[0] = min;
    results[1] = nextMin;
    return results;
  }

  /**
   * Any index outside 0 to 3, including -1, yields null.
   */
  private static Point cornerPoint(Rectangle rect, int index) {
    Point corner = null;
    switch (index) {
      case 0:
        corner = new Point(rect.x, (rect.y + rect.height));
        break;
      case 1:
        corner = new Point((rect.x + rect.width), (rect.y + rect.height));
        break;
      case 2:
        corner = new Point(rect.x, rect.y);
        break;
      case 3:
        corner = new Point((rect.x + rect.width), rect.y);
        break;
    }
    return corner;
  }

  /**
   * compute a point that is along segment of targetCenter to cornerPoint.
   * @param selected either document, Document[], contour, querycircle or id selection
   * @return a point along segment targetCenter to cornerPoint at selected either
   * on document, a little of the document bounds, on contour or circle
   */
  private static Point computeLinePoint(Object selected, Point targetCenter,
      Point cornerPoint, float scaleX, float scaleY) {
    if (selected instanceof Document) {
      // starts at document itself
      return targetCenter;
    } else if (selected instanceof Document[]) {
      // starts at an endpoint little offset from the up left or bot right corner
      Document[] documents = (Document[]) selected;
      Asserts.assertCondition(documents != null && documents.length > 0);
      Rectangle rect = null;
      if (documents.length == 1) {
        Point location = documents[0].getLocation();
        rect = new Rectangle(location.x, location.y, 0, 0);
      } else {
        Point first = documents[0].getLocation();
        int xLeft = first.x;
        int yTop = first.y;
        int xRight = first.x;
        int yBot = first.y;
        for (int i = 1; i < documents.length; i++) {
          Point location = documents[i].getLocation();
          xLeft = Math.min(xLeft, location.x);
          yTop = Math.min(yTop, location.y);
          xRight = Math.max(xRight, location.x);
          yBot = Math.max(yBot, location.y);
        }
        rect = new Rectangle(xLeft, yTop, xRight - xLeft, yBot - yTop);
      }

      int startX = 0, startY = 0;
      if (cornerPoint.x <= targetCenter.x) {
        // if targetcenter is on the right side of cornerpt, go to left of rect
        startX = rect.x - (int)(1/scaleX);
      } else {
        startX = rect.x+rect.width + (int)(2/scaleX);
      }
      if (cornerPoint.y <= targetCenter.y) {
        // if targetcenter is far down of cornerpt, go up of rect
        startY = rect.y - (int)(1/scaleY);
      } else {
        startY = rect.y+rect.height+ (int)(2/scaleY);
      }
      return new Point(startX, startY);
    } else if (selected instanceof Contour) {
      // starts at an endpoint of the contour
      return polygonEdgePoint((Contour) selected, targetCenter, cornerPoint);
    } else if (selected instanceof QueryCircle) {
      // starts on the circle, one radius from the center towards the corner
      QueryCircle circ = (QueryCircle) selected;
      int deltax = Math.abs(cornerPoint.x - targetCenter.x);
      int deltay = Math.abs(cornerPoint.y - targetCenter.y);
      double dist = Math.sqrt(deltax * deltax + deltay * deltay);
      int radius = circ.getRadius();
      // For example, center (0,0), corner (30,40) and radius 10 give dist 50 and ratio 0.2, so the
      // point is (6,8). When the corner equals the center, 0 times infinity is NaN, which casts to
      // 0, so the center is returned.
      double ratio = radius / dist;
      int compx = cornerPoint.x - targetCenter.x;
      int compy = cornerPoint.y - targetCenter.y;
      int newx = targetCenter.x + (int) (compx * ratio);
      int newy = targetCenter.y + (int) (compy * ratio);
      return new Point(newx, newy);
    } else if (selected instanceof IdSelection) {
      // starts at the document
      return new Point(targetCenter);
    }
    return null;
  }

  private static Point polygonEdgePoint(Contour contour, Point origin,
      Point selectionCorner) {
    // Find the endpoints of the line.
    Polygon polygon = contour.getCoordinates();
    Rectangle bounds = contour.getBounds();

    // First get all points on the edge to use.
    Vector edgePoints = new Vector();
    // Uses the bottom edge of the bounds when the corner is at or below the origin, otherwise the
    // top edge. Only vertices lying exactly on that row are counted.
    int y = selectionCorner.y >= origin.y ? bounds.y + bounds.height : bounds.y;
    int numPoints = polygon.npoints;
    for (int i = 0; i < numPoints; i++) {
      if (polygon.ypoints[i] != y) {
        continue;
      }
      edgePoints.addElement(new Integer(i));
    }

    // At least one point must be found.
    Asserts.assertCondition(edgePoints.size() > 0);
    if (edgePoints.size() == 1) {
      int pointEnd = ((Integer) edgePoints.elementAt(0)).intValue();
      Point edgePoint = new Point(polygon.xpoints[pointEnd],
          polygon.ypoints[pointEnd]);
      return edgePoint;
    } else {
      // Any number of points may be found.
      boolean findRight = selectionCorner.x >= origin.x;
      int index = ((Integer) edgePoints.elementAt(0)).intValue();
      int max = edgePoints.size();
      for (int i = 1; i < max; i++) {
        int pointAt = ((Integer) edgePoints.elementAt(i)).intValue();
        if (findRight) {
          if (polygon.xpoints[pointAt] > polygon.xpoints[index]) {
            index = pointAt;
          }
        } else {
          if (polygon.xpoints[pointAt] < polygon.xpoints[index]) {
            index = pointAt;
          }
        }
      }

      Point edgePoint = new Point(polygon.xpoints[index],
          polygon.ypoints[index]);
      return edgePoint;
    }
  }
}
