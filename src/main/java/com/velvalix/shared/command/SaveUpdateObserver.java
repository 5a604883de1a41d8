/*
 * Forwards progress to a SnapshotCommand2's session: each update casts its object to FloatProperty
 * and advances the session by half its getValue2, so 0.4 advances 0.2.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.model.FloatProperty;
import com.velvalix.shared.ui2.RowUpdateListener;

final class SaveUpdateObserver implements RowUpdateListener {
   private SnapshotCommand2 command;
   SaveUpdateObserver(SnapshotCommand2 command) {
      this.command = command;
   }
   public final void update(int source, Object object) {
      FloatProperty progress = (FloatProperty)object;
      this.command.getSession().advance(0.5*progress.getValue2());
   }
}
