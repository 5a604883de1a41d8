package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.ui2.ComboBox;
import com.velvalix.shared.ui2.FormPanel;

import java.awt.GridBagConstraints;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid preferences stored under GRID_RESOLUTION, DISPLAY_GRIDLINES and DISPLAY_GRIDLABELS. Each
 * setter fires its own bit (2, 4, 8), and only when the value actually changes.
 */
public final class GridSettings extends com.velvalix.shared.settings.Preferences
{
  // Instances variables ...
  // ......................
  private int resolution;
  private boolean gridLines;
  private boolean gridLabels;

  // Constructors ...
  // ................

  /**
   * Creates an instance of this class for the specified <code>Properties</code>
   * object and loads its settings.
   */

  public GridSettings( Properties properties )
  {
    // Initialize the base class ...
    // .............................

    super( properties );
    // The fields start at 0 and false, so this first load fires a change for each value that
    // differs. For example, resolution going from 0 to 4 fires 2.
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
    return "Grid";
  }

  /**
   * Loads the settings from the properties and updates the field values,
   * firing a change for each value that differs.
   */

  @Override
  public final void  load()
  {
    // Get the system setting for resolution, which defaults to 4.
    // A value such as "4x4" is cut at the 'x'.
    // .............................................................

    super.load();
    String setting = getProperty( "GRID_RESOLUTION" );
    if( setting == null )
      setResolution( 4 );
    else
    {
      // Set first so that, if the parse below throws on a non-numeric value, the resolution is
      // already 4.
      setResolution( 4 );
      int xindex = setting.indexOf( 'x' );
      if( xindex != -1 )
      {
        // "16x16" becomes "16"; a plain "8" has no 'x' and is parsed as is.
        setting = setting.substring( 0, xindex );
      }
      setResolution( Integer.valueOf( setting ).intValue() );
    }

    // Display grid lines.
    // ..........................................

    setGridLines( ( ( getProperty( "DISPLAY_GRIDLINES" ) == null ) ||
      getProperty( "DISPLAY_GRIDLINES" ).equals( "TRUE" ) ) );

    // Like the grid lines above, labels are shown when the key is absent. Any value other than
    // exactly "TRUE", such as "true", reads as false.
    setGridLabels( ( ( getProperty( "DISPLAY_GRIDLABELS" ) == null ) ||
      getProperty( "DISPLAY_GRIDLABELS" ).equals( "TRUE" ) ) );
  }

  /**
   * Writes the current setting information to the wrapped Properties object.
   */

  @Override
  public final void  save()
  {
    super.save();
    // Saved as a bare number such as "4", not "4x4"; load reads both forms.
    setProperty( "GRID_RESOLUTION", "" + resolution );
    setProperty( "DISPLAY_GRIDLINES", ( gridLines ? "TRUE" : "FALSE" ) );
    setProperty( "DISPLAY_GRIDLABELS", ( gridLabels ? "TRUE" : "FALSE" ) );
  }

  /**
   * Creates the panel with the fields that correspond to the
   * properties for this set of preferences.
   */

  @Override
  public final FormPanel  createPanel()
  {
    // Set up the grid resolution panel ...
    // ....................................

    FormPanel panel = new FormPanel( Messages.getMessages().getString( "Grid" ) );
    panel.beginGroup( Messages.getMessages().getString( "Map_Grid" ) );
    // These "NxN" strings are the form that load cuts at the 'x' to get the resolution.
    String[] gridtypes = { "2x2", "4x4", "8x8", "16x16" };
    ComboBox cbGridType = new ComboBox( gridtypes );
    EditableComboAdapter adpGridType = new EditableComboAdapter( this, cbGridType );
    GridBagConstraints c = new GridBagConstraints();
    // Zero weights keep the row at its preferred size, and WEST keeps it left-aligned in column 0.
    c.weightx = 0;
    c.weighty = 0;
    c.gridx = 0;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.WEST;
    JPanel gridPanel = new JPanel();
    gridPanel.add( new JLabel( Messages.getMessages().getString( "Grid_Resolution:" ) ), "LEFT" );
    gridPanel.add( cbGridType, "CENTER" );
    panel.addComponent( gridPanel, c, adpGridType, qualifyKey( "GRID_RESOLUTION" ) );

    JCheckBox cbGridLines = panel.addCheckBox( Messages.getMessages().getString( "Display_Grid_Lines" ),
      gridLines, qualifyKey( "DISPLAY_GRIDLINES" ) );

    JCheckBox cbGridLabels = panel.addCheckBox( Messages.getMessages().getString( "Display_Grid_Labels" ),
      gridLabels, qualifyKey( "DISPLAY_GRIDLABELS" ) );

    panel.endGroup();

    // The grid labels box is only enabled while grid lines are shown.
    cbGridLabels.setEnabled( cbGridLines.isSelected() );
    // Registered only on the grid lines box. An action listener reacts only to later clicks, hence
    // the initial enabled state set above.
    DependentCheckBoxListener listener = new DependentCheckBoxListener( this, cbGridLabels, cbGridLines );
    cbGridLines.addActionListener( listener );

    return panel;
  }

  // Inquiry methods ...
  // ...................

  /**
   * Retrieves the grid resolution.
   */

  public final int  getResolution()
  {
    return resolution;
  }

  public final boolean  isGridLines()
  {
    return gridLines;
  }

  public final boolean  isGridLabels()
  {
    return gridLabels;
  }

  // Assignment methods ...
  // ......................

  /**
   * Sets the grid resolution and fires a change if it differs.
   */

  private void  setResolution( int resolution )
  {
    if( resolution != this.resolution )
    {
      this.resolution = resolution;
      fireChange( 2 );
    }
  }

  private void  setGridLines( boolean gridLines )
  {
    if( gridLines != this.gridLines )
    {
      this.gridLines = gridLines;
      fireChange( 4 );
    }
  }

  private void  setGridLabels( boolean gridLabels )
  {
    if( gridLabels != this.gridLabels )
    {
      this.gridLabels = gridLabels;
      fireChange( 8 );
    }
  }
}
