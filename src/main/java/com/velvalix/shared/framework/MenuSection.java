/*
 * Manages one section of items inside a JMenu that other sections may share. A nested section
 * places its items right after everything its parent chain counts. The separator in front of a
 * nested section counts toward that section's itemCount.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.ui2.Asserts;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class MenuSection
{
   private String name;
   private JMenu menu;

   private short itemCount;
   private MenuSection parent;

   public MenuSection( String name, JMenu menu, MenuSection parent )
   {
      Asserts.assertWithMessage( ( name != null ) && ( menu != null ), null );
      this.name = name;
      this.menu = menu;
      itemCount = 0;
      this.parent = parent;
   }

   public final int getItemCount()
   {
      // For example, a parent holding 3 items plus a nested section holding a separator and one
      // item gives 5, which is the index where the next item goes.
      return ( parent == null ) ? itemCount : ( parent.getItemCount() + itemCount );
   }

   public final void addItem( JMenuItem item )
   {
      Asserts.assertWithMessage( item != null, null );

      final int index = getItemCount();

      // The first item of a nested section is preceded by a separator
      if ( ( itemCount == 0 ) && ( parent != null ) )
      {
         menu.insertSeparator( index );
         itemCount++;
         menu.insert( item, index + 1 );
      }
      else
         menu.insert( item, index );

      itemCount++;
   }

   public final void removeItem( JMenuItem item )
   {
      Asserts.assertWithMessage( item != null, null );

      menu.remove( item );
      itemCount--;

      // Only the separator is left, at index parent.getItemCount(), so it is removed as well.
      if ( ( parent != null ) && ( itemCount == 1 ) )
      {
         menu.remove( parent.getItemCount() );
         itemCount--;
      }
   }

   public final String getName()
   {
      return name;
   }
}
