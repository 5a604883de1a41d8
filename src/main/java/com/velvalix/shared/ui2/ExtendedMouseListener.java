package com.velvalix.shared.ui2;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * The lower-case names match no AWT listener method, and this extends only EventListener, so AWT
 * never dispatches to it.
 */
public interface ExtendedMouseListener extends EventListener {
    public void mouseentered(MouseEvent mouseEvent);

    public void mouseexited(MouseEvent mouseEvent);

    public void mouseClicked(MouseEvent mouseEvent);

    public void mouseDragged(MouseEvent mouseEvent);

    public void mousemoved(MouseEvent mouseEvent);

    public void mousewheelmoved(MouseEvent mouseEvent);

    public void mousePressed(MouseEvent mouseEvent);

    public void mouseReleased(MouseEvent mouseEvent);
}
