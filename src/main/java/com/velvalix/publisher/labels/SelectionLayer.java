/*
 * Draws and completes an interactive map selection, either a rectangle or a freehand outline, as a
 * layer over the host view. It hands the finished shape to a DocumentSelectionCommand run through
 * MainFrame as a polygon. Mouse callbacks convert screen points to clamped layer coordinates with
 * toLayerPoint and store them in startPoint, endPoint, currentPoint and the points list, each
 * guarded by its own lock, while paintBackground reads the same fields to draw a white-and-black
 * dashed outline. A Swing timer steps the dash phase every 100 ms so the outline appears to move,
 * and separately registered mouse-motion and key listeners keep the cursor in step with Shift and
 * Alt. All input and painting are ignored until setActive2 turns the layer on; update switches
 * modes and clears any shape in progress, and tracker or data-source changes mark the layer dirty
 * so recompute asks the tracker for clusters again.
 */
package com.velvalix.publisher.labels;

import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.publisher.dialogs.SelectionTool;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.contour.BaseLayer;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ScaledGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.Timer;

/*
Selection Layer - does rubberband drawing.
*/
public final class SelectionLayer
        extends BaseLayer
        implements RowUpdateListener {
    /**
     * These are static and shared by every instance, yet each constructor loads all six cursor
     * images again and overwrites them.
     */
    private static Cursor cursorSimple = null;
    private static Cursor cursorSimpleAdd = null;
    private static Cursor cursorSimpleSub = null;
    private static Cursor cursorFree = null;
    private static Cursor cursorFreeAdd = null;
    private static Cursor cursorFreeSub = null;
    /**
     * Freehand outline points in layer coordinates; null whenever no outline is in progress, which
     * is also what the blink timer and the motion handler test before repainting.
     */
    private java.util.Vector points = null;
    /**
     * Stays true only while every point added to the current outline lies within 10 pixels of its
     * start, so addPoint can close the outline only after the pointer has left that area once.
     */
    private boolean closable = true;
    /**
     * Each point field has its own lock; where locks nest, the order is pointsLock, then
     * startLock, then endLock, and new nested locking should keep that same order.
     */
    private Object pointsLock = new Object();
    /**
     * In rectangle mode this is the anchor corner in layer coordinates; in freehand mode it is the
     * raw screen point where the outline began, which addPoint compares against raw event points.
     */
    Point startPoint = null;
    private Object startLock = new Object();
    /**
     * Latest pointer position in layer coordinates, used as the moving corner of the rectangle or
     * the loose end of the freehand line.
     */
    Point endPoint = null;
    Object endLock = new Object();
    /**
     * Pointer position taken in onMouseEntered to finish the rectangle and cleared right after
     * use.
     */
    private Point currentPoint = null;
    private Object currentLock = new Object();
    private Object renderLock = new Object();
    /**
     * Set by release, setVisibleArea and update; cleared only by recompute after it asks the
     * tracker for clusters.
     */
    private boolean dirty = true;
    private SelectionTracker model = null;
    /**
     * Gate for every mouse handler and for paintBackground; change it only through setActive2 so
     * the listeners are added and removed in pairs.
     */
    private boolean active2 = false;
    private int mode = 0; // 1: rectangle selection, 2: freehand selection
    /**
     * Four copies of one 2-on, 2-off dash pattern with phases 0 to 3; indexing by dashPhase shifts
     * the dashes by one unit per timer tick.
     */
    BasicStroke[] dashStrokes = new BasicStroke[4];
    Timer timer = null;
    /**
     * Always between 0 and 3, advanced only by BlinkTimerListener.
     */
    int dashPhase = 0;
    boolean armed = false;
    private MouseMotionListener mouseMotionHandler = null;
    private KeyListener keyHandler = null;

/**
 * Loads the six cursors from classpath GIFs with the hotspot at (16,16), builds the dash strokes
 * and creates the 100 ms blink timer, which starts only when a rectangle anchor or freehand
 * outline gets a start point.
 */
public SelectionLayer()
{
    super("Selection Layer");

    Class classTemp = getClass();
    Point hotSpot = new Point(16, 16);
    Image image = null;
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-simple.GIF"));
    cursorSimple = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionSimple");
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-simple-add.GIF"));
    cursorSimpleAdd = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionSimpleAdd");
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-simple-sub.GIF"));
    cursorSimpleSub = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionSimpleSub");
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-free.GIF"));
    cursorFree = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionFree");
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-free-add.GIF"));
    cursorFreeAdd = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionFreeAdd");
    image = Toolkit.getDefaultToolkit().getImage(classTemp.getResource("/com/velvalix/publisher/resources/sel-free-sub.GIF"));
    cursorFreeSub = Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, "SelectionFreeSub");

    for (int s = 0; s < dashStrokes.length; s++)
    {
        float[] dash = {2.0f};
        dashStrokes[s] = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, s);
    }

    timer = new Timer(100, new BlinkTimerListener(this));
}
/**
 * The empty synchronized block only waits until no other thread holds renderLock, the same wait
 * recompute performs, before asking the host to refresh.
 */
