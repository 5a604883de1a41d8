package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Listens to a component's mouse, motion and wheel events and hands each one on to an
 * ExtendedMouseListener, which AWT never calls itself. Events arriving while no listener is set are
 * dropped.
 */
public final class ClickDetector implements MouseListener, MouseMotionListener, MouseWheelListener {
    private ExtendedMouseListener listener = null;

    public ClickDetector(Component component) {
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        component.addMouseWheelListener(this);
    }

    public final void setListener(ExtendedMouseListener listener) {
        this.listener = listener;
    }

    public final void mouseEntered(MouseEvent e) {
        if (listener != null)
            listener.mouseEntered(e);
    }

    public final void mouseExited(MouseEvent e) {
        if (listener != null)
            listener.mouseExited(e);
    }

    public final void mouseClicked(MouseEvent e) {
        if (listener != null)
            listener.mouseClicked(e);
    }

    public final void mousePressed(MouseEvent e) {
        if (listener != null)
            listener.mousePressed(e);
    }

    public final void mouseReleased(MouseEvent e) {
        if (listener != null)
            listener.mouseReleased(e);
    }

    public final void mouseDragged(MouseEvent e) {
        if (listener != null)
            listener.mouseDragged(e);
    }

    public final void mouseMoved(MouseEvent e) {
        if (listener != null)
            listener.mouseMoved(e);
    }

    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (listener != null)
            listener.mouseWheelMoved(e);
    }
}
