package com.velvalix.shared.framework;

import java.awt.event.MouseEvent;
import java.util.Date;

final class MouseMotionDispatcher implements Runnable
{
   private MouseTrackingView target;

   MouseMotionDispatcher( MouseTrackingView view )
   {
      target = view;
   }

   public final void run()
   {
      final Date eventTime = new Date();
      // Replays a move with no modifiers at target.cache, target.legend; skipped while
      // target.renderer is null.
      if ( target.renderer != null )
         target.processMouseMotionEvent( new MouseEvent( target, MouseEvent.MOUSE_MOVED, eventTime.getTime(), 0, target.cache, target.legend, 0, false ) );
   }
}
