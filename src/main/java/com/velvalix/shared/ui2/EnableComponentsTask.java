package com.velvalix.shared.ui2;

import java.awt.Component;

/**
 * Runnable that enables or disables several GUI components together in the AWT thread; the
 * many-component form of EnableRunnable. Absent (null) components are skipped.
 */
final class EnableComponentsTask implements Runnable
{
    private Component[] components = null;
    private boolean enabled = false;

    EnableComponentsTask(Component[] components, boolean enabled)
    {
      this.components = components;
      this.enabled = enabled;
    }

    public final void run()
    {
      for (int i = 0; i < this.components.length; i++)
        if (this.components[i] != null)
          this.components[i].setEnabled(this.enabled);
    }
}
