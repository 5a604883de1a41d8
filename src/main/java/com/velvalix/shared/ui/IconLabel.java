/*
 * Check-box menu item for a TimeSlice. It shows the item's label cut to 40 characters, an icon for
 * its published state, and its flagged state as the check mark. Fields that are not yet loaded are
 * requested. update later stores the new label or published state and queues tasks that apply them
 * on the event thread. Checking or unchecking the item runs a TimeSliceTask through MainFrame.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.command.TimeSliceTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class IconLabel extends JCheckBoxMenuItem implements RowUpdateListener,
                                                          ItemListener {
   ImageIcon publishedIcon, unpublishedIcon;
   boolean published    = false;
   String label;
   TimeSlice item;
   
   public IconLabel(TimeSlice item) {
           this.item = item;

         if (publishedIcon == null)
         {
           publishedIcon   =
              new ImageIcon(getClass().getResource(
                                "/com/velvalix/shared/resources/published_small.gif"));
           unpublishedIcon =
              new ImageIcon(getClass().getResource(
                                "/com/velvalix/shared/resources/unpublished_small.gif"));
         }
               
         // If the label is not loaded, a load is requested; update's 16 branch stores the label
         // later.
         if (item.observeIfMissing(16, this))
         {
            // Only labels longer than 40 characters are cut. A 50-character label shows its first
            // 40 plus "...", 43 characters in all, while a 40-character label is shown whole.
            setText(item.getLabel().length() > 40 ?
            	    item.getLabel().substring(0, 40) + "..." :
	                item.getLabel());
         }
         else
            item.requestFields(16);

         // If the published state is not loaded, a load is requested; update's 32 branch applies
         // it later.
         if (item.observeIfMissing(32, this))
         {
           published = item.isPublished();
           if (published)
             setIcon(publishedIcon);
           else
             setIcon(unpublishedIcon);
         }
         else
           item.requestFields(32);

         this.setHorizontalTextPosition(SwingConstants.RIGHT);

         //  Register for selection, label and published state updates.
         item.addObserver(this, 1072);
         // The check state is copied from the item before the item listener is attached, so this
         // initial state runs no command.
         this.setState(item.isFlagged());
         this.addItemListener(this);
   }


   public final TimeSlice getItem() {
      return item;
   }


   public final String toString() {
      return item.toString();
   }


   public final void itemStateChanged(ItemEvent e) {
      // A command runs only when the new check state disagrees with the item's flag. Checking an
      // unflagged item sends the item, unchecking a flagged one sends null, and a state that
      // already matches the flag is ignored.
      if( e.getStateChange() == ItemEvent.SELECTED && !item.isFlagged() ) {
          MainFrame.runCommand ( new TimeSliceTask(item) );
      } else if( e.getStateChange() == ItemEvent.DESELECTED && item.isFlagged() ) {
          MainFrame.runCommand ( new TimeSliceTask(null) );
      }
   }


   /* --------------------------------------------------------------
    * RowUpdateListener API
    * ------------------------------------------------------------*/
   public final void update(int interest, Object source) {
      // The label text and the published state are stored in fields on the calling thread; the
      // queued tasks then apply them on the event thread. Other interest values are ignored.
      if( interest == 1024 ) {
          SelectedStateUpdater2 updater;
          SwingUtilities.invokeLater( updater = new SelectedStateUpdater2(this) );
      } else if( interest == 16 ) {
          label = item.getLabel().length() > 40 ?
        		   item.getLabel().substring(0, 40) + "..." :
        		   item.getLabel();
	      TextUpdater2 updater;
          SwingUtilities.invokeLater( updater = new TextUpdater2(this) );
      } else if( interest == 32 ) {
          published = item.isPublished();
          IconToggleTask task;
          SwingUtilities.invokeLater( task = new IconToggleTask(this) );
      }
   }
}
