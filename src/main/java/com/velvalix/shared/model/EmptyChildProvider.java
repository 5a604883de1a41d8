/*
 * Child provider that is ready from construction and always has no children.
 */
package com.velvalix.shared.model;

public final class EmptyChildProvider extends ChildProvider {
    public EmptyChildProvider(int parentId) {
        super(parentId, true);
    }

    @Override
    public final ChildEntry[] getChildren() {
        return new ChildEntry[0];
    }
}
