package com.velvalix.shared.model;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * A circular spatial query region, defined by a center point and a radius
 * that is kept between a minimum and a maximum value.
 */
public final class QueryCircle implements SerializableDocument {
    /** Maximum allowed radius */
    private static int maxRadius = 4000;

    /** Minimum allowed radius */
    private static int minRadius = 750;

    /** Simple XY coordinate of center point of circle */
    private Point center = null;

    /** Radius of circle from center point */
    private int radius = -1;

    /**
     * Instantiates a new QueryCircle with a defined radius and center point.
     * The radius is clamped to the allowed range.
     * 
     * @param c
     *            The starting center point of this query circle.
     * @param radius
     *            The starting radius of this query circle.
     */
    public QueryCircle(Point c, int radius) {
        // The Point is stored, not copied, so later changes to the caller's Point move this
        // circle.
        center = c;
        setRadius(radius);
    }

    /**
     * Make a copy of the QueryCircle that is passed in. The new copy does not
     * share the center point of the first QueryCircle.
     * 
     * @param old
     *            The original QueryCircle object to be copied.
     */
    public QueryCircle(QueryCircle old) {
        center = new Point(old.center.x, old.center.y);
        setRadius(old.radius);
    }

    /**
     * Instantiates a new QueryCircle from a stream of data. The stream holds
     * three unsigned shorts: x, y, radius. The radius is clamped to the
     * allowed range.
     * 
     * @param d
     *            The stream containing the values for the QueryCircle
     *            description.
     * @throws ParseException
     *             If an error occurs while reading from the stream.
     */
    public QueryCircle(DataReader d) throws ParseException {
        try {
            int cx = d.readUnsignedShort();
            int cy = d.readUnsignedShort();
            // Each value is in 0..65535. The radius is then clamped, so 10 becomes 750 and 5000
            // becomes 4000.
            int r = d.readUnsignedShort();
            center = new Point(cx, cy);
            setRadius(r);
        } catch (IOException i) {
            throw new ParseException(i.toString());
        }
    }

    /**
     * Compare this QueryCircle and the one passed in to see if each of the
     * defining properties are the same.
     * 
     * @param qc
     *            QueryCircle to be compared with for similiarity.
     * @return true if both QueryCircles have the same radius, and coordinate
     *         values.
     */
    public final boolean isSameAs(QueryCircle qc) {
        // qc must not be null. Point.equals compares x and y.
        return center.equals(qc.center) && radius == qc.radius;
    }

    // ------------------ Object methods
    // -------------------------------------------------------------------------------------

    @Override
    public final String toString() {
        return "QueryCircle: ( " + center.x + " , " + center.y + " ) r = " + radius;
    }

    /** Writes x, y and radius to the stream. */
    public final void writeTo(ByteWriter bw) {
        // The order x, y, radius must match the DataReader constructor. That constructor reads
        // unsigned shorts, so only coordinates in 0..65535 read back unchanged.
        bw.writeUnsignedShort(center.x);
        bw.writeUnsignedShort(center.y);
        bw.writeUnsignedShort(radius);
    }

    // ------------------- Public
    // Methods -------------------------------------------------------------------------------------

    /**
     * Gets the current center coordinate for the QueryCircle.
     * 
     * @return The center point.
     */
    public final Point getCenter() {
        // This returns the internal Point, so changing it moves the circle.
        return center;
    }

    /**
     * Gets the current radius for the QueryCircle object. The radius never
     * exceeds the maximum and never falls below the minimum value.
     * 
     * @return Integer representation of the circle's radius.
     */
    public final int getRadius() {
        return radius;
    }

    /**
     * Gets the current bounds of rectangle which encompasses this boundary.
     * 
     * @return Bounding java.awt.Rectangle which this circle touches.
     */
    public final Rectangle getBounds() {
        // For center (1000, 2000) and radius 750 this gives x 250, y 1250, width and height 1500.
        // Near the origin x and y can be negative.
        return new Rectangle(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
    }

    /**
     * Sets the radius for the QueryCircle. A value outside the allowed range is
     * set to the nearest bound instead of issuing an Exception.
     * 
     * @param r
     *            Defined size of the circle's radius.
     */
    public final void setRadius(int r) {
        // The upper and lower bounds cannot both apply because min is below max. For example, 100
        // becomes 750 and 9000 becomes 4000.
        if (r > maxRadius) {
            r = maxRadius;
        }
        if (r < minRadius) {
            r = minRadius;
        }
        radius = r;
    }

}
