/*
 * Observer that calls refreshSlices on its TimeSlicesDataItem whenever notified, whatever the
 * flags or item.
 */
package com.velvalix.publisher.command;

import com.velvalix.shared.ui2.RowUpdateListener;

final class TimeSliceRefreshListener implements RowUpdateListener
{
    private TimeSlicesDataItem owner;
    
    TimeSliceRefreshListener(TimeSlicesDataItem owner)
    {
        this.owner = owner;
    }
    
    public final void update(int flags, Object item)
    {
        owner.refreshSlices();
    }
}
