/*
 * Builds a panel with a toolbar strip above a CardLayout area. The strip holds back and forward
 * icon buttons, then one radio-style button per added page, and each page's component becomes a
 * card. The bar subscribes to the project summary. Event 8 looks up the view for the summary's
 * current tool and queues a CardSelector, while events 2 and 32 queue a ButtonStateUpdater.
 * pageButtons maps each page to its button so that removal and enabling can find it.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.Application;
import com.velvalix.shared.model.FeatureColumn;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.RadioButtonModel;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SingleBevelBorder;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class NavigationBar extends JComponent implements RowUpdateListener
{
   private JPanel toolbar;

   BorderedButton backButton;
   BorderedButton forwardButton;
   JPanel cardPanel;
   CardLayout cardLayout;
   private ButtonGroup pageGroup = new ButtonGroup();

   FeatureColumn session;
   Hashtable pageButtons = new Hashtable();

   public NavigationBar()
   {
      setLayout( new BorderLayout() );

      setBorder( new CompoundBorder(
         new EmptyBorder( 0, 2, 2, 2 ),
         new LineBorder( Color.darkGray, 1 ) ) );

      toolbar = new JPanel();
      toolbar.setLayout( new BoxLayout( toolbar, BoxLayout.X_AXIS ) );
      toolbar.setBorder( new CompoundBorder( new SingleBevelBorder( 0 ), new EmptyBorder( 2, 2, 2, 2 ) ) );
      add( "North", toolbar );

      // Icons load through the class loader from Application.getResourcePath(), and both
      // navigation buttons start disabled.
      backButton = new BorderedButton( new ImageIcon( getClass().getResource( Application.getResourcePath() + "back.gif" ) ), new Insets( 0, 0, 0, 1 ) );
      backButton.setFocusPainted( false );
      backButton.addActionListener( new OpenPanelAction( this ) );
      backButton.setEnabled( false );
      toolbar.add( backButton );

      forwardButton = new BorderedButton( new ImageIcon( getClass().getResource( Application.getResourcePath() + "forward.gif" ) ), new Insets( 0, 0, 0, 1 ) );
      forwardButton.setFocusPainted( false );
      forwardButton.addActionListener( new OpenDialogAction( this ) );
      forwardButton.setEnabled( false );
      toolbar.add( forwardButton );

      toolbar.add( Box.createHorizontalStrut( 3 ) );

      cardPanel = new JPanel( new CardLayout() );
      cardLayout = ( CardLayout ) cardPanel.getLayout();
      add( "Center", cardPanel );

      // Subscribing comes last so every field is set before any update can arrive.
      session = MainFrame.getProject().getSummary();
      session.subscribe( this );
   }

   public final void addPage( ViewerHost page, String displayName )
   {
      Asserts.assertWithMessage( ( page != null ) && ( displayName != null ), null );

      final BorderedButton button = new BorderedButton( displayName, new Insets( 2, 3, 2, 3 ) );
      button.setModel( new RadioButtonModel() );
      button.setFocusPainted( false );
      // The ButtonGroup keeps at most one page button selected at a time.
      pageGroup.add( button );
      button.addActionListener( new TabSelectionListener( this, page ) );
      toolbar.add( button );

      // The card is keyed by page.getName(), while pageButtons is keyed by the page object itself.
      cardPanel.add( page.getName(), page.getComponent() );
      pageButtons.put( page, button );
   }

   public final void removePage( ViewerHost page )
   {
      Asserts.assertWithMessage( page != null, null );
      BorderedButton button;
      // A page that was never added, or was already removed, is ignored.
      if ( ( button = ( BorderedButton ) pageButtons.get( page ) ) != null )
      {
         toolbar.remove( button );
         pageGroup.remove( button );
         pageButtons.remove( page );
         cardPanel.remove( page.getComponent() );
      }
   }

   public final void setPageEnabled( ViewerHost page, boolean enabled )
   {
      Asserts.assertWithMessage( page != null, null );
      BorderedButton button;
      // Unknown pages are ignored, and the change is applied through SwingHelper.setEnabledLater.
      if ( ( button = ( BorderedButton ) pageButtons.get( page ) ) != null )
         SwingHelper.setEnabledLater( ( Component ) button, enabled );
   }

   /**
    * Synchronized, and the Swing work goes through SwingUtilities.invokeLater so it runs on the
    * event dispatch thread, whatever thread delivers the event.
    */
   public final synchronized void update( int event, Object param )
   {
      if ( event == 8 )
      {
         ViewerHost page;
         // If no view exists for the current tool, the shown card stays as it is.
         if ( ( page = ( ViewerHost )( MainFrame.getInstance().findView( session.getTool() ) ) ) == null )
            return;

         Asserts.assertCondition( page != null );
         SwingUtilities.invokeLater( new CardSelector( this, page ) );
      }
      else if ( ( event == 2 ) || ( event == 32 ) )
         SwingUtilities.invokeLater( new ButtonStateUpdater( this ) );
   }
}
