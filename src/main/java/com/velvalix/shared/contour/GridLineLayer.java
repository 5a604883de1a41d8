package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.GridSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ColorUtil;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Visual rendering of grid lines over the current canvas.
 * Renders square lines.
 *
 */
public final class GridLineLayer extends BaseLayer implements RowUpdateListener {
  /**
   * Shared by every instance, as are the grid size and colors below, so a preference change
   * affects all grid layers.
   */
  private static String gridLayerName; // Layer name
  static {
    gridLayerName = Messages.getMessages().getString("Grid_Line_Layer");
  }
  private static final Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
  private boolean showLabels = true; // From preferences.
  private boolean showLines = true; // From preferences.

  // Gray defaults, not used in painting.
  private static final Color lineColorO = new Color(160, 160, 160);
  private static final Color crossColorO = new Color(80, 80, 80);
  private static final Color labelColorO = new Color(160, 160, 160);
  private static int columns = 4; // Refreshed from preferences.
  private static int rows = 4;
  private static Color lineColor = Color.black; // Refreshed from preferences.
  private static Color crossColor = Color.black;
  private static Color labelColor = Color.black;

  public GridLineLayer() {
    super(gridLayerName); // Sets name.

    // Extract colors here
    // Render as fully opaque color when focussed.
    AppearancePrefs appearancePrefs =
      Application.getPreferenceData().getAppearancePrefs();
    appearancePrefs.addObserver(this, 2);
    loadColors();

    // User interface listeners. Set the initial render state.
    GridSettings gridSettings =
      Application.getPreferenceData().getGridSettings();
    gridSettings.addObserver(this, -1);
    // One resolution sets both rows and columns, so the grid is always square in cells.
    columns = gridSettings.getResolution();
    rows = gridSettings.getResolution();
    showLines = gridSettings.isGridLines();
    showLabels = gridSettings.isGridLabels();
  }

  /**
   * General purpose color loader, called on start and whenever the
   * appearance settings change.
   */
  private static void loadColors() {
    // get appearance colors
    AppearancePrefs appearancePrefs =
      Application.getPreferenceData().getAppearancePrefs();
    ColorScheme colorScheme = appearancePrefs.getColorScheme();

    // determine the parameters to use
    lineColor = colorScheme.getColor("GRID_LINE_COLOR");
    crossColor = colorScheme.getColor("GRID_CROSS_COLOR");
    labelColor = colorScheme.getColor("GRID_LABEL_COLOR");
  }

  // Override for BaseLayer. Grid layer does not use this.
  @Override
  public final void release() {
  }

  // Override for BaseLayer.
  @Override
  public final void recompute() {
  }

  // Override for BaseLayer. Grid layer does not use mouse presses.
  @Override
  public final boolean onMousePressed(MouseEvent e) {
    return false;
  }

  @Override
  public final boolean onMouseReleased(MouseEvent e) {
    return false;
  }

  // Override for BaseLayer.
  @Override
  public final boolean onMouseClicked(MouseEvent e) {
    return false;
  }

  // Override for UpdateListener.
  public final void update(int rowId, Object hint) {
    if (hint instanceof AppearancePrefs) {
      loadColors();
      redraw();
      return;
    }

    // Any other notifier fails the assertion.
    Asserts.assertWithMessage(hint instanceof GridSettings,
        "Invalid Update object in GridLineLayer::update");
    GridSettings gridSettings = (GridSettings) hint;
    if (rowId == 2) {
      columns = gridSettings.getResolution();
      rows = gridSettings.getResolution();
      redraw();
    } else if (rowId == 4 || rowId == 8) {
      showLines = gridSettings.isGridLines();
      showLabels = gridSettings.isGridLabels() & showLines;
      redraw();
    } else {
      Asserts.assertWithMessage(false, "Weird update in GridLayer");
    }
  }

  // Override for BaseLayer. Draw grid lines.
  @Override
  public final void paintContent(Graphics g) {
    // Only draws when a map is open.
    if (!getView().isMapOpen()) {
      return;
    }

    // Compute the image's dimensions.
    float scaleX = ((float)getWidth()) / ((float)getVisibleArea().width);
    float scaleY = ((float)getHeight()) / ((float)getVisibleArea().height);
    int xOffset = (int)(getVisibleArea().x * scaleX);
    int yOffset = (int)(getVisibleArea().y * scaleY);
    // Everything below is drawn in scaled absolute coordinates. Lines therefore span xOffset to
    // width+xOffset to cover the window, and the translation is undone at the end.
    g.translate(-xOffset, -yOffset);
    // With 4 columns the step is 65537/4 = 16384.25 visible-area units, and interior lines fall at
    // 1 to 3 steps.
    float gridXStep = 65537.0F / columns;
    float gridYStep = 65537.0F / rows;
    if (showLines) {
      // Colors are made opaque while the canvas is selected.
      g.setColor(MainFrame.getCanvas().isSelected() ? ColorUtil.toOpaque(lineColor) : lineColor);
      for (int y = 1; y < rows; y++) {
        int hardY = (int)((y* gridYStep)*scaleY);
        g.drawLine(xOffset, hardY,
            getWidth()+xOffset, hardY);
      }
      for (int x = 1; x < columns; x++) {
        int hardX = (int)((x* gridXStep)*scaleX);
        g.drawLine(hardX, yOffset,
            hardX, getHeight()+yOffset);
      }
      g.setColor(MainFrame.getCanvas().isSelected() ? ColorUtil.toOpaque(crossColor) : crossColor);
      // The loops run to columns and rows inclusive, so the outer border corners get crosses too.
      // Each arm spans 11 pixels.
      for (int x = 0; x < columns+1; x++) {
        for (int y = 0; y < rows+1; y++) {
          int hardX = (int)((x* gridXStep)*scaleX);
          int hardY = (int)((y* gridYStep)*scaleY);
          g.drawLine(hardX-5, hardY,
              hardX+5, hardY);
          g.drawLine(hardX, hardY-5,
              hardX, hardY+5);
        }
      }
    }
    if (showLabels) {
      Font origFont = g.getFont();
      g.setFont(labelFont);
      boolean selected = MainFrame.getCanvas().isSelected();
      g.setColor(selected ? ColorUtil.toOpaque(labelColor) : labelColor);
      for (int x = 0; x < columns; x++) {
        for (int y = 0; y < rows; y++) {
          // The row letter comes from 65 + y, so row 0 is 'A'. The top-left cell reads "A1", and
          // the cell below it reads "B1".
          String label = new String(String.valueOf((char)(y+65))+
              String.valueOf(x+1));
          int hardX = (int)((x* gridXStep)*scaleX);
          int hardY = (int)((y* gridYStep)*scaleY);
          g.drawString(label,
              hardX+5, hardY+15); // 5 px right shift
        }
      }
      g.setFont(origFont);
    }
    g.translate(xOffset, yOffset); // restore the translation
  }
}
