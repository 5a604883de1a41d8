/*
 * Pairs a Box2 owner with an index, both fixed at construction.
 */
package app.html;

final class ElementHolder {
    private Box2 owner;
    private int index;

    ElementHolder(Box2 os, int index) {
        owner = os;
        this.index = index;
    }

    final Box2 getOwner() {
        return owner;
    }

    final int getIndex() {
        return index;
    }
}
