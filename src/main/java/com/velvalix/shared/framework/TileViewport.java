/*
 * Composites a stack of BaseLayer tiles bound to one Visualization, inset by a fixed margin. Tiles
 * live in two arrays that share tileCount: tiles holds paint order by z-order, and tilesByDepth
 * holds mouse dispatch order by priority. Painting and mouse handling stay off until the
 * visualization sends update the Integer.MIN_VALUE code, and the 1073741824 code turns them off
 * again. setViewArea fits a requested rectangle into a square within the 0 to 65536 space, derives
 * a zoom level from it, passes both to every tile and notifies observers. renderImage draws the
 * tiles into an off-screen image.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.contour.BaseLayer;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.ClickDetector;
import com.velvalix.shared.ui2.ExtendedMouseListener;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ObjectSorter;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ScaledGraphics;
import com.velvalix.shared.ui2.TimeSliceTable;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class TileViewport extends JComponent implements ItemObservable, ExtendedMouseListener, RowUpdateListener, TimeSliceTable
{
   /**
    * Number of live entries in both tiles and tilesByDepth; slots from tileCount onward are
    * unused.
    */
   protected int tileCount = 0;

   private Rectangle viewArea = new Rectangle();
   private int zoomLevel;

   private Visualization visualization;

   private ClickDetector eventHandler;
   /**
    * Holds the same tiles as tiles, ordered by ascending priority. The mouse handlers walk it from
    * the end, so the tile with the highest priority is offered events first.
    */
   private BaseLayer[] tilesByDepth = new BaseLayer[ 4 ];
   /**
    * Sorted by descending z-order. Paint walks it from the end, so the tile with the highest
    * z-order is drawn last, on top.
    */
   protected BaseLayer[] tiles = new BaseLayer[ 4 ];

   private Image buffer;
   /**
    * Set by setBounds so that getBuffer recreates the image at the new size.
    */
   private boolean bufferStale = true;
   private boolean sorting = false;

   private int margin;
   /**
    * False until the visualization sends Integer.MIN_VALUE to update; while false, paint skips
    * the tiles and mouse events are ignored.
    */
   private boolean enabled = false;
   private boolean active = false;
   private boolean selected = false;
   private ObservableHandler listeners;

   public TileViewport( Visualization association, int margin )
   {
      super();

      eventHandler = new ClickDetector( this );
      eventHandler.setListener( this );

      visualization = association;
      this.margin = margin;

      // Subscribes to the two codes update acts on: Integer.MIN_VALUE (bit 31) and 1073741824
      // (bit 30).
      association.addObserver( this, Integer.MIN_VALUE );
      association.addObserver( this, 1073741824 );

      listeners = new ObservableHandler();
   }

   public void repaint()
   {
      // Repainting is queued as an OwnerRefreshTask instead of calling JComponent.repaint
      // directly.
      SwingUtilities.invokeLater( new OwnerRefreshTask( this ) );
   }

   public final void addTile( BaseLayer tile, int priority, int depthIndex )
   {
      // The priority argument becomes the tile's z-order and depthIndex becomes its priority; the
      // two insertions below sort on these values.
      tile.setZOrder( priority );
      tile.setPriority( depthIndex );

      // Insertion into the paint order, sorted by z-order
      BaseLayer[] oldTiles = tiles;
      // The array doubles tileCount once it would have no spare slot after this insert, so
      // tileCount 3 in a 4-slot array gives 6 slots. oldTiles keeps the source array for the
      // copies below.
      if ( tileCount + 1 >= tiles.length )
      {
         BaseLayer[] newTiles = new BaseLayer[ tileCount << 1 ];
         System.arraycopy( tiles, 0, newTiles, 0, tileCount );
         tiles = newTiles;
      }

      int i;
      // Scanning from the end, the tile goes right after the last entry with a strictly greater
      // z-order, which puts it ahead of existing equal ones. With z-orders 5, 3, 1, adding 3 stops
      // at index 0 and gives 5, new 3, 3, 1.
      for ( i = tileCount - 1; i >= 0; i-- )
         if ( tiles[ i ].getZOrder() > tile.getZOrder() )
         {
            System.arraycopy( oldTiles, i + 1, tiles, i + 2, tileCount - i - 1 );
            tiles[ i + 1 ] = tile;
            break;
         }

      // No entry has a greater z-order, so every entry shifts right by one and the tile goes
      // first.
      if ( i == -1 )
      {
         System.arraycopy( oldTiles, 0, tiles, 1, tileCount );
         tiles[ 0 ] = tile;
      }

      // Insertion into the mouse dispatch order, sorted by priority
      oldTiles = tilesByDepth;
      if ( tileCount + 1 >= tilesByDepth.length )
      {
         BaseLayer[] newTiles = new BaseLayer[ tileCount << 1 ];
         System.arraycopy( tilesByDepth, 0, newTiles, 0, tileCount );
         tilesByDepth = newTiles;
      }

      // The same insertion by priority, placing the tile after the last entry with a smaller
      // priority, which keeps this array ascending.
      for ( i = tileCount - 1; i >= 0; i-- )
         if ( tilesByDepth[ i ].getPriority() < tile.getPriority() )
         {
            System.arraycopy( oldTiles, i + 1, tilesByDepth, i + 2, tileCount - i - 1 );
            tilesByDepth[ i + 1 ] = tile;
            break;
         }

      if ( i == -1 )
      {
         System.arraycopy( oldTiles, 0, tilesByDepth, 1, tileCount );
         tilesByDepth[ 0 ] = tile;
      }

      // The count rises only after both arrays are filled, because both loops use the old count.
      // The new tile then receives the current view area, the zoom level and the inner size, which
      // is width and height less the margin on each side.
      tileCount++;
      tile.setView( visualization );
      tile.setVisibleArea( viewArea, zoomLevel );
      tile.setHost( this );
      tile.setSize( getWidth() - ( margin << 1 ), getHeight() - ( margin << 1 ) );
   }

   public final void removeTile( BaseLayer tile )
   {
      // Both removals run before the decrement because removeFromArray limits its scan and shift
      // by the current tileCount.
      removeFromArray( tile, tilesByDepth );
      removeFromArray( tile, tiles );
      tileCount--;
   }

   public void update( Graphics g )
   {
      paint( g );
   }

   public void print( Graphics g )
   {
      // Unlike paint, print ignores the visible and enabled flags, and it calls each active tile's
      // paint rather than paintContent.
      g.translate( margin, margin );
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tiles[ i ].isActive() )
            tiles[ i ].paint( g );
      g.translate( -margin, -margin );

      super.paint( g );
   }

   private boolean visible = true;
   public final boolean isContentVisible()
   {
      return visible;
   }

   public void paint( Graphics g )
   {
      if ( visible == false )
         return;

      g.setClip( 0, 0, getWidth(), getHeight() );

      // enabled is set by the synchronized update, possibly from another thread.
      synchronized ( this )
      {
         if ( enabled == false )
         {
            super.paint( g );
            return;
         }
      }

      // Tiles draw in coordinates inset by the margin; the shift is undone before super.paint
      // draws the children in component coordinates.
      g.translate( margin, margin );
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tiles[ i ].isActive() )
            tiles[ i ].paintContent( g );
      g.translate( -margin, -margin );

      super.paint( g );
   }

   public void disposeTiles()
   {
       for (int i = tileCount-1; i >= 0; i--)
           tiles[i].release();
   }

   public final boolean isActive()
   {
      return active;
   }

   public final void activate()
   {
      active = true;
   }

   public final void deactivate()
   {
      active = false;
   }

   public final boolean isSelected()
   {
      return selected;
   }

   public final void setSelected( boolean value )
   {
      selected = value;
   }

   public void refresh()
   {
      for ( int i = tileCount - 1; i >= 0; i-- )
         tiles[ i ].recompute();

      repaint();
   }

   /**
    * Index into tilesByDepth of the tile that accepted the last press, or -1 if none did; drag and
    * release events go only to that tile.
    */
   private int pressedIndex = -1;

   public void mouseDragged( MouseEvent e )
   {
      if ( enabled == false )
         return;

      // Tiles receive coordinates relative to the inset area, and the point is shifted back
      // afterwards so other listeners of the same event see the original position.
      e.translatePoint( -margin, -margin );

      if ( pressedIndex != -1 )
         tilesByDepth[ pressedIndex ].onMouseDragged( e );

      e.translatePoint( margin, margin );
   }

   public void mouseClicked( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      // Clicks are offered through onMousePressed, and the loop stops at the first active tile
      // that returns true.
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tilesByDepth[ i ].isActive() )
            if ( tilesByDepth[ i ].onMousePressed( e ) )
               break;

      e.translatePoint( margin, margin );
   }

   public void mousePressed( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      // Each active tile, highest priority first, is offered the press through onMouseMoved until
      // one returns true, and that tile's index is kept for drag and release.
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tilesByDepth[ i ].isActive() )
            if ( tilesByDepth[ i ].onMouseMoved( e ) )
            {
               pressedIndex = i;
               break;
            }

      e.translatePoint( margin, margin );
   }

   public void mouseReleased( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      // The pressed tile is forgotten only when its onMouseEntered returns true.
      if ( pressedIndex != -1 )
         if ( tilesByDepth[ pressedIndex ].onMouseEntered( e ) )
            pressedIndex = -1;

      e.translatePoint( margin, margin );
   }

   public void mouseMoved( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      // Moves are offered through onMouseReleased, and the first tile that accepts one ends the
      // loop.
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tilesByDepth[ i ].isActive() )
            if ( tilesByDepth[ i ].onMouseReleased( e ) )
               break;

      e.translatePoint( margin, margin );
   }

   public void mouseExited( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      // Exits are offered through onMouseClicked with the same stop rule.
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tilesByDepth[ i ].isActive() )
            if ( tilesByDepth[ i ].onMouseClicked( e ) )
               break;

      e.translatePoint( margin, margin );
   }

   public void mouseEntered( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      if ( pressedIndex == -1 )
         if ( e.getModifiers() != 0 )
            e.getModifiers();

      e.translatePoint( margin, margin );
   }

   public void mouseWheelMoved( MouseEvent e )
   {
      if ( enabled == false )
         return;

      e.translatePoint( -margin, -margin );

      e.translatePoint( margin, margin );
   }

   public final void addObserver( RowUpdateListener listener, int range )
   {
      listeners.addObserver( listener, range );
   }

   public final void removeObserver( RowUpdateListener listener )
   {
      listeners.removeObserver( listener );
   }

   public final void removeObserver( RowUpdateListener listener, int newRange )
   {
      listeners.removeObserver( listener, newRange );
   }

   public final void notifyListeners( int event, Object param )
   {
      listeners.dispatch( event, param );
   }

   public final synchronized void update( int event, Object p )
   {
      // Only events whose parameter is this viewport's own visualization count. On the 1073741824
      // code, onBufferReset runs before painting and mouse handling are switched off.
      if ( ( p == visualization ) && ( event == Integer.MIN_VALUE ) )
         enabled = true;
      else if ( ( event == 1073741824 ) && ( p == visualization ) )
      {
         onBufferReset();
         enabled = false;
      }
   }

   public void setBounds( int x, int y, int width, int height )
   {
      // Tiles get the inner size, so width 200 with margin 5 gives 190.
      for ( int i = tileCount - 1; i >= 0; i-- )
         tiles[ i ].setSize( width - ( margin << 1 ), height - ( margin << 1 ) );

      super.setBounds( x, y, width, height );

      bufferStale = true;
   }

   public void setViewArea( Rectangle area )
   {
      Asserts.assertWithMessage( viewArea != null, "Viewport: no vis area" );

      // The caller's rectangle is copied field by field, so the later adjustments leave it
      // untouched.
      viewArea.x = area.x;
      viewArea.y = area.y;
      viewArea.width = area.width;
      viewArea.height = area.height;

      // The product is computed as a long because the full 65536 by 65536 area overflows an int.
      int proposedZoom = Visualization.areaToDisclosure( ( long )viewArea.width * viewArea.height );

      // Zoom is clamped to the visualization's maximum and then raised to at least 31, so 31 wins
      // when the maximum is lower.
      zoomLevel = Math.min( visualization.getMaxDisclosure(), proposedZoom );
      zoomLevel = Math.max( 31, zoomLevel );

      if ( zoomLevel != proposedZoom )
      {
         // When clamping changed the zoom, the side length is recomputed from the clamped zoom and
         // the area grows evenly about its center. For example, zoom 31 gives sqrt(2^32) = 65536,
         // and zoom 124 gives 32768.
         final int newDim = ( int )Math.sqrt( ( ( double )0x100000000L / zoomLevel ) * 31 );
         if ( newDim != viewArea.width )
            viewArea.grow( ( newDim - viewArea.width ) / 2, ( newDim - viewArea.height ) / 2 );
      }

      // Each side is kept at least 1000 and stays centered, so width 600 becomes 1000 with x moved
      // 200 to the left.
      if ( viewArea.width < 1000 )
      {
         viewArea.x -= ( 1000 - viewArea.width ) / 2;
         viewArea.width = 1000;
      }

      if ( viewArea.height < 1000 )
      {
         viewArea.y -= ( 1000 - viewArea.height ) / 2;
         viewArea.height = 1000;
      }

      // The area is then made square at its longer side about the same center, so 1000 by 1400
      // moves x 200 to the left and becomes 1400 square.
      if ( viewArea.width != viewArea.height )
      {
         final int highest = Math.max( viewArea.width, viewArea.height );
         viewArea.x -= ( highest - viewArea.width ) / 2;
         viewArea.y -= ( highest - viewArea.height ) / 2;
         viewArea.width = highest;
         viewArea.height = highest;
      }

      // The area is pushed back inside the 0 to 65536 space. The right and bottom checks come
      // first, so a side longer than 65536 ends with its origin at 0.
      if ( viewArea.x + viewArea.width > 65536 )
         viewArea.x = 65536 - viewArea.width;

      if ( viewArea.y + viewArea.height > 65536 )
         viewArea.y = 65536 - viewArea.height;

      if ( viewArea.x < 0 )
         viewArea.x = 0;

      if ( viewArea.y < 0 )
         viewArea.y = 0;

      // Zoom is recomputed from the final area with the same clamps, then passed to every tile and
      // announced to observers as event 2 with this viewport as the parameter.
      zoomLevel = Visualization.areaToDisclosure( ( long )viewArea.width * viewArea.height );
      zoomLevel = Math.min( visualization.getMaxDisclosure(), zoomLevel );
      zoomLevel = Math.max( 31, zoomLevel );

      for ( int i = tileCount - 1; i >= 0; i-- )
         tiles[ i ].setVisibleArea( viewArea, zoomLevel );

      notifyListeners( 2, this );
   }

   public void onTileRequested( String association, String tool, int localID, int instanceID )
   {
   }

   public void onTileHover( Point location, String tileName, String tooltip )
   {
   }

   public void onBufferReset()
   {
   }

   public Rectangle getViewArea()
   {
      return new Rectangle( viewArea );
   }

   public final int getZoomLevel()
   {
      return zoomLevel;
   }

   public final synchronized void sortTiles()
   {
      ObjectSorter.sort( tiles, 0, tileCount - 1, new DescendingComparator( this ) );
      ObjectSorter.sort( tilesByDepth, 0, tileCount - 1, new AscendingComparator( this ) );
   }

   /**
    * With sizeOverride the tiles are sized to it for this call and restored to the inset size
    * after; children are then not painted and there is no margin shift. A null clip renders the
    * whole component.
    */
   public final Image renderImage( Rectangle sizeOverride, Rectangle clip )
   {
      if ( sizeOverride != null )
         for ( int i = tileCount - 1; i >= 0; i-- )
            tiles[ i ].setSize( sizeOverride.width, sizeOverride.height );

      Rectangle renderArea;

      if ( clip == null )
         renderArea = new Rectangle( 0, 0, getWidth(), getHeight() );
      else
         renderArea = clip;

      Image image;
      Graphics tempGraphics = ( image = createImage( renderArea.width, renderArea.height ) ).getGraphics();
      ScaledGraphics g = new ScaledGraphics( tempGraphics );

      g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
      g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );

      g.setColor( getBackground() );
      g.fillRect( 0, 0, renderArea.width, renderArea.height );

      // Shifting by the clip origin maps that corner of the component to pixel 0,0 of the image.
      g.translate( -renderArea.x, -renderArea.y );

      if ( sizeOverride == null )
         g.translate( margin, margin );
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tiles[ i ].isActive() )
            tiles[ i ].paintForeground( g );
      if ( sizeOverride == null )
         g.translate( -margin, -margin );

      g.translate( renderArea.x, renderArea.y );

      // The children are drawn through tempGraphics rather than through the wrapping
      // ScaledGraphics.
      if ( sizeOverride == null )
      {
         tempGraphics.setClip( 0, 0, getWidth(), getHeight() );
         super.paint( tempGraphics );
      }

      if ( sizeOverride != null )
         for ( int i = tileCount - 1; i >= 0; i-- )
            tiles[ i ].setSize( getWidth() - ( margin << 1 ), getHeight() - ( margin << 1 ) );

      g.dispose();
      return image;
   }

   private void removeFromArray( BaseLayer tile, BaseLayer[] tiles )
   {
      for ( int i = tileCount - 1; i >= 0; i-- )
         if ( tiles[ i ] == tile )
         {
            // Entries after the match shift left by one and the last live slot is cleared; if the
            // tile is not present, the array is left as it was.
            System.arraycopy( tiles, i + 1, tiles, i, tileCount - i - 1 );
            tiles[ tileCount - 1 ] = null;
            break;
         }
   }

   protected final Image getBuffer()
   {
      // The image matches the default screen configuration and is rebuilt only after setBounds has
      // marked it stale.
      if ( bufferStale )
      {
         buffer = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
            getDefaultConfiguration().createCompatibleImage( getWidth(), getHeight() );
         bufferStale = false;
      }

      return buffer;
   }

   public final Point toNormalizedPoint( Point p )
   {
      // Maps pixels to the 0 to 65536 space that view areas use, so on a 512-pixel-wide component
      // x 100 becomes 12800.
      final float scaleFactorX = 65536f / super.getWidth();
      final float scaleFactorY = 65536f / super.getHeight();

      return new Point( ( int )( p.x * scaleFactorX ), ( int )( p.y * scaleFactorY ) );
   }

   public final Point fromNormalizedPoint( Point p )
   {
      // Reverses toNormalizedPoint, so on the same component x 12800 maps back to 100.
      final float scaleFactorX = super.getWidth() / 65536f;
      final float scaleFactorY = super.getHeight() / 65536f;

      return new Point( ( int )( p.x * scaleFactorX ), ( int )( p.y * scaleFactorY ) );
   }

   public final int getMargin()
   {
      return margin;
   }

   protected final BaseLayer[] getTiles()
   {
      return tiles;
   }

   protected final int getTileCount()
   {
      return tileCount;
   }

   // Lets the queued refresh task run the inherited repaint on the event thread
   static void repaintOnEventThread( TileViewport viewport )
   {
      viewport.inheritedRepaint();
   }

   private void inheritedRepaint()
   {
      // Calls JComponent.repaint directly, because this class's repaint would only queue another
      // task.
      super.repaint();
   }
}