@Override
public final void activate()
{

    synchronized (renderLock)
    {
    }

    getHost().refresh();
}
/**
 * Returns false in every case, whatever the mode.
 */
@Override
public final boolean onMouseClicked(MouseEvent e)
{
    if (active2)
    {
        if (mode == 1 || mode == 2)
        {

        }

        return false;
    }

    return false;
}
/**
 * During a drag, rectangle mode moves the far corner and repaints; freehand mode moves the rubber
 * end and adds the point as a non-closing step, since addPoint closes only when its second
 * argument is true.
 */
@Override
public final boolean onMouseDragged(MouseEvent e)
{
    if (active2)
    {
        updateCursor(e);

        if (mode == 1)
        {
            synchronized (endLock)
            {
                endPoint = toLayerPoint(e.getPoint());
            }

            getHost().repaint();
            return true;
        }
        else if (mode == 2)
        {
            if (points != null)
            {
                endPoint = toLayerPoint(e.getPoint());
                addPoint(e, false);
            }

            return true;
        }

        return false;
    }

    return false;
}
/**
 * In rectangle mode this finishes the rectangle: the pointer becomes the far corner, all three
 * points are cleared whatever happens next, tiny rectangles are dropped, and otherwise a selection
 * command runs with the four corners. In freehand mode the point is added as a press, which may
 * close the outline.
 */
@Override
public final boolean onMouseEntered(MouseEvent e)
{
    if (active2)
    {
        if (mode == 1)
        {
            synchronized (currentLock)
            {
                currentPoint = toLayerPoint(e.getPoint());
            }

            if (startPoint == null)
            {
                return false;
            }

            // Corners run start, (start.x, current.y), current, (current.x, start.y), so the
            // polygon traces the rectangle for any drag direction.
            int dx[] = {startPoint.x, startPoint.x, currentPoint.x, currentPoint.x};
            int dy[] = {startPoint.y, currentPoint.y, currentPoint.y, startPoint.y};
            // Rejected only when both sides are under 2 layer units: start (10,10) and current
            // (11,40) give dx 1 but dy 30, so that rectangle is kept.
            boolean tooSmall = (Math.abs(startPoint.x - currentPoint.x) < 2) && (Math.abs(startPoint.y - currentPoint.y) < 2);

            synchronized (startLock)
            {
                startPoint = null;
            }

            synchronized (currentLock)
            {
                currentPoint = null;
            }

            synchronized (endLock)
            {
                endPoint = null;
            }

            if (tooSmall)
            {
                return false;
            }

            Polygon poly = new Polygon(dx, dy, dx.length);
            // With no modifier both flags are true; Shift alone gives replace false and keep true;
            // Alt alone gives both false; Shift with Alt gives replace false and keep true. The
            // same keys pick the add and subtract cursors in updateCursor.
            boolean replaceSelection = ((!e.isShiftDown() && !e.isAltDown()));
            boolean keepOthers = e.isShiftDown() || !e.isAltDown();
            int pri = this.getPriority();

            MainFrame.runCommand((Command) new DocumentSelectionCommand(poly, 0, pri, replaceSelection, keepOthers));
            return true;
        }
        else if (mode == 2)
        {
            if (points != null)
            {
                addPoint(e, true);
            }
            return true;
        }

        return false;
    }

    return false;
}
/**
 * Mouse has been moved on a main layer.
 *
 * @param e - event contains the source coordinates, point, etc.
 */
