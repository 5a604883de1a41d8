/*
 * Action listener that calls close on the page it was built for; it does not keep the bar
 * argument.
 */
package com.velvalix.shared.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TabSelectionListener implements ActionListener
{
   private ViewerHost page;

   public TabSelectionListener( NavigationBar bar, ViewerHost page )
   {
      this.page = page;
   }

   public final void actionPerformed( ActionEvent e )
   {
      page.close();
   }
}
