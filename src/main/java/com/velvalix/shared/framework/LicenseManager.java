/*
 * Computes a bit set of license flags once, at construction. Bit 1 comes from the "nocreate"
 * option. If the native library "LicenseManager" loads, the bits that its nativeReadLicenseFile
 * returns for "license.dat" are ORed in; if it does not load, construction ends with only the
 * option bit. As an ItemObservable, the class drops its listener handler when the last observer
 * leaves and creates a new one on the next addObserver.
 */
package com.velvalix.shared.framework;

import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

public final class LicenseManager implements ItemObservable
{
   private MainFrame settings;
   private ObservableHandler listeners = new ObservableHandler();
   private int flags = 0;

   public LicenseManager( MainFrame settings )
   {
      Asserts.assertCondition( settings != null );
      this.settings = settings;

      flags = 0;

      String option = ( String ) this.settings.getOption( "nocreate" );

      // Bit 1 is set when the option is absent or holds any value but "true", so "false" gives
      // flags 1.
      if ( ( option == null ) || ( option.equals( "true" ) == false ) )
         flags |= 1;

      try
      {
         System.loadLibrary( "LicenseManager" );
      }
      catch ( UnsatisfiedLinkError e )
      {
         return;
      }

      final int licenseFlags = nativeReadLicenseFile( "license.dat" );

      flags |= licenseFlags;
   }

   private native static int nativeReadLicenseFile( String fileName );

   public final void addObserver( RowUpdateListener listener, int range )
   {
      if ( listeners == null )
         listeners = new ObservableHandler();

      listeners.addObserver( listener, range );
   }

   public final void removeObserver( RowUpdateListener listener )
   {
      if ( listeners != null )
      {
         listeners.removeObserver( listener );
         if ( listeners.size() == 0 )
            listeners = null;
      }
   }

   public final void removeObserver( RowUpdateListener listener, int newRange )
   {
      if ( listeners != null )
      {
         listeners.removeObserver( listener, newRange );
         if ( listeners.size() == 0 )
            listeners = null;
      }
   }
}
