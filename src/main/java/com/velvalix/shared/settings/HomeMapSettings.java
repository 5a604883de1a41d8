package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;

import java.util.Properties;

public final class HomeMapSettings extends com.velvalix.shared.settings.Preferences
{
  // Instance variables ...
  // ......................

  private String address;

  // Constructors ...
  // ................

  /**
   * Creates an instance of this class for the specified <code>Properties</code>
   * object and loads its settings.
   */

  public HomeMapSettings( Properties properties )
  {
    // Initialize the base class ...
    // .............................

    super( properties );
    load();
  }

  // The following methods override the base class ...
  // .................................................

  /**
   * Retrieves the unique name that can be used to identify this
   * set of preferences.
   * @return The unique name that identifies these preference settings.
   */

  @Override
  public final String  getName()
  {
    return "HomeMap";
  }

  /**
   * Loads the settings from the properties and updates the field values,
   * firing a change if the value differs.
   */

  @Override
  public final void  load()
  {
    super.load();
    // Properties cannot hold a null value, so save writes "NULL" for no address. An absent key or
    // "NULL" both read back as null, so an address spelled exactly "NULL" cannot be kept.
    String addr = ( ( getProperty( "ADDRESS" ) != null )&&
      !getProperty( "ADDRESS" ).equals( "NULL" ) ? getProperty( "ADDRESS" ) : null );

    if( ( addr != null ) && !addr.equals( address ) )
    {
      // Surrounding spaces are trimmed, and a blank value such as "   " becomes null.
      String s = addr.trim();
      address = ( s.length() > 0 ? s : null );
      fireChange( 2 );
    }
    else if( ( addr == null ) && ( address != null ) )
    {
      address = addr;
      fireChange( 2 );
    }
  }

  /**
   * Writes the current setting information to the wrapped Properties object.
   */

  @Override
  public final void  save()
  {
    super.save();
    // "NULL" marks an empty address; load turns it back into null.
    setProperty( "ADDRESS", ( ( address == null ) ? "NULL" : address ) );
  }

  /**
   * Creates the panel with the fields that correspond to the
   * properties for this set of preferences.
   */

  @Override
  public final FormPanel  createPanel()
  {
    FormPanel panel = new FormPanel( Messages.getMessages().getString( "Home_Map" ) );
    panel.beginGroup( Messages.getMessages().getString( "Map_Location" ) );
    MapAddressField field = new MapAddressField( this, address );
    panel.addComponent( Messages.getMessages().getString( "Address:" ), field, field, qualifyKey( "ADDRESS" ) );
    panel.endGroup();
    return panel;
  }
}
