/*
 * Holds one frame's pixel bounds and margins, its NodeList, and its border (default 2), resizable
 * setting (default 0) and color; all fields are set directly within the package.
 */
package app.html;

import java.awt.Color;

final class FrameLayout {
    int left;
    int top;
    int right;
    int bottom;
    int marginWidth;
    int marginHeight;
    Color color = null;
    NodeList frame;
    int border = 2;
    int resizable = 0;

    FrameLayout(NodeList frame, int left, int top, int right, int bottom,
                    int marginWidth, int marginHeight) {
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        this.right = right;
        this.frame = frame;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
    }
}
