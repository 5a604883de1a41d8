/*
 * Tests whether a point falls inside a circle, reading a negative centre coordinate or radius as a
 * percentage of the area size so that the shape scales with the area.
 */
package app.html;

final class CircleHotspot extends Region {

    private int centerX;
    private int centerY;
    private int radius;

    CircleHotspot(int centerX, int centerY, int radius, String first, String second) {
        super(first, second);
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public final boolean isHit(int x, int y, int width, int height) {
        int cx = this.centerX;
        int cy = this.centerY;
        int r = this.radius;
        // negative values are percentages of the area size
        if (this.centerX < 0) {
            cx = -width * this.centerX / 100;
        }

        if (this.centerY < 0) {
            cy = -height * this.centerY / 100;
        }

        if (this.radius < 0) {
            // A percentage radius is taken of the width only, e.g. -10 in a 300-wide area gives
            // 30. The test compares squared distances, so points on the rim count as hits.
            r = -width * this.radius / 100;
        }

        x = cx - x;
        y = cy - y;
        return x * x + y * y <= r * r;
    }
}
