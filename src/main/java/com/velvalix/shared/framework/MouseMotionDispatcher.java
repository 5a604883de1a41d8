package com.velvalix.shared.framework;

import java.awt.event.MouseEvent;
import java.util.Date;

final class MouseMotionDispatcher implements Runnable
{
   private TooltipOverlay target;

   MouseMotionDispatcher( TooltipOverlay view )
   {
      target = view;
   }

   public final void run()
   {
      final Date eventTime = new Date();
      // Replays a move with no modifiers at target.mouseX, target.mouseY; skipped while
      // target.label is null.
      if ( target.label != null )
         target.processMouseMotionEvent( new MouseEvent( target, MouseEvent.MOUSE_MOVED, eventTime.getTime(), 0, target.mouseX, target.mouseY, 0, false ) );
   }
}
