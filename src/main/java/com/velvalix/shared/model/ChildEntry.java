package com.velvalix.shared.model;

public final class ChildEntry extends DocumentRef {
    /**
     * Child entry positioned by frame and column through DocumentRef.
     */
    public ChildEntry(int sFrame, byte sCol, int eFrame) {
        super(sFrame, sCol);
    }
}
