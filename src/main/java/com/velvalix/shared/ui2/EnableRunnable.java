/*
 * Carries a component and an enabled flag captured at construction and applies the flag with
 * setEnabled when run, so the change can be handed to another thread, such as the AWT event
 * thread, as a Runnable.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;

/**
Runnable object class used for enabling or disabling a GUI component in AWT thread.
*/
final class EnableRunnable implements Runnable 
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      private Component component = null;
      private boolean enabled = false;


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    EnableRunnable(Component component, boolean enabled) 
    {
      this.component = component;
      this.enabled = enabled;
    }


  //----------------------------------------------------------------------------
  // Runnable interface implementation.
  //----------------------------------------------------------------------------

    public final void run()
    {
      // A null component passed to the constructor only surfaces here, as a NullPointerException
      // at run time; each run applies the same stored flag.
      this.component.setEnabled(this.enabled);
    }

}
