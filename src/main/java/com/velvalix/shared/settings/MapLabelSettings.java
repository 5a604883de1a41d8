/*
 * Keeps the map label preferences in sync with a shared Properties store, under the keys of the
 * MapLabel set. load applies a default for each absent key and calls fireChange with a separate
 * code whenever a value differs from its field. save writes all six fields back as text.
 * createPanel exposes the font, peak label brightness and peak label count on qualified keys, and
 * validate checks the peak label count.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;
import com.velvalix.shared.ui2.HandCursorTextField;

import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JTextField;

public final class MapLabelSettings extends com.velvalix.shared.settings.Preferences
{
  // Instance variables ...
  // ......................

  private String labelFontType;
  private String labelFontSize;
  /**
   * Both brightness values default to 5, and the panel slider for peak brightness runs from 0 to
   * 10.
   */
  private int peakLabelBrightness;
  private int regionLabelBrightness;
  private boolean usePublisherFont;
  /**
   * Defaults to 1, and validate limits values entered in the form to the range 1 to 3.
   */
  private int peakLabelCount;

  // Constructors ...
  // ................

  /**
   * Creates an instance of this class for the specified <code>Properties</code>
   * object and loads its settings.
   */

  public MapLabelSettings( Properties properties )
  {
    // Initialize the base class ...
    // .............................

    super( properties );
    // Starting from null, 0 and false, the first load fires for each setting that differs; for
    // example, the default brightness of 5 differs from 0 and fires codes 8 and 16.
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
    return "MapLabel";
  }

  /**
   * Loads the settings from the properties and updates the field values,
   * firing a change for each value that differs.
   */

  @Override
  public final void  load()
  {
    super.load();

    // An absent label font falls back to "Times New Roman".
    String setting = getProperty( "LABEL_FONT_TYPE" );
    if( setting == null )
      setting = "Times New Roman";
    if( ( setting != null ) && ( !setting.equals( labelFontType ) ) )
    {
      labelFontType = setting;
      fireChange( 2 );
    }

    // Any size other than "Small" or "Large" becomes "Medium", so the field holds only these three
    // words.
    setting = getProperty( "LABEL_FONT_SIZE" );
    if( setting == null )
      setting = "Medium";
    if( !setting.equals( labelFontSize ) )
    {
      if( setting.equals( "Small" ) )
        labelFontSize = "Small";
      else if( setting.equals( "Large" ) )
        labelFontSize = "Large";
      else labelFontSize = "Medium";
      fireChange( 4 );
    }

    // The brightness text is parsed with new Integer, so a non-numeric stored value throws
    // NumberFormatException out of load.
    int i = ( getProperty( "PEAK_LABEL_BRIGHTNESS" ) == null
      ? 5 : new Integer( getProperty( "PEAK_LABEL_BRIGHTNESS" ) ).intValue() );
    if( i != peakLabelBrightness )
    {
      peakLabelBrightness = i;
      fireChange( 8 );
    }

    // Region brightness is parsed the same way but fires its own code, 16.
    i = ( getProperty( "REGION_LABEL_BRIGHTNESS" ) == null
      ? 5 : new Integer( getProperty( "REGION_LABEL_BRIGHTNESS" ) ).intValue() );
    if( i != regionLabelBrightness )
    {
      regionLabelBrightness = i;
      fireChange( 16 );
    }

    // Publisher font is on when the key is absent and, when present, only for exactly "TRUE".
    boolean b = ( ( getProperty( "USE_PUBLISHER_FONT" ) == null ) ||
      getProperty( "USE_PUBLISHER_FONT" ).equals( "TRUE" ) );
    if( b != usePublisherFont )
    {
      usePublisherFont = b;
      fireChange( 32 );
    }

    // An absent count gives 1, and that default differs from the starting 0, so the first load
    // fires code 64.
    i = ( getProperty( "PEAK_LABEL_COUNT" ) ==  null ? 1 :
     new Integer( getProperty( "PEAK_LABEL_COUNT" ) ).intValue() );
    if( i != peakLabelCount )
    {
      peakLabelCount = i;
      fireChange( 64 );
    }
  }

  /**
   * Writes the current setting information to the wrapped Properties object.
   */

  @Override
  public final void  save()
  {
    // Base state is saved first, then each field is written under the key load reads.
    super.save();
    setProperty( "LABEL_FONT_TYPE", labelFontType );
    setProperty( "LABEL_FONT_SIZE", "" + labelFontSize );
    setProperty( "PEAK_LABEL_BRIGHTNESS", "" + peakLabelBrightness );
    setProperty( "REGION_LABEL_BRIGHTNESS", "" + regionLabelBrightness );
    setProperty( "USE_PUBLISHER_FONT", ( usePublisherFont ? "TRUE" : "FALSE" ) );
    // String.valueOf gives the same text as the "" + concatenation used for the other numbers.
    setProperty( "PEAK_LABEL_COUNT", String.valueOf( peakLabelCount ) );
  }

  /**
   * Creates the panel with the fields that correspond to the
   * properties for this set of preferences.
   */

  @Override
  public final FormPanel  createPanel()
  {
    // The panel title and group caption come from the localized message bundle.
    FormPanel panel = new FormPanel( Messages.getMessages().getString( "Map_Labels" ) );
    panel.beginGroup( Messages.getMessages().getString( "Map_labels_are_drawn_in" ) );

    // section:  Font type and size
    // ............................

    panel.addFontChooser( labelFontType, qualifyKey( "LABEL_FONT_TYPE" ),
      "" + labelFontSize, qualifyKey( "LABEL_FONT_SIZE" ) );

    // section:  Label brightness
    // ..........................

    panel.addSlider( Messages.getMessages().getString( "Label_Brightness" ), 0, 10,
      Messages.getMessages().getString( "Min" ), Messages.getMessages().getString( "Max" ),
      peakLabelBrightness, qualifyKey( "PEAK_LABEL_BRIGHTNESS" ) );

    // The count is shown as text in a labeled field, so any input is possible and range checking
    // is left to validate.
    HandCursorTextField hctf = panel.addLabeledField(
      Messages.getMessages().getString( "Show_up_to" ),
      Messages.getMessages().getString( "1_3_labels_on_each_peak" ),
      String.valueOf( peakLabelCount ), qualifyKey( "PEAK_LABEL_COUNT" ) );
    // The number is right-aligned in its text field.
    hctf.setHorizontalAlignment( JTextField.RIGHT );
    panel.endGroup();
    panel.setBinding( this );
    return panel;
  }

  // Inquiry methods ...
  // ...................

  public final String  getLabelFontType()
  {
    return labelFontType;
  }

  public final String  getLabelFontSize()
  {
    return labelFontSize;
  }

  public final int  getPeakLabelBrightness()
  {
    return peakLabelBrightness;
  }

  public final int  getRegionLabelBrightness()
  {
    return regionLabelBrightness;
  }

  public final int  getPeakLabelCount()
  {
    return peakLabelCount;
  }

  // Operations ...
  // ..............

  @Override
  public final String  validate( Hashtable values )
  {
    // The count arrives as the raw text typed into the field, looked up by its qualified key, and
    // a missing entry is treated as valid.
    String value = (String)values.get( qualifyKey( "PEAK_LABEL_COUNT" ) );
    if( value != null )
    {
      try
      {
      	int lc = new Integer( value ).intValue();
        // For example, "4" parses but is above 3, so the range message is returned, while "x" is
        // rejected by the catch.
        if( ( lc < 1 ) || ( lc > 3 ) )
          return Messages.getMessages().getString( "Number_of_peak_labels_must_be_between_1_and_3" );
      }
      catch( Exception exc )
      {
        return Messages.getMessages().getString( "Invalid_value_in_peak_labels_field" );
      }
    }
    // A null return means the value was accepted.
    return null;
  }
}