@Override
public final boolean onMouseMoved(MouseEvent e)
{
    if (active2)
    {
        updateCursor(e);

        if (mode == 1)
        {
            synchronized (startLock)
            {
                // Rectangle mode re-anchors the start corner on every move and starts the blink
                // timer; a later drag sets the far corner.
                startPoint = toLayerPoint(e.getPoint());
                timer.start();
            }

            return true;
        }
        else if (mode == 2)
        {
            if ((points != null) && ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0))
            { // middle or right button cancels the outline
                synchronized (pointsLock)
                {
                    points = null;
                }

                getHost().repaint();
                return true;
            }
            else if ((points == null) && ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0))
            {
                // A left-button event with no outline begins one: closable resets to true, the
                // start point is kept in screen coordinates for the closing distance test, and
                // endPoint gets its layer equivalent.
                synchronized (pointsLock)
                {
                    points = new Vector();
                    closable = true;

                    synchronized (startLock)
                    {
                        synchronized (endLock)
                        {
                            startPoint = new Point(e.getPoint().x, e.getPoint().y);
                            timer.start();
                            endPoint = toLayerPoint(startPoint);
                        }
                    }
                }
            }

            // This also adds the first point right after the list is created, which gives
            // paintBackground the first element it reads; later left-button moves may close the
            // outline.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
            {
                addPoint(e, true);
            }

            return true;
        }

        return false;
    }

    return false;
}
/**
 * Returns true only in freehand mode while the layer is active.
 */
@Override
public final boolean onMousePressed(MouseEvent e)
{
    if (active2)
    {
        if (mode == 1)
        {
            return false;
        }
        else if (mode == 2)
        {
            return true;
        }

        return false;
    }
    else
    {
        return false;
    }
}
@Override
public final boolean onMouseReleased(MouseEvent e)
{
    if (active2)
    {
        if (mode == 1)
        {
            return false;
        }
        else if (mode == 2)
        {
            return false;
        }

        return false;
    }
    else
    {
        return false;
    }
}
/*
Paint on top of background graphics.
*/
@Override
public final void paintBackground(Graphics g)
{
    // Draws nothing unless the layer is active in one of the two modes. The scaled graphics undoes
    // toLayerPoint, offsetting by minus the visible origin and scaling by component size over
    // visible size, so stored layer points land back under the pointer.
    if ((!active2) || ((mode != 1) && (mode != 2)))
        return;

    ScaledGraphics tempGraphics = new ScaledGraphics(g);

    float scaleX = (float)this.getWidth() / (float)visibleArea.width;
    float scaleY = (float)this.getHeight() / (float)visibleArea.height;
    tempGraphics.setOffset(-visibleArea.x, -visibleArea.y);
    tempGraphics.setScale(scaleX, scaleY);

    if (mode == 1)
    {
        synchronized (startLock)
        {
            synchronized (endLock)
            {
                if ((startPoint != null) && (endPoint != null))
                {

                    int dx[] = {startPoint.x, startPoint.x, endPoint.x, endPoint.x};
                    int dy[] = {startPoint.y, endPoint.y, endPoint.y, startPoint.y};
                    tempGraphics.setColor(Color.white);

                    Stroke oldStroke = tempGraphics.getStroke();
                    try
                    {
                        // White uses the current phase and black the phase two units later, half
                        // of the 4-unit dash period, so the black dashes fill the white gaps.
                        tempGraphics.setStroke(dashStrokes[dashPhase]);
                        tempGraphics.drawPolygon(dx, dy, 4);

                        tempGraphics.setColor(Color.black);
                        tempGraphics.setStroke(dashStrokes[(dashPhase + 2) % 4]);
                        tempGraphics.drawPolygon(dx, dy, 4);
                    }
                    catch (Exception tempE)
                    {

                    }

                    // Restores the caller's stroke even when drawing threw, because the exception
                    // is swallowed above.
                    tempGraphics.setStroke(oldStroke);

                }
            }
        }
    }
    else if (mode == 2)
    {
        synchronized (pointsLock)
        {
            synchronized (endLock)
            {
                if (points != null)
                {
                    for (int i = 0; i < 2; i++)
                    { //draw twice one white one black
                        // Reads element 0, so the list must hold at least one point whenever it is
                        // non-null.
                        Point previousPoint = (Point)points.elementAt(0);
                        tempGraphics.setColor( (i == 0) ? Color.white : Color.black);
                        tempGraphics.setStroke(dashStrokes[(i == 0) ? dashPhase : (dashPhase + 2) % 4]);
                        Point currentPoint = null;

                        for (int index = 1; index < points.size(); index++)
                        {
                            currentPoint = (Point)points.elementAt(index);
                            tempGraphics.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y);
                            previousPoint = currentPoint;
                        }

                        // The last segment joins the final stored point to endPoint, the rubber
                        // line that follows the pointer.
                        tempGraphics.drawLine(previousPoint.x, previousPoint.y, endPoint.x, endPoint.y);
                    }
                }
            }
        }

        return;
    }
}
/**
 * Only marks the layer dirty so the next recompute runs again.
 */
