/*
 * Draws map labels on a view. recompute fetches the ids of labels in the visible area up to a
 * disclosure limit taken from the layer hint. paintContent then draws the labels whose disclosure
 * is within the hint, skipping any whose screen box would overlap one already placed. Colors and
 * fonts come from the appearance and map label preferences, which update reloads whenever either
 * one notifies. The dirty flag links fetching to painting: release, setVisibleArea and view
 * notifications set it, and the next recompute refetches, while labelAt hit-tests the boxes kept
 * from the last paint.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.Label2;
import com.velvalix.shared.model.LabelCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.MapLabelSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ColorUtil;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ScaledGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class LabelLayer extends BaseLayer implements RowUpdateListener {

    // layer name
    private static String layerName = Messages.getMessages().getString("Label_Layer");

    /**
     * Set when the ids need refetching; recompute clears it before fetching, while activate clears
     * it without fetching anything.
     */
    private boolean dirty = true;
    /**
     * Highest disclosure already fetched into labelIds; -1 means nothing has been fetched, so the
     * next fetch starts at 0.
     */
    private int labelCount = -1;
    private Color regionalColor = Color.black;
    private Color peakColor = Color.black;
    /**
     * Stays black, since nothing in this class reassigns it.
     */
    private Color selectedColor = Color.black;
    /**
     * Ids drawn by paintContent; recompute swaps in a new array while holding this object's lock,
     * which the synchronized paint methods also hold.
     */
    private int[] labelIds = new int[0];
    private int regionalOpacity;
    private int peakOpacity;
    private int fontSizeOffset;
    private int maxLines = 1;
    /**
     * AnnotatedBounds placed during the last paint, in translated pixel space; used to reject
     * overlaps and by labelAt for hit-testing.
     */
    private Vector placedLabels = new Vector();
    private String fontName = null;
    private Font regionalFont = null;
    private Font peakFont = null;
    /**
     * Becomes true after the first false from observeIfMissing; after that, labels are only tested
     * with hasData.
     */
    private boolean warned = false;


    public LabelLayer() {
        super(layerName);
        setZOrder(80);
        setPriority(20);

        // listen to the color scheme and load it
        AppearancePrefs appearance = Application.getPreferenceData().getAppearancePrefs();
        appearance.addObserver(this, 2);
        // Colors are loaded before settings because loadSettings derives the translucent colors
        // from regionalColor and peakColor.
        loadColors();

        // load settings
        MapLabelSettings labels = Application.getPreferenceData().getMapLabelSettings();
        labels.addObserver(this, 2);
        labels.addObserver(this, 4);
        labels.addObserver(this, 8);
        labels.addObserver(this, 16);
        labels.addObserver(this, 64);
        loadSettings();
    }

    /**
     * LOAD COLOR SCHEME
     */
    private void loadColors() {
        AppearancePrefs appearance = Application.getPreferenceData().getAppearancePrefs();
        ColorScheme colorScheme = appearance.getColorScheme();
        regionalColor = colorScheme.getColor("REGIONAL_LABEL_COLOR");
        if (regionalColor == null)
            regionalColor = Color.black;
        peakColor = colorScheme.getColor("PEAK_LABEL_COLOR");
        if (peakColor == null)
            peakColor = Color.black;
    }


    /**
     * METHODS FROM BaseLayer
     */
    @Override
    public final void release() {
        dirty = true;
    }

    /**
     * Does nothing unless a map is open and the layer is dirty, so labelIds is kept between clean
     * calls.
     */
    @Override
    public final void recompute() {

        if (getView() == null || !getView().isMapOpen())
            return;

        LabelCollection labels = getView().getLegend();

        if (dirty) {
            getHost().activate();
        }


        if (dirty) {

            // fetch labels for new viewArea
            dirty = false;

            // First create the big clip rectangle.
            Rectangle viewRect = new Rectangle(getVisibleArea());

            // Now compute the missing annotations.
            IdSelection newSel = null;
            int newLabelIds[] = null;


            // If this request continues the previous one, only the missing
            // disclosure range is fetched and appended to the known ids.
            int startDisclosure = Math.min(getView().getMaxDisclosure(), labelCount + 1);
            // The upper limit is 1.2 times the hint, capped by the view maximum; for example, hint
            // 1000 gives 1200.
            int endDisclosure = Math.min(getView().getMaxDisclosure(), (int) (((double) getHint()) * 1.2));
            // Trace: the first call with labelCount -1 and hint 1000 fetches 0..1200 and appends
            // to the empty array. A repeat with the same hint has start 1201 and end 1200, so the
            // else branch refetches 0..1200 and replaces. Raising the hint to 2000 fetches only
            // 1201..2400 and appends.
            if (endDisclosure > startDisclosure) {
                newSel = getView().getVisibleLabelIds(viewRect, startDisclosure, endDisclosure);
                labelCount = endDisclosure;
                int[] newIds = newSel.getIds();
                if (labelIds != null) {
                    newLabelIds = new int[newIds.length + labelIds.length];
                    System.arraycopy(labelIds, 0, newLabelIds, 0, labelIds.length);
                    System.arraycopy(newIds, 0, newLabelIds, labelIds.length, newIds.length);
                } else {
                    newLabelIds = newIds;
                }
            } else {
                startDisclosure = 0;
                newSel = getView().getVisibleLabelIds(viewRect, startDisclosure, endDisclosure);
                labelCount = endDisclosure;
                newLabelIds = newSel.getIds();
            }
            if (labelIds != null) {
                synchronized (this) {
                    labelIds = newLabelIds;
                }
            } else {
                labelIds = newLabelIds;
            }


            // Replace the set of labels in the legend.
            labels.replaceRange(labelIds, 158);

            // Scale the regional font size with the current disclosure hint.
            int size = 18 +
                    ((600 - 18) * (getHint() - 31))
                            / (65535 - 31);
            // The formula maps hint 31 to 18 and 65535 to 600; hint 32767 gives 18 +
            // 582*32736/65504 = 308 by integer division. Adding the preference offset, this
            // replaces the fixed-size regional font built by loadSettings.
            size += fontSizeOffset;
            regionalFont = new Font(fontName, Font.ITALIC, size);


        }
    }

    /**
     * Resets the fetch state to empty and clears dirty, so nothing is fetched until release,
     * setVisibleArea or a view notification sets dirty again.
     */
    @Override
    public synchronized void activate() {
        labelCount = -1;
        labelIds = new int[0];
        dirty = false;
        getHost().activate();
    }

    @Override
    public final void setView(Visualization v) {
        // The old view's observers are removed before switching, so that view's changes no longer
        // reach update.
        if (getView() != null) {
            // Detach from the old view.
            getView().removeObserver(this);
            getView().getLayout().getLeftList().removeObserver(this);
            getView().getLegend().removeObserver(this, 0x200000);
        }
        super.setView(v);
        if (v != null) {
            // The left list supplies the ids that paintContent draws in selectedColor.
            v.getLayout().getLeftList().addObserver(this, -1);
            // Mask 0x200000 is the 2097152 change that update handles for Label2.
            v.getLegend().addObserver(this, 0x200000);
        }
    }

    /**
     * Dispatches on the notifying object's type; any type not listed is printed and fails the
     * assertion.
     */
    public final void update(int change, Object object) {
        if (object instanceof IdSelection) {
            // Selected ids changed.
            if (change == 2 ||
                    change == 4) {
                refresh();
            }
        } else if (object instanceof AppearancePrefs) {
            // loadColors must run before loadSettings, which builds the alpha colors from the
            // scheme colors that loadColors sets.
            loadColors();
            loadSettings();
            getHost().activate();
        } else if (object instanceof MapLabelSettings) {
            loadColors();
            loadSettings();
            getHost().activate();
        } else if (object instanceof Label2) {
            if (change == 2097152) {
                refresh();
            } else {
                ((Label2) object).removeObserver(this);
                refresh();
            }
        } else if (object instanceof Visualization) {
            // View changed
            dirty = true;
        } else {
            System.out.println("Int: " + change + " source: " + object);
            Asserts.assertWithMessage(false, "LabelLayer unexpected update");
        }
    }

    @Override
    public final void setVisibleArea(Rectangle r, int coord) {
        super.setVisibleArea(r, coord);
        // A new area invalidates the fetched ids; labelCount is kept, so the next recompute
        // continues or restarts the disclosure range as traced in recompute.
        dirty = true;
    }

    /**
     * Every mouse handler returns false and does nothing with the event.
     */
    @Override
    public final boolean onMouseMoved(MouseEvent e) {
        return false;
    }


    @Override
    public final boolean onMouseEntered(MouseEvent e) {
        return false;
    }

    @Override
    public boolean onMousePressed(MouseEvent e) {
        return false;
    }

    @Override
    public boolean onMouseDragged(MouseEvent e) {
        return false;
    }

    @Override
    public boolean onMouseReleased(MouseEvent e) {
        return false;
    }

    @Override
    public boolean onMouseClicked(MouseEvent e) {
        return false;
    }

    /**
     * Both paint entry points are synchronized, so a paint never sees labelIds replaced partway
     * through.
     */
    @Override
    public final synchronized void paintForeground(Graphics g) {
        paintContent(g);
    }


    @Override
    public final synchronized void paintContent(Graphics g) {

        if (!getView().isMapOpen())
            return;

        // Turn on antialiasing if possible.
        boolean antialias = false;
        // Antialiasing is turned on for a Graphics2D, or for a ScaledGraphics whose target is one.
        if (g instanceof ScaledGraphics &&
                ((ScaledGraphics) g).getTarget() instanceof Graphics2D)
            antialias = true;
        else if (g instanceof Graphics2D)
            antialias = true;

        if (antialias) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);
        }


        // Scale from map units to pixels; for example, an 800-pixel-wide layer showing 16000 units
        // gives 0.05.
        float pixelsPerUnitX = (float) getWidth() / (float) visibleArea.width;
        float pixelsPerUnitY = (float) getHeight() / (float) visibleArea.height;

        // Set up a graphic translation
        int tx = (int) ((float) visibleArea.x * pixelsPerUnitX);
        int ty = (int) ((float) visibleArea.y * pixelsPerUnitY);
        // Labels sit at unit coordinates times the scale, so shifting by the area origin in pixels
        // (4000 units at 0.05 gives 200) brings them into component coordinates; labelAt adds the
        // same offset to mouse points.
        g.translate(-tx, -ty);

        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        // An exception ends drawing for this paint, but the font, color and translation are still
        // restored after the catch.
        try {
            // traverse labels in viewarea, scan for intersections
            placedLabels.removeAllElements();
            Visualization theView = getView();


            for (int i = 0; i < labelIds.length; i++) {

                Label2 label = theView.getLegend().getLabel(labelIds[i]);
                if (label == null)
                    continue;
                // Until the first false from observeIfMissing, each label goes through that call;
                // afterwards only hasData is checked, and a label failing either test is skipped.
                if (warned) {
                    if (!label.hasData(158))
                        continue;
                } else {
                    if (!label.observeIfMissing(158, this)) {
                        // Registration failed; from now on only check
                        // whether labels are already registered.
                        warned = true;
                        continue;
                    }
                }

                // Skip labels of type 0, and labels of type 1 while the
                // peak opacity is 0.
                if (label.getLabelType() == 0 ||
                        (label.getLabelType() == 1 &&
                                peakOpacity == 0)) {
                    continue;
                }


                Point labelPos = label.getLocation();

                // if label does not meet current disclosure, ignore
                if (label.getDisclosure() <= getHint()) {

                    // Labels whose uid is among the left list's ids take selectedColor; otherwise
                    // type 1 uses regionalColor and type 2 peakColor. When the canvas is selected,
                    // the color is made fully opaque.
                    Label2 plabel = label;
                    Graphics pg = g;
                    LabelLayer peakLabel = this;

                    // Pick the color
                    if (isCfId(plabel.getUid(), peakLabel.getView().getLayout().getLeftList().getIds())) {
                        if (MainFrame.getCanvas().isSelected())
                            pg.setColor(ColorUtil.toOpaque(peakLabel.selectedColor));
                        else
                            pg.setColor(peakLabel.selectedColor);
                    } else if (plabel.getLabelType() == 1) {
                        if (MainFrame.getCanvas().isSelected())
                            pg.setColor(ColorUtil.toOpaque(peakLabel.regionalColor));
                        else
                            pg.setColor(peakLabel.regionalColor);
                    } else if (plabel.getLabelType() == 2) {
                        if (MainFrame.getCanvas().isSelected())
                            pg.setColor(ColorUtil.toOpaque(peakLabel.peakColor));
                        else
                            pg.setColor(peakLabel.peakColor);
                    } else {
                        Asserts.assertWithMessage(false, "Unexpected Label Type " + plabel.getLabelType());
                    }


                    // Set the font
                    g.setFont(fontFor(label));
                    String tmp = label.getText();
                    Vector v = splitLines(tmp, maxLines, false);
                    // Sized from the same split that placeLabel performs, since placeLabel writes
                    // one entry per line.
                    int xoffsets[] = new int[v.size()];

                    // Set to rectangle location in pixels
                    AnnotatedBounds box = placeLabel(g, label, 0, 0,
                            pixelsPerUnitX, pixelsPerUnitY,
                            xoffsets);
                    // A null box means the label collided with an earlier one, so it is not drawn.
                    if (box != null && v.size() > 0) {
                        // Draw the label.
                        int ascent = box.height / v.size();
                        // Each baseline sits one ascent below the previous one. With two lines and
                        // a max ascent of 14, the box height is 28, so baselines fall at box.y+14
                        // and box.y+28, each line shifted by its centering offset.
                        for (int x = 0; x < v.size(); x++) {
                            String s = (String) v.elementAt(x);
                            g.drawString(s, box.x + xoffsets[x], box.y + (ascent * (x + 1)));
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.setColor(oldColor);
        g.setFont(oldFont);
        g.translate(tx, ty);

    }

    /**
     * Tells whether the id is contained in the given ids; a null array contains nothing.
     */
    private static boolean isCfId(int id, int[] ids) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (id == ids[i])
                    return true;
            }
        }
        return false;
    }


    /**
     * Return the cached font for the specified label.
     */
    protected final Font fontFor(Label2 label) {
        // Type 1 gets the hint-scaled italic regional font and type 2 the plain peak font; other
        // types fail the assertion and return null.
        Font labelFont = null;
        if (label.getLabelType() == 1) {
            labelFont = regionalFont;
        } else if (label.getLabelType() == 2) {
            labelFont = peakFont;
        } else {
            Asserts.assertWithMessage(false, "Unexpected font type");
        }
        return labelFont;
    }


    /**
     * Returns the line broken vector of strings for a given text description.
     * @param max   maximum number of segments read from the text
     */
    protected static Vector splitLines(String def, int max,
                                       boolean withEmpties) {
        // def must not be null. Trace for "A::B:C" with max 3 and withEmpties false: segments "A",
        // "" and "B" are read, the empty one is dropped, and the result is [A, B]; "C" is never
        // reached. An empty def or max 0 yields an empty vector.
        Vector v = new Vector();
        int curstart = 0;
        int curend = 0;
        int segments = 0;

        // Pry description text into list of split lines by : delimiter
        // maximum line limit
        while ((curend < def.length()) && (segments < max)) {

            curend = def.indexOf(":", curstart);
            if (curend == -1) {
                curend = def.length();
            }
            String s = def.substring(curstart, curend);
            if (withEmpties || s.length() != 0) {
                v.addElement(s);
            }
            // Steps past the delimiter; after the last segment curend equals the length, which
            // ends the loop.
            curstart = curend + 1;
            segments++;
        }
        return v;
    }


    /**
     * The place label returns an annotated bounds for a given label.
     * Returns null if the label overlaps an already placed label.
     */
    protected final AnnotatedBounds placeLabel(Graphics g, Label2 label,
                                               int vx, int vy,
                                               float pixelsWide,
                                               float pixelsHigh,
                                               int xoffsets[]) {

        // Measures with g's current font, so callers set the label's font first.
        AnnotatedBounds box = new AnnotatedBounds(this, label);
        String tmp = label.getText();

        // Pry description text into list of split lines by : delimiter
        Vector v = splitLines(tmp, maxLines, false);


        FontMetrics fm = g.getFontMetrics();
        Point labelPos = label.getLocation();

        int maxwidth = 0;
        // Every line is given the font's max ascent, so the height is that ascent times the line
        // count.
        int maxheight = (fm.getMaxAscent()) * (v.size());

        // Accumulate the string widths.  Find the maximum width.
        for (int x = 0; x < v.size(); x++) {
            int w = fm.stringWidth((String) v.elementAt(x));
            if (maxwidth < w) {
                maxwidth = w;
            }
            // xoffsets first holds each line's width and is then turned into the centering offset
            // (maxwidth - width)/2; widths 80 and 50 give offsets 0 and 15. The array needs at
            // least one slot per line.
            xoffsets[x] = w;
        }

        // Both sides are at least 10 pixels, so a label with no lines still gets a small box.
        box.width = Math.max(maxwidth, 10);
        box.height = Math.max(maxheight, 10);

        for (int x = 0; x < v.size(); x++) {
            xoffsets[x] = (maxwidth - xoffsets[x]) / 2;
        }

        // Type 0 boxes are left at the origin, but paintContent never places them.
        if (label.getLabelType() != 0) {
            // center the box on the label position
            box.x = (int) (labelPos.x * pixelsWide - box.width / 2);
            box.y = (int) (labelPos.y * pixelsHigh - box.height / 2);
        }

        // The box is converted to map units (plus vx, vy) to keep it at least 1000 units inside a
        // 65536-unit extent.
        Rectangle pointrect = new Rectangle();
        pointrect.x = (int) (box.x / pixelsWide + vx);
        pointrect.width = (int) (box.width / pixelsWide);
        pointrect.y = (int) (box.y / pixelsHigh + vy);
        pointrect.height = (int) (box.height / pixelsHigh);

        // kick in so it does not appear off-panel.
        if (pointrect.x < 1000) {
            pointrect.x = 1000;
        }
        // For example, x 64000 with width 1000 ends at 65000, past 64536, so x becomes 65536 -
        // 1000 - 1000 = 63536.
        if (pointrect.x + pointrect.width > 64536) {
            pointrect.x = 65536 - pointrect.width - 1000;
        }
        if (pointrect.y < 1000) {
            pointrect.y = 1000;
        }
        if (pointrect.y + pointrect.height > 64536) {
            pointrect.y = 65536 - pointrect.height - 1000;
        }
        // Re-rect the bounding box in to pixels
        box.x = (int) ((pointrect.x - vx) * pixelsWide);
        box.y = (int) ((pointrect.y - vy) * pixelsHigh);

        // An overlap with a box of the same label is ignored; any other overlap rejects the box,
        // and nothing is recorded.
        for (int x = 0; x < placedLabels.size(); x++) {
            AnnotatedBounds ab = (AnnotatedBounds) placedLabels.elementAt(x);
            if (ab.intersects(box) && ab.getQuery() != box.getQuery()) {
                // oops, this label butts up with another
                box = null;
                break;
            }
        }
        if (box != null) {
            // none intersect, lets go with location and post it
            placedLabels.addElement(box);
        }
        return box;
    }


    /**
     * Hit-tests against the boxes from the most recent paint, so it returns null before any paint.
     */
    protected final Label2 labelAt(int ex, int ey) {

        int xadjusted = ex;
        int yadjusted = ey;

        // Calculate the xadjusted and yadjusted - points
        float pixelsPerUnitX = (float) getWidth() / (float) visibleArea.width;
        float pixelsPerUnitY = (float) getHeight() / (float) visibleArea.height;
        int tx = (int) ((float) visibleArea.x * pixelsPerUnitX);
        int ty = (int) ((float) visibleArea.y * pixelsPerUnitY);
        // Applies the same origin shift as paintContent, so mouse points match the stored boxes.
        xadjusted += tx;
        yadjusted += ty;

        AnnotatedBounds closest = null;
        // use list of placed labels to determine which one we hit
        // if more than one, take closer
        for (Enumeration e = placedLabels.elements(); e.hasMoreElements(); ) {
            AnnotatedBounds ab = (AnnotatedBounds) e.nextElement();
            if (ab.contains(xadjusted, yadjusted)) {

                if (closest == null) {
                    closest = ab;
                } else {
                    // When several boxes contain the point, the one whose center is nearer wins;
                    // ties keep the earlier box.
                    int r1 = distance(xadjusted, yadjusted,
                            (int) ab.getCenterX(),
                            (int) ab.getCenterY());
                    int r2 = distance(xadjusted, yadjusted,
                            (int) closest.getCenterX(),
                            (int) closest.getCenterY());

                    // we hit it, select it
                    if (r1 < r2) {
                        closest = ab;
                    }
                }
            }
        }

        if (closest == null)
            return null;

        // ok, we got one
        return closest.getQuery();
    }

    /**
     * Euclidean distance, truncated to an int.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    protected final int getMaxLines() {
        return maxLines;
    }

    /**
     * Load up the label settings
     */
    private synchronized void loadSettings() {

        MapLabelSettings labels = Application.getPreferenceData().getMapLabelSettings();

        fontName = labels.getLabelFontType();
        if (fontName == null)
            fontName = "Serif";

        String size = labels.getLabelFontSize();
        if (size == null)
            size = "Medium";

        // Small subtracts 4 and Large adds 4; any other size string, including Medium, keeps 0.
        fontSizeOffset = 0;
        if (size.equals("Small"))
            fontSizeOffset = -4;
        else if (size.equals("Large"))
            fontSizeOffset = 4;
        // recompute later replaces the regional font with a hint-scaled size; the peak font keeps
        // this size.
        regionalFont = new Font(fontName, Font.ITALIC, 18 + fontSizeOffset);
        peakFont = new Font(fontName, Font.PLAIN, 14 + fontSizeOffset);

        // Brightness maps to alpha as 255*b/10, so 10 gives 255, 5 gives 127 and 0 gives 0; a
        // value outside 0..10 makes the Color constructor throw.
        regionalOpacity = labels.getRegionLabelBrightness();

        // Create the regional color with changeable opacity.
        int alpha = (255 * regionalOpacity) / 10;
        int red = regionalColor.getRed();
        int green = regionalColor.getGreen();
        int blue = regionalColor.getBlue();
        // Rebuilding from the current RGB only replaces alpha, so repeated calls do not compound;
        // new scheme colors need loadColors first.
        regionalColor = new Color(red, green, blue, alpha);

        // A peak opacity of 0 also makes paintContent skip type 1 labels.
        peakOpacity = labels.getPeakLabelBrightness();

        // Create the peak color with changeable opacity.
        alpha = (255 * peakOpacity) / 10;
        red = peakColor.getRed();
        green = peakColor.getGreen();
        blue = peakColor.getBlue();
        peakColor = new Color(red, green, blue, alpha);

        // Limits how many ':' segments splitLines reads from each label's text.
        maxLines = labels.getPeakLabelCount();
    }


}
