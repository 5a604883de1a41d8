package com.velvalix.shared.ui2;

import javax.swing.JLabel;

/**
Runnable object class used for setting text of JLabel objects in event handler thread.
*/
final class SetTextRunnable implements Runnable 
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      private JLabel label = null;
      private String text = null;


  //----------------------------------------------------------------------------
  // Initialization.
  //----------------------------------------------------------------------------

    SetTextRunnable(JLabel label, String text) 
    {
      this.label = label;
      this.text = text;
    }


  //----------------------------------------------------------------------------
  // Runnable interface implementation.
  //----------------------------------------------------------------------------

    public final void run()
    {
      // Meant to be queued on the Swing event thread. The label and text are fixed at
      // construction, so each later change needs a new instance.
      this.label.setText(this.text);
    }

}