@Override
public final void release()
{
    dirty = true;
}
/**
 * Recomputes the selection for the visible area when it is dirty.
 */
@Override
public final void recompute()
{

    // Does nothing until dirty. The step doubles at each width threshold: above 32768 it is 2048,
    // above 16384 1024, above 8192 512, above 4096 256, otherwise 128; a visible width of 10000
    // gives 512.
    if (dirty)
    {

        int step = 0;
        int width = getVisibleArea().width;

        if (width > (65536 / 2))
        {
            step = 2048;
        }
        else if (width > 16384)
        {
            step = 1024;
        }
        else if (width > 8192)
        {
            step = 512;
        }
        else if (width > 4096)
        {
            step = 256;
        }
        else
        {
            step = 128;
        }

        // Clusters are requested one priority level above this layer's own priority.
        model.getClusters(getVisibleArea(), getPriority() + 1, step);

        synchronized (renderLock)
        {

        }

        dirty = false;
        getHost().refresh();
    }
}
/**
 * Converts a screen point to layer coordinates, clamped to 0..0xffff.
 */
Point toLayerPoint(Point p)
{
    // Divides by the component-to-visible scale and adds the visible origin: an 800-pixel
    // component showing x from 1000 across 4000 units has scale 0.2, so screen x 200 maps to 1000
    // + 1000 = 2000. The quotient is truncated toward zero before the origin is added.
    float scaleX = (float)super.getWidth() / (float)getVisibleArea().width;
    float scaleY = (float)super.getHeight() / (float)getVisibleArea().height;

    int offX = getVisibleArea().x;
    int offY = getVisibleArea().y;

    Point layerPoint = new Point();
    layerPoint.x = offX + (int)( (float)p.x / scaleX);
    layerPoint.y = offY + (int)( (float)p.y / scaleY);

    // Clamping keeps points inside 0 to 65535 even when the pointer leaves the visible map.
    layerPoint.x = Math.min(0xffff, Math.max(0, layerPoint.x));
    layerPoint.y = Math.min(0xffff, Math.max(0, layerPoint.y));

    return layerPoint;
}
/**
 * Repeated calls with the same value return at once, so listeners are added once per activation
 * and removed once per deactivation. Activation sets the mode's plain cursor and registers the
 * lazily created motion and key handlers; deactivation removes them and clears the outline and all
 * three points.
 */
