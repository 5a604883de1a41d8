/*
 * Runnable that asks TimeSliceTool.removeMatching for an entry matching the given time slice
 * within the row list. When that call returns one, the entry is appended to the end of the same
 * list.
 */
package com.velvalix.shared.ui;

import java.util.List;

import com.velvalix.shared.model.TimeSlice;

public final class ItemAddTask implements Runnable {
    private TimeSlice column;
    private List rows;
    private TimeSliceTool owner;

    public ItemAddTask(TimeSliceTool owner, TimeSlice column, List rows) {
        this.owner = owner;
        this.column = column;
        this.rows = rows;
    }

    @Override
    public final void run() {
        IconLabel toRemove;
        if((toRemove = TimeSliceTool.removeMatching(rows, column)) != null) {
            rows.add(toRemove);
        }
    }
}
