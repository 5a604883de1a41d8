/*
 * Keeps the document viewer preferences in sync with a shared Properties store, under the keys of
 * the DocumentsAndGroups set. load reads each key, fills in a default when the key is absent, and
 * calls fireChange with a code specific to that setting whenever the stored value differs from the
 * field. save writes every field back as text. createPanel builds the form controls on the same
 * qualified keys, and validate checks the entered summary line count before it is accepted.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.FormPanel;

import java.util.Hashtable;
import java.util.Properties;

public final class DocumentSettings extends com.velvalix.shared.settings.Preferences
{
  // Instance variables ...
  // ......................

  private String fontType;
  /**
   * After load has run, this holds only "Small", "Medium" or "Large", because load maps any other
   * stored text to "Medium".
   */
  private String fontSize;
  private boolean locatorLines;
  private boolean showDocViewer;
  /**
   * Defaults to 2 when the key is absent, and validate keeps values entered through the form
   * between 2 and 10.
   */
  private int summaryLines;
  private boolean summaryInTooltip;

  // Constructors ...
  // ................

  /**
   * Creates an instance of this class for the specified <code>Properties</code>
   * object and loads its settings.
   */

  public DocumentSettings( Properties properties )
  {
    // Initialize the base class ...
    // .............................

    super( properties );
    // Fields start at null, false and 0, so this first load fires a change for each setting whose
    // loaded value differs from those starting values; for example, an absent
    // DOC_BROWSER_SUMMARY_LINES gives 2, which differs from 0 and fires code 64.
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
    return "DocumentsAndGroups";
  }

  /**
   * Loads the settings from the properties and updates the field values,
   * firing a change for each value that differs.
   */

  @Override
  public final void  load()
  {
    super.load();

    // An absent font type falls back to "Dialog", and a change fires only when the result differs
    // from the current field.
    String setting = getProperty( "DOC_BROWSER_FONT_TYPE" );
    if( setting == null )
      setting = "Dialog";
    if( ( setting != null ) && ( !setting.equals( fontType ) ) )
    {
      fontType = setting;
      fireChange( 2 );
    }

    // An absent size becomes "Medium". A recognised "Small" or "Large" is kept as is, and any
    // other text, such as "Huge", is stored as "Medium".
    setting = getProperty( "DOC_BROWSER_FONT_SIZE" );
    if( setting == null )
      setting = "Medium";

    if( !setting.equals( fontSize ) )
    {
      if( setting.equals( "Small" ) )
        fontSize = setting;
      else if( setting.equals( "Large" ) )
        fontSize = setting;
      else fontSize = "Medium";
      fireChange( 4 );
    }

    // Locator lines default to off. They are on when the key exists and holds anything other than
    // exactly "FALSE", so "yes" turns them on.
    setLocatorLines( ( ( getProperty( "SHOW_LOCATOR_LINES" ) != null ) &&
      !getProperty( "SHOW_LOCATOR_LINES" ).equals( "FALSE" ) ) );

    setShowDocViewer( ( ( getProperty( "SHOW_DOC_VIEWER" ) != null ) &&
      !getProperty( "SHOW_DOC_VIEWER" ).equals( "FALSE" ) ) );

    // The tooltip setting is read the opposite way from the flags above. It is on when the key is
    // absent, and when present it is on only for exactly "TRUE", so "yes" turns it off.
    setSummaryInTooltip( ( getProperty( "SHOW_DOC_SUMMARY_IN_TOOLTIP" ) == null ) ||
      getProperty( "SHOW_DOC_SUMMARY_IN_TOOLTIP" ).equals( "TRUE" ) );

    // A stored value that is not an integer makes new Integer throw NumberFormatException out of
    // load, before the summary line count is set.
    setSummaryLines( ( getProperty( "DOC_BROWSER_SUMMARY_LINES" ) == null
      ? 2 : new Integer( getProperty( "DOC_BROWSER_SUMMARY_LINES" ) ).intValue() ) );
  }

  /**
   * Writes the current setting information to the wrapped Properties object.
   */

  @Override
  public final void  save()
  {
    // The base class saves its own state first, then each field is written under the same key that
    // load reads.
    super.save();
    setProperty( "DOC_BROWSER_FONT_TYPE", fontType );
    // Load always leaves fontSize set, so the concatenation yields one of the three size words.
    setProperty( "DOC_BROWSER_FONT_SIZE", "" + fontSize );
    setProperty( "SHOW_LOCATOR_LINES", ( locatorLines ? "TRUE" : "FALSE" ) );
    setProperty( "SHOW_DOC_VIEWER", ( showDocViewer ? "TRUE" : "FALSE" ) );
    setProperty( "SHOW_DOC_SUMMARY_IN_TOOLTIP", ( summaryInTooltip ? "TRUE" : "FALSE" ) );
    setProperty( "DOC_BROWSER_SUMMARY_LINES", "" + summaryLines );
  }

  /**
   * Creates the panel with the fields that correspond to the
   * properties for this set of preferences.
   */

  @Override
  public final FormPanel  createPanel()
  {
    FormPanel panel = new FormPanel( Messages.getMessages().getString( "Documents" ) );
    panel.beginGroup( Messages.getMessages().getString( "Document_Viewer" ) );

    // The font chooser is bound to both the font type and the font size keys, qualified the same
    // way validate looks them up.
    panel.addFontChooser( fontType, qualifyKey( "DOC_BROWSER_FONT_TYPE" ),
      "" + fontSize, qualifyKey( "DOC_BROWSER_FONT_SIZE" ) );

    // section:  Document viewer and locator lines.
    // ........................................................

    panel.addCheckBox( Messages.getMessages().getString( "Show_Locator_between_Document_Viewer_and_objects" ),
      locatorLines, qualifyKey( "SHOW_LOCATOR_LINES" ) );

    // section:  Show doc viewer automatically.
    // .........................................

    panel.addCheckBox( Messages.getMessages().getString( "Automatically_show_document_viewer_when_groups_are_selected" ),
      showDocViewer, qualifyKey( "SHOW_DOC_VIEWER" ) );

    // section:  Document summary lines
    // ................................

    panel.addCheckBox( Messages.getMessages().getString( "Show_document_summary_in_tooltip" ),
      summaryInTooltip, qualifyKey( "SHOW_DOC_SUMMARY_IN_TOOLTIP" ) );

    // The slider bounds of 2 and 10 match the range that validate enforces for this key.
    panel.addSlider( Messages.getMessages().getString( "Number_of_summary_lines_to_show" ),
      2, 10, Messages.getMessages().getString( "Min" ), Messages.getMessages().getString( "Max" ),
      summaryLines, qualifyKey( "DOC_BROWSER_SUMMARY_LINES" ) );

    panel.endGroup();
    panel.setBinding( this );
    return panel;
  }

  // Inquiry methods ...
  // ...................

  public final String  getFontType()
  {
    return fontType;
  }

  public final String  getFontSize()
  {
    return fontSize;
  }

  public final boolean  isLocatorLines()
  {
    return locatorLines;
  }

  public final boolean  isShowDocViewer()
  {
    return showDocViewer;
  }

  public final int  getSummaryLines()
  {
    return summaryLines;
  }

  // Assignment methods ...
  // ......................

  private void  setLocatorLines( boolean locatorLines )
  {
    // Each setter compares before assigning, so fireChange runs only on a real change, and each
    // setting uses its own code.
    if( locatorLines != this.locatorLines )
    {
      this.locatorLines = locatorLines;
      fireChange( 8 );
    }
  }

  private void  setShowDocViewer( boolean showDocViewer )
  {
    if( showDocViewer != this.showDocViewer )
    {
      this.showDocViewer = showDocViewer;
      fireChange( 16 );
    }
  }

  private void  setSummaryInTooltip( boolean summaryInTooltip )
  {
    if( summaryInTooltip != this.summaryInTooltip )
    {
      this.summaryInTooltip = summaryInTooltip;
      fireChange( 128 );
    }
  }

  private void  setSummaryLines( int summaryLines )
  {
    if( summaryLines != this.summaryLines )
    {
      this.summaryLines = summaryLines;
      fireChange( 64 );
    }
  }

  // Operations ...
  // ..............

  @Override
  public final String  validate( Hashtable values )
  {
    // The values are keyed by the qualified key names the panel was built with. A missing entry
    // skips the check and counts as valid.
    String value = (String) values.get( qualifyKey( "DOC_BROWSER_SUMMARY_LINES" ) );
    if( value != null )
    {
      try
      {
      	// Text such as "abc" makes the parse throw, and the catch below turns that into the
      	// invalid value message.
      	int i = new Integer( value );
        // For example, "12" parses but is above 10, so the range message is returned instead of
        // null.
        if( ( i < 2 ) || ( i > 10 ) )
          return Messages.getMessages().getString( "Number_of_summary_lines_must_be_between_2_and_10" );
      }
      catch( Exception exc )
      {
        return Messages.getMessages().getString( "Invalid_value_in_number_of_summary_lines_field" );
      }
    }
    // A null return means the entered values passed.
    return null;
  }
}
