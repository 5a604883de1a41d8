package com.velvalix.shared.model;

public final class ChildEntry extends AxisModel {
    /**
     * Child entry positioned by frame and column through AxisModel.
     */
    public ChildEntry(int sFrame, byte sCol, int eFrame) {
        super(sFrame, sCol);
    }
}
