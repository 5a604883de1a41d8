/*
 * Supplies a Swing table of DocGroup rows with six columns (active mark, published, name, type,
 * document count, modification date) and its own fixed column model. Cells load lazily: getValueAt
 * asks each row through observeIfMissing whether a field is present and shows it if so, and
 * otherwise calls requestFields and shows a placeholder. When the row later calls update, the
 * model removes itself as that row's observer, fires a full table change and repaints the table,
 * so getValueAt runs again with the loaded data. The type column can be hidden and restored
 * through setOptionalColumnVisible.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.settings.ColorScheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table model over a vector of DocGroup rows. Each row's cells load lazily, and the model
 * implements RowUpdateListener so update can refresh the table.
 */
final class DocumentTableModel extends DefaultTableModel implements RowUpdateListener {
    /**
     * Header values are indexed by model column; the first two are icons and the rest are
     * localized strings looked up through Messages.
     */
    private Object[] headers = {
        new ImageIcon(Application.getApplication().getClass().getResource("/com/velvalix/shared/resources/checkmark.gif"), null),
        new ImageIcon(Application.getApplication().getClass().getResource("/com/velvalix/shared/resources/published_big.gif"), null),
        Messages.getMessages().getString("Name"),
        Messages.getMessages().getString("Type"),
        Messages.getMessages().getString("#_Docs"),
        Messages.getMessages().getString("Modification_Date")
    };
    /**
     * A -1 entry means no maximum width is set, so only the name column can grow past its minimum;
     * every other column has equal minimum and maximum and keeps a fixed width.
     */
    private int[] maxWidths = {20, 30, -1, 40, 60, 115};
    private int[] minWidths = {20, 30, 100, 40, 60, 115};
    /**
     * Per-column alignment codes given to the cell renderers; headerAlignments does the same for
     * the header renderers.
     */
    private int[] cellAlignments = {0, 0, 2, 0, 4, 4};
    private int[] headerAlignments = {0, 0, 2, 0, 0, 0};
    /**
     * Shared vector of DocGroup rows, read by index on every getValueAt call; getRowCount treats
     * null as an empty table.
     */
    private Vector rows = null;
    private DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
    /**
     * Says whether the type column is in the column model; getColumnCount reports 6 when true and
     * 5 when false.
     */
    private boolean optionalColumnShown = true;
    private TableColumn optionalColumn = null;
    private SelectableTable table = null;

    private ImageIcon checkIcon=
        new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/checkmark.gif"), null);

    private ImageIcon publishedIcon =
                new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/published_big.gif"), null);

    private ImageIcon selectionGroupIcon =
                new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/selection_group.gif"), null);

    private ImageIcon searchGroupIcon =
                new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/search_group.gif"), null);

    private ImageIcon topicIcon =
                new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/gt_topic.gif"), null);

    /**
     * Group-colour markers built on demand, one slot for each group position from 0 to 9, filled
     * by getValueAt and kept for later calls.
     */
    private ImageIcon[] groupIcons = new ImageIcon[10];

    public DocumentTableModel(Vector rows, SelectableTable table) {
        this.rows = rows;
        this.table = table;
        columnModel.setColumnSelectionAllowed(false);
        TableColumn column;
        HeaderCellRenderer headerCellRenderer;
        IconAwareRenderer cellRenderer;
        // The flag is still true at this point, so getColumnCount yields 6 and all six columns are
        // built, the optional one included.
        for (int i = 0; i < getColumnCount(); i++) {
            column = new TableColumn(i);
            column.setHeaderValue(headers[i]);
            // Columns are fixed: they cannot be resized and have a null editor, which matches
            // isCellEditable returning false.
            column.setResizable(false);
            headerCellRenderer = new HeaderCellRenderer();
            headerCellRenderer.setAlignment(headerAlignments[i]);
            column.setHeaderRenderer(headerCellRenderer);
            cellRenderer = new IconAwareRenderer();
            cellRenderer.setHighlightSelection(false);
            cellRenderer.setAlignment(cellAlignments[i]);
            column.setCellRenderer(cellRenderer);
            if (maxWidths[i] != -1) {
                column.setMaxWidth(maxWidths[i]);
            }
            column.setMinWidth(minWidths[i]);
            column.setCellEditor(null);
            columnModel.addColumn(column);
        }

        // Keeps a reference to the type column so setOptionalColumnVisible can remove it and add
        // it back later.
        optionalColumn = columnModel.getColumn(3);
    }

    @Override
    public final void update(int graphicVID, Object graphic) {
        // Called by a DocGroup after fields requested in getValueAt arrive; once this observer is
        // removed, the next observeIfMissing call passes this model again.
        DocGroup dg = (DocGroup) graphic;
        dg.removeObserver(this);
       // A full table change makes the table ask for every cell again, so rows that showed
       // placeholders pick up their loaded values.
       this.fireTableChanged(null);
        table.repaint();
    }

    public final TableColumnModel getColumnModel() {
        return columnModel;
    }