public final void setActive2(boolean isAct)
{

    if (active2 == isAct)
    {
        return;
    }

    active2 = isAct;

    if (active2)
    {

        if (mode != 2)
        {
            getHost().setCursor(cursorSimple);
        }
        else
        {
            getHost().setCursor(cursorFree);
        }

        if (mouseMotionHandler == null)
        {
            mouseMotionHandler = new MouseMoveHandler(this);
        }

        getHost().addMouseMotionListener(mouseMotionHandler);

        if (keyHandler == null)
        {
            keyHandler = new KeyHandler(this);
        }

        getHost().addKeyListener(keyHandler);

    }
    else
    {
        getHost().removeMouseMotionListener(mouseMotionHandler);
        getHost().removeKeyListener(keyHandler);

        synchronized (pointsLock)
        {
            points = null;
        }

        synchronized (startLock)
        {
            startPoint = null;
        }

        synchronized (endLock)
        {
            endPoint = null;
        }

        synchronized (currentLock)
        {
            currentPoint = null;
        }
    }
}
@Override
public final void setView(Visualization view)
{

    // Moves the observer registration from the previous tracker, if any, to the new view's
    // selection; the view must be a MapPublisher or the cast throws ClassCastException.
    if (model != null)
    {
        model.removeObserver(this);
    }

    model = ( (MapPublisher)view).getSelection2();
    // The registration types 1 and 16 match the sources accepted by update. Type 2 comes from a
    // SelectionTool.
    model.addObserver(this, 1);
    view.getDataSource().addObserver(this, 16);

    super.setView(view);
}
/**
 * Any change of visible area forces the next recompute to fetch clusters again.
 */
@Override
public final void setVisibleArea(Rectangle visibleArea, int threadID)
{
    dirty = true;
    super.setVisibleArea(visibleArea, threadID);
}
/**
 * The assertion pins each source to its type. Tracker changes mark the layer dirty; a tool change
 * switches mode, sets that mode's plain cursor and discards any shape in progress so no points
 * from the old mode survive; a data-source change marks dirty only while model.size() is above
 * zero.
 */
public final void update(int type, Object source)
{
    Asserts.assertCondition( (source instanceof SelectionTracker && type == 1) ||
                                 (source instanceof SelectionTool && type == 2) ||
                                 (source instanceof GroupCollection && type == 16));

    if (source instanceof SelectionTracker)
    {
        this.dirty = true;
    }
    else if (source instanceof SelectionTool)
    {
        mode = ( (SelectionTool)source).getSelectionMode();

        if (mode != 2)
        {
            this.getHost().setCursor(cursorSimple);
        }
        else
        {
            this.getHost().setCursor(cursorFree);
        }

        synchronized (pointsLock)
        {
            points = null;
        }

        synchronized (startLock)
        {
            startPoint = null;
        }

        synchronized (endLock)
        {
            endPoint = null;
        }

        synchronized (currentLock)
        {
            currentPoint = null;
        }
    }
    else if (source instanceof GroupCollection)
    {
        if (model.size() > 0)
        {
            this.dirty = true;
        }
    }
}
/**
 * Adds a point to the freehand outline, or closes the outline and runs the
 * selection when a press lands back near the start point.
 */
private void addPoint(MouseEvent event, boolean mousePressed)
{
    // Needs startPoint and points to be non-null. A point is near the start when both screen
    // offsets are at most 10: with start (100,100), point (105,103) is near and closable stays
    // true; (150,100) is far and closable turns false; a later press at (108,96) with more than
    // two points then closes the outline.
    boolean end = ( ( (Math.abs(startPoint.x - event.getPoint().x) <= 10) &&
                      (Math.abs(startPoint.y - event.getPoint().y) <= 10)));

    if (mousePressed && (points.size() > 2) && end && !closable)
    { //END THE POLYLINE
        boolean replaceSelection = (!event.isShiftDown() && !event.isAltDown());
        boolean keepOthers = event.isShiftDown() || !event.isAltDown();
        Polygon polygon = null;
        polygon = new Polygon();

        for (int index = 0; index < points.size(); index++)
        {
            Point currentPoint = (Point)points.elementAt(index);
            polygon.addPoint(currentPoint.x, currentPoint.y);
        }

        int pri = this.getPriority();

        MainFrame.runCommand((Command) new DocumentSelectionCommand(polygon, 0, pri, replaceSelection, keepOthers));

        // Clearing points and startPoint ends the outline, and stopping the timer ends the dash
        // animation until a new start point restarts it.
        synchronized (pointsLock)
        {
            points = null;
        }

        synchronized (startLock)
        {
            startPoint = null;
            timer.stop();

        }
    }
    else
    { // CONTINUE THE POLYLINE

        // The boolean AND means that once a far point is seen, closable stays false until
        // onMouseMoved begins a new outline.
        closable = (closable & end);
        points.addElement(toLayerPoint(event.getPoint()));
        getHost().repaint();
    }
}

