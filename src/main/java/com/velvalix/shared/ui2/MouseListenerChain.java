/*
 * Combines any number of ExtendedMouseListener or ItemListener2 instances into one listener
 * object, as AWTEventMulticaster does for AWT listeners. Callers keep one field, replace it with
 * the result of addMouseListener or addActionHandler when adding, and rebuild it through
 * removeInternal when removing. Each event then fans out through the tree. A null field stands for
 * no listeners, and a single listener is kept without wrapping.
 */
package com.velvalix.shared.ui2;

import java.awt.AWTEventMulticaster;
import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Binary tree of listeners built like AWTEventMulticaster. Each callback goes to a, then b, so
 * listeners run in the order they were added. Both children are cast to ExtendedMouseListener, or
 * to ItemListener2 for the item callbacks.
 */
public final class MouseListenerChain extends AWTEventMulticaster implements ExtendedMouseListener, ItemListener2 {

    private MouseListenerChain(EventListener a, EventListener b) {
        super(a, b);
    }

    final public void mouseEntered(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseEntered(mouseevent);
        ((ExtendedMouseListener)b).mouseEntered(mouseevent);
    }

    final public void mouseExited(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseExited(mouseevent);
        ((ExtendedMouseListener)b).mouseExited(mouseevent);
    }

    final public void mouseClicked(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseClicked(mouseevent);
        ((ExtendedMouseListener)b).mouseClicked(mouseevent);
    }

    final public void mouseDragged(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseDragged(mouseevent);
        ((ExtendedMouseListener)b).mouseDragged(mouseevent);
    }

    final public void mouseMoved(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseMoved(mouseevent);
        ((ExtendedMouseListener)b).mouseMoved(mouseevent);
    }

    final public void mouseWheelMoved(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseWheelMoved(mouseevent);
        ((ExtendedMouseListener)b).mouseWheelMoved(mouseevent);
    }

    final public void mouseReleased(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mouseReleased(mouseevent);
        ((ExtendedMouseListener)b).mouseReleased(mouseevent);
    }

    final public void mousePressed(MouseEvent mouseevent) {
        ((ExtendedMouseListener)a).mousePressed(mouseevent);
        ((ExtendedMouseListener)b).mousePressed(mouseevent);
    }

    /**
     * A chain built through addMouseListener reaches these item callbacks only if its leaves also
     * implement ItemListener2; otherwise the cast throws ClassCastException.
     */
    final public void itemAdded(TextEvent event) {
        ((ItemListener2)a).itemAdded(event);
        ((ItemListener2)b).itemAdded(event);
    }

    final public void itemRemoved(TextEvent event) {
        ((ItemListener2)a).itemRemoved(event);
        ((ItemListener2)b).itemRemoved(event);
    }

    final public void itemsCleared() {
        ((ItemListener2)a).itemsCleared();
        ((ItemListener2)b).itemsCleared();
    }

    /**
     * Returns b when a is null and a when b is null, so adding to an empty field yields the
     * listener itself rather than a chain.
     */
    public static ExtendedMouseListener addMouseListener(ExtendedMouseListener a, ExtendedMouseListener b) {
        return (ExtendedMouseListener) addInternal(a, b);
    }

    public static ItemListener2 addActionHandler(ItemListener2 a, ItemListener2 b) {
        return (ItemListener2)addInternal(a, b);
    }

    /**
     * Removes one listener from this node's subtree. A direct child match returns the other child,
     * dropping this node; otherwise both subtrees are searched, and a new node is built only if
     * one changed. Example: removing L2 from ((L1, L2), L3) turns the left subtree into L1 and
     * returns a new chain (L1, L3). Removing a listener that is not present returns this.
     */
    final protected EventListener remove(EventListener eventlistener) {
        if(eventlistener == a)
            return b;
        if(eventlistener == b)
            return a;
        EventListener eventlistener1 = removeInternal(a, eventlistener);
        EventListener eventlistener2 = removeInternal(b, eventlistener);
        if(eventlistener1 == a && eventlistener2 == b)
            return this;
        else
            return addInternal(eventlistener1, eventlistener2);
    }

    /**
     * Hides the inherited static method so that new nodes are MouseListenerChain. A plain
     * AWTEventMulticaster node implements neither listener interface, and the casts in the add
     * methods and callbacks would fail.
     */
    protected static EventListener addInternal(EventListener eventlistener, EventListener eventlistener1) {
        if(eventlistener == null)
            return eventlistener1;
        if(eventlistener1 == null)
            return eventlistener;
        else
            return new MouseListenerChain(eventlistener, eventlistener1);
    }

    /**
     * Removing the listener itself, or removing from null, gives null; a chain recurses through
     * remove, and any other single listener is left as is.
     */
    protected static EventListener removeInternal(EventListener eventlistener, EventListener eventlistener1) {
        if(eventlistener == eventlistener1 || eventlistener == null)
            return null;
        if(eventlistener instanceof MouseListenerChain) {
            MouseListenerChain mouselistenerchain = (MouseListenerChain)eventlistener;
            return mouselistenerchain.remove(eventlistener1);
        } else {
            return eventlistener;
        }
    }
}