    public final void refresh() {
        // This is the same full-change event as update sends, but without a repaint.
        this.fireTableChanged(null);
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public final int getColumnCount() {
        if (optionalColumnShown)
            return 6;
        return 5;
    }

    @Override
    public final int getRowCount() {
        if (rows == null)
            return 0;
        return rows.size();
    }

    public final void setOptionalColumnVisible(boolean visible) {
        // Returning early when the flag is unchanged keeps the column from being added twice or
        // removed when it is absent.
        if (visible == optionalColumnShown)
            return;

        // addColumn appends, so a restored column goes to the end of the column model and not to
        // its former position.
        if (visible)
            columnModel.addColumn(optionalColumn);
        else
            columnModel.removeColumn(optionalColumn);
        optionalColumnShown = visible;
    }

    private boolean showGroupColors = false;
    public final void setShowGroupColors(boolean showGroupColors) { this.showGroupColors = showGroupColors; }

    public final boolean isChecked(int row) {
        // Reports the row's active flag, the same state that decides the check column in
        // getValueAt.
        DocGroup rs = (DocGroup) rows.elementAt(row);
        return rs.isActive();
    }

    @Override
    public final Object getValueAt(int row, int column) {
        DocGroup rs = (DocGroup) rows.elementAt(row);

        switch (column) {

            case 0: // selection column
                // Only active rows show a marker; inactive rows return an empty string.
                if (rs.isActive()) {
                    ColorScheme colorScheme = Application.getPreferenceData().getAppearancePrefs().getColorScheme();
                    // A group marker is used only when group colours are on and the position fits
                    // one of the ten cache slots; otherwise the plain checkmark is shown. For
                    // example, position 3 uses GROUP_COLOR entry 3 and is cached in groupIcons[3].
                    if (showGroupColors && rs.getPosition() >= 0 && rs.getPosition() <= 9) {
                        if (groupIcons[rs.getPosition()] == null) {
                            // The marker is drawn once for each position, on an 8x8 image created
                            // by the table component.
                            Image image = table.createImage(8, 8);
                            Graphics g = image.getGraphics();
                            // Black fills the whole background and is the key colour handed to
                            // ColorKeyFilter below, which filters the image through a
                            // FilteredImageSource.
                            Color transparentColor = Color.black;
                            g.setColor(transparentColor);
                            g.fillRect(0, 0, 8, 8);

                            // The nine points trace a closed octagon inside the 8x8 square, and
                            // the last point repeats the first.
                            int xpoints[] = {0, 2, 5, 7, 7, 5, 2, 0, 0};
                            int ypoints[] = {2, 0, 0, 2, 5, 7, 7, 5, 2};
                            int npoints = xpoints.length;

                            g.setColor(colorScheme.getGradientSet("GROUP_COLOR")[rs.getPosition()]);
                            g.fillPolygon(xpoints, ypoints, npoints);

                            g.setColor(Color.gray);
                            g.drawPolygon(xpoints, ypoints, npoints);

                            ColorKeyFilter filter = new ColorKeyFilter(this, transparentColor);
                            FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
                            Image transparentImage = Toolkit.getDefaultToolkit().createImage(source);

                            // The cached icon is reused for every later row with this position, so
                            // it is not redrawn if the colour scheme changes afterward.
                            groupIcons[rs.getPosition()] = new ImageIcon(transparentImage);
                        }
                        return groupIcons[rs.getPosition()];
                    } else {
                        return checkIcon;
                    }
                } else {
                    return "";
                }


            case 1: // published column
                // Pattern shared by columns 1 to 5: when observeIfMissing(mask, this) returns true
                // the field is read; otherwise requestFields(mask) is called and a placeholder is
                // returned until update triggers a redraw. Each column uses its own mask.
                if (rs.observeIfMissing(4096, this))
                    if (rs.isPublished())
                        return publishedIcon;
                    else
                        return "";
                else
                    rs.requestFields(4096);
                // Reached only after the published field was requested, because a loaded row
                // returns from the inner if or else.
                return "";

            case 2: // document group name column.
                if (rs.observeIfMissing(32, this))
                    return rs.getName();
                else
                    rs.requestFields(32);
                // The name column shows Fetching... while it waits, where the other columns show
                // an empty string.
                return "Fetching...";

            case 3: // group-type column
                if (rs.observeIfMissing(64, this)) {
                    // Type 1 maps to the selection-group icon, 2 to the search-group icon, and any
                    // other value to the topic icon.
                    if (rs.getGroupType() == 1)
                        return selectionGroupIcon;
                    else if (rs.getGroupType() == 2)
                        return searchGroupIcon;
                    else
                        return topicIcon;
                } else
                    rs.requestFields(64);
                return "";

            case 4: // number of documents column
                if (rs.observeIfMissing(128, this))
                    return new Integer(rs.getNumDocs());
                else
                    rs.requestFields(128);
                return "";

            case 5: // modification date column
                if (rs.observeIfMissing(256, this))
                    return rs.getStartTime();
                else
                    rs.requestFields(256);
                return "";

            default:
                // Any column index outside 0 to 5 yields the text Error instead of throwing.
                return "Error";
        }
    }

    @Override
    public final Class getColumnClass(int column) {
        // Icons for columns 0, 1 and 3, Integer for the count, Date for column 5, and String for
        // the name and any other index.
        switch (column) {
            case 0:
            case 1:
            case 3:
                return ImageIcon.class;
            case 4:
                return Integer.class;
            case 5:
                return java.util.Date.class;
            default:
                return String.class;
        }
    }
}
