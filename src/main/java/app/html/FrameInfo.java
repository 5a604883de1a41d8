/*
 * Records the name and source URL of a frame or frameset, kept only for the text that toString
 * produces. The frameset constructor stores framesetId in size and nothing from its column, row or
 * unit arrays, and the frame constructor keeps no margins.
 */
package app.html;

import java.awt.Point;

final class FrameInfo {
    private boolean frameset;
    private String name;
    private String source;
    private int size;

    FrameInfo(String frameUrl, String name, int[] cols, int[] colUnits, int[]
            rows, int[] rowUnits, int framesetId) {
        source = frameUrl;
        this.name = name;
        size = framesetId;
        frameset = true;
    }

    FrameInfo(String frameUrl, String name, Point margins) {
        source = frameUrl;
        this.name = name;
        size = 0;
        frameset = false;
    }

    @Override
    public final String toString() {
        String s;
        if (frameset) {
            // Example: frameset "main", id 3 and source "a.html" print as "frameset main 3
            // a.html".
            s = "frameset " + name + " " + size + " " + source;
        } else {
            s = "frame " + name + " " + source;
        }
        return s;
    }
}