/*****************************************************************************************************
                        CURSOR CHANGE
 *****************************************************************************************************/
       final void updateCursor(InputEvent event)
       {
           // Shift wins over Alt when both are held; the host cursor is set only when the chosen
           // cursor differs by reference from the current one.
           Cursor cursor = null;

           if (mode != 2)
           {
               if (event.isShiftDown())
                   cursor = cursorSimpleAdd;
               else if (event.isAltDown())
                   cursor = cursorSimpleSub;
               else
                   cursor = cursorSimple;
           }
           else
           {
              if (event.isShiftDown())
                   cursor = cursorFreeAdd;
              else if (event.isAltDown())
                   cursor = cursorFreeSub;
              else
                   cursor = cursorFree;
           }
           if (getHost().getCursor() != cursor)
                   getHost().setCursor(cursor);
       }

/*****************************************************************************************************
                        KEY HANDLER
 *****************************************************************************************************/
private static class KeyHandler implements KeyListener
{
    private SelectionLayer layer = null;

    KeyHandler(SelectionLayer layer)
    {
        this.layer = layer;
    }
    /**
     * Every key press and release rechecks the modifiers, so holding or letting go of Shift or Alt
     * changes the cursor without waiting for mouse movement.
     */
    public void keyPressed(KeyEvent event)
    {
        layer.updateCursor(event);
    }

    public void keyReleased(KeyEvent event)
    {
        layer.updateCursor(event);
    }

    public void keyTyped(KeyEvent event)
    {
    }
 }

/*****************************************************************************************************
                        MOUSEMOTION HANDLER
 *****************************************************************************************************/
private static class MouseMoveHandler implements MouseMotionListener
{
    private SelectionLayer layer = null;

    MouseMoveHandler(SelectionLayer layer)
    {
        this.layer = layer;
    }

    public void mouseDragged(MouseEvent event)
    {
        layer.updateCursor(event);
    }

    /**
     * Registered directly on the host; while an outline exists, each plain move updates endPoint
     * under endLock and repaints, keeping the loose end on the pointer between added points.
     */
    public void mouseMoved(MouseEvent event)
    {
        layer.updateCursor(event);

        if (layer.points != null)
        { // keep the rubber line attached to the cursor
            synchronized (layer.endLock)
            {
                layer.endPoint = layer.toLayerPoint(event.getPoint());
            }

            layer.getHost().repaint();
        }
    }
}

/**************************************************************************************************
                        TIMER LISTENER
 **************************************************************************************************/
private static class BlinkTimerListener implements ActionListener
    {
        private SelectionLayer layer = null;

        BlinkTimerListener(SelectionLayer layer)
        {
            this.layer = layer;
        }

        public void actionPerformed(ActionEvent event)
        {
            // Pre-increments and then wraps, so phase 3 becomes 4 and then 0; the phase cycles
            // through 0 to 3 every 400 ms at the 100 ms tick.
            layer.dashPhase = ++layer.dashPhase % layer.dashStrokes.length;

            // Refreshes only while a rectangle anchor or freehand outline exists, so the timer can
            // keep ticking without causing any refresh.
            if ((layer.points != null) || (layer.startPoint != null))
            {
                layer.getHost().refresh();
            }
        }
    }

}
