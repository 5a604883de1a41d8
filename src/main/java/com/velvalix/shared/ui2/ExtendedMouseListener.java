package com.velvalix.shared.ui2;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Extends only EventListener, so AWT never dispatches to it directly; ClickDetector forwards a
 * component's mouse events to it.
 */
public interface ExtendedMouseListener extends EventListener {
    public void mouseEntered(MouseEvent mouseEvent);

    public void mouseExited(MouseEvent mouseEvent);

    public void mouseClicked(MouseEvent mouseEvent);

    public void mouseDragged(MouseEvent mouseEvent);

    public void mouseMoved(MouseEvent mouseEvent);

    public void mouseWheelMoved(MouseEvent mouseEvent);

    public void mousePressed(MouseEvent mouseEvent);

    public void mouseReleased(MouseEvent mouseEvent);
}
