package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;

import java.util.Properties;

/**
 * Tool preferences. Thumbnail fires bit 2 and feature columns bit 4, each only on change.
 */
public final class ToolSettings extends com.velvalix.shared.settings.Preferences
{
  // Instance variables ...
  // ......................

  private boolean thumbnail;
  private boolean featureColumns;

  // Constructors ...
  // ................

  /**
   * Creates an instance of this class for the specified <code>Properties</code>
   * object and loads its settings.
   */

  public ToolSettings( Properties properties )
  {
    // Initialize the base class ...
    // .............................

    super( properties );
    // Both flags start false and default to false, so this first load fires only for keys that are
    // present and not "FALSE".
    load();
  }

  // The following methods override the base class ...
  // .................................................

  /**
   * Retrieves the unique name that can be used to identify this
   * set of preferences.
   */

  @Override
  public final String  getName()
  {
    return "Tools";
  }

  /**
   * Loads the settings from the properties and updates the field values,
   * firing a change for each value that differs.
   */

  @Override
  public final void  load()
  {
    super.load();
    // Off when the key is absent. Any value other than exactly "FALSE", such as "false" or "yes",
    // turns it on.
    setThumbnail( ( getProperty( "DISPLAY_THUMBNAIL" ) != null ) &&
      !getProperty( "DISPLAY_THUMBNAIL" ).equals( "FALSE" ) );
    setFeatureColumns( ( getProperty( "DISPLAY_FEATURE_COLUMNS" ) != null ) &&
      !getProperty( "DISPLAY_FEATURE_COLUMNS" ).equals( "FALSE" ) );
  }

  /**
   * Writes the current setting information to the wrapped Properties object.
   */

  @Override
  public final void  save()
  {
    super.save();
    setProperty( "DISPLAY_FEATURE_COLUMNS", ( featureColumns ? "TRUE" : "FALSE" ) );
  }

  /**
   * Creates the panel with the fields that correspond to the
   * properties for this set of preferences.
   */

  @Override
  public final FormPanel  createPanel()
  {
    FormPanel panel = new FormPanel( Messages.getMessages().getString( "Tools" ) );
    panel.beginGroup( Messages.getMessages().getString( "General_Settings" ) );
    panel.addCheckBox( Messages.getMessages().getString( "Automatically_Display_Thumbnail_when_Zooming" ),
      thumbnail, qualifyKey( "DISPLAY_THUMBNAIL" ) );
    panel.addCheckBox( Messages.getMessages().getString( "Display_Features_Frame" ),
      featureColumns, qualifyKey( "DISPLAY_FEATURE_COLUMNS" ) );
    panel.endGroup();
    return panel;
  }

  // Inquiry methods ...
  // ...................

  public final boolean  isThumbnail()
  {
    return thumbnail;
  }

  public final boolean  isFeatureColumns()
  {
    return featureColumns;
  }

  // Assignment methods ...
  // ......................

  /**
   * Sets whether the thumbnail is displayed automatically when zooming.
   */

  private void  setThumbnail( boolean thumbnail )
  {
    if( thumbnail != this.thumbnail )
    {
      this.thumbnail = thumbnail;
      fireChange( 2 );
    }
  }

  /**
   * Sets the value of the feature columns flag, which controls
   * whether the features frame is displayed.
   */

  public final void  setFeatureColumns( boolean featureColumns )
  {
    // Public so the flag can be changed outside load; listeners are notified only when it differs.
    if( featureColumns != this.featureColumns )
    {
      this.featureColumns = featureColumns;
      fireChange( 4 );
    }
  }
}
