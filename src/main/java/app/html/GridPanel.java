/*
 * Builds, sizes, positions, paints and hit-tests a table of cells, each a FrameLayout wrapping a
 * NodeList of child boxes, plus an optional full-width trailer frame placed above or below the
 * grid. Building runs through nextRow, addCell and addComponent, which put each cell in the next
 * free grid slot and count rows and columns. allocateArrays must then run before
 * computePreferredSize, which caches per-column minimum and preferred widths. handleEvent turns an
 * offered width into column widths, row heights, cell offsets and the panel size, and setLocation,
 * paint and the hit tests read those arrays afterwards. Pointer tracking across cells keeps an
 * anchor index and a last-tracked index between calls.
 */
package app.html;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

final class GridPanel extends Box2 implements Animatable {

    /* implements a HTML-style table
     */

    private int focusIndex = -1;
    /**
     * Together with focusIndex, which holds the cell where pointer tracking began, this holds the
     * cell tracked last; -1 means no tracking is in progress. Both are indexes into cells, and a
     * plain or link hit test resets focusIndex.
     */
    private int activeIndex = -1;

    // mapping of grid cells
    private Vector cells;
    /**
     * Extra frame made by addTrailer that spans the whole table width; trailerMode 0 puts it above
     * the rows and any other value below. trailerY is its top edge and trailerHeight the room it
     * takes with spacing and padding, both recomputed by handleEvent.
     */
    private FrameLayout trailer;
    private int trailerMode;
    private int trailerY;
    private int trailerHeight;

    // current table cell
    private int row;
    /**
     * row starts at -1, so the first nextRow moves to row 0; column is the next free column in
     * that row. columnCount counts only the column each cell starts in, so a span may reach past
     * it, and later loops clamp spans to columnCount.
     */
    private int column;
    private int rowCount;
    private int columnCount;
    /**
     * Node list that addComponent appends to, either the last cell or the trailer; null means the
     * next component opens a new 1x1 cell. A non-null currentColor is pushed to each appended
     * component as its foreground.
     */
    private NodeList currentCell;
    private Color currentColor;

    // style properties
    private int fillMode = 1;
    /**
     * Per-row defaults restored by nextRow: defaultAlign is copied into each new cell's border
     * field, which handleEvent reads as vertical alignment (2 middle, 1 bottom, else top), and
     * cellColor, the background for new cells, is reset to defaultColor.
     */
    private int defaultAlign = 2;
    private Color defaultColor = null;
    private Color cellColor = null;

    /**
     * Positive means a width in pixels, negative a percentage of the width handed to handleEvent,
     * zero no set width. margin is the outer border thickness, drawn as that many nested 3D
     * rectangles, and when positive adds a one-pixel border line per column; spacing is the gap
     * between cells and padding the inset inside each cell.
     */
    private int fixedSize;
    private int margin;
    private int spacing = 3;
    private int padding = 1;

    // geometric positions and sizes
    private int[] columnX;
    /**
     * Offsets relative to the panel's origin and track sizes, filled by handleEvent; once it ends,
     * colWidths and rowHeights also include spacing, both paddings and the border line.
     */
    private int[] rowY;
    private int[] colWidths;
    private int[] rowHeights;
    /**
     * Cached by computePreferredSize and never cleared here: width holds the total minimum table
     * width and height the total preferred width, both horizontal measures.
     */
    private Dimension preferredSize;

    /**
     * Per-column minimum and preferred content widths, without spacing or padding, sized by
     * allocateArrays.
     */
    private int[] minColWidths;
    private int[] prefColWidths;

    // construction
    GridPanel(PageView pv, int size, int margin, Color color) {
        // color becomes defaultColor, which every nextRow copies into cellColor; size goes to
        // fixedSize, so its sign selects pixel, percent or free width.
        super(pv);
        this.fixedSize = size;
        this.margin = margin;
        this.row = -1;
        this.column = 0;
        this.columnCount = 0;
        this.rowCount = 0;
        this.currentCell = null;
        this.currentColor = null;
        this.cells = new Vector();
        this.preferredSize = null;
        this.trailer = null;
        this.trailerY = 0;
        this.trailerHeight = 0;
        this.defaultColor = color;
    }

    // table properties
    final void setFillMode(int mode) {
        // fillMode is only stored and returned here, and nextRow resets it to 1.
        this.fillMode = mode;
    }

    /**
     * Clearing currentCell makes the next addComponent open an implicit cell in the new row;
     * restoring the defaults keeps style settings from leaking from one row into the next.
     */
    final void nextRow() {
        // move to next row in the grid
        this.row++;
        this.column = 0;
        // reset style properties
        this.currentCell = null;
        this.currentColor = null;
        this.fillMode = 1;
        this.defaultAlign = 2;
        this.cellColor = defaultColor;
    }

    final int getFillMode() {
        return this.fillMode;
    }

    final void setDefaultAlign(int align) {
        this.defaultAlign = align;
    }

    final void setCellBackground(Color color) {
        this.cellColor = color;
    }

    /**
     * Targets the last cell in cells and does nothing while currentCell is null, as after nextRow.
     * The value lands in the cell's border field, which handleEvent reads as the vertical
     * alignment.
     */
    final void setLastCellAlign(int align) {
        if (currentCell != null) {
            int index = cells.size() - 1;
            FrameLayout cell = (FrameLayout) cells.elementAt(index);
            cell.border = align;
        }
    }

    /**
     * Besides the cell background, sets currentColor, so components added to this cell afterwards
     * get this color as foreground.
     */
    final void setLastCellColor(Color color) {
        if (currentCell != null) {
            int index = cells.size() - 1;
            FrameLayout cell = (FrameLayout) cells.elementAt(index);
            cell.color = color;
            currentColor = color;
        }
    }

    final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    final void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * columns and rows are the span. The cell goes at the current column unless a cell from an
     * earlier row reaches down into this row and starts inside [column, column + columns); then
     * column jumps past it. Example: a cell at row 0, column 1 spanning 2 rows and 1 column; in
     * row 1 a call with column 0 and columns 2 finds it in the way and moves column to 2.
     */
    final void addCell(int columns, int rows, int marginWidth, int marginHeight) {
        // check for free slots in this row and shift if necessary
        if (row < 0) {
            row = 0;
        }
        int size = cells.size();
        int start = -1;
        FrameLayout cell;
        for (int i = 0; i < size; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            if (cell.top < row && cell.top + cell.bottom > row) {
                // slot in the way
                if (cell.left >= column && column + columns > cell.left) {
                    // yes, slot is in the way
                    if (start < cell.left) {
                        // shift the current column beyond this slot
                        column = cell.left + cell.right;
                        start = cell.left;
                        // The moved column may now collide with a cell already checked, so the
                        // scan starts over; start holds the left edge of the last cell jumped, so
                        // only cells lying right of it can push the column again.
                        i = 0; // restart checking the row for further slots in the way
                    }
                }
            }
        }

        // create a new NodeList as a placeholder for the new cell
        currentCell = new NodeList();
        cell = new FrameLayout(currentCell, column, row, columns, rows, marginWidth, marginHeight);
        cells.addElement(cell);
        setLastCellAlign(defaultAlign);
        if (cellColor != null) {
            setLastCellColor(cellColor);
        }
        // update cell count
        rowCount = row + 1;
        if (column + 1 > columnCount) {
            columnCount = column + 1;
        }
        column += columns;
    }

    /**
     * After this, addComponent appends to the trailer instead of a cell, and currentColor is
     * cleared so the last cell's text color is not carried over. A second call replaces the
     * earlier trailer.
     */
    final void addTrailer(int align) {
        this.trailerMode = align;
        currentColor = null;

        currentCell = new NodeList();
        trailer = new FrameLayout(currentCell, 0, 0, 1, 1, -1, -1);
    }

    /**
     * Must run after all cells are added and before computePreferredSize or handleEvent, since the
     * arrays are sized from the final columnCount and rowCount; a cell added later would index
     * past them.
     */
    final void allocateArrays() {
        // allocate geometry arrays
        this.colWidths = new int[columnCount];
        this.rowHeights = new int[rowCount];
        this.columnX = new int[columnCount];
        this.rowY = new int[rowCount];
        this.minColWidths = new int[columnCount];
        this.prefColWidths = new int[columnCount];
    }

    /**
     * Without an open cell, first opens a 1x1 cell with zero margins at the next free slot.
     */
    final void addComponent(Box2 component) {
        if (currentCell == null) {
            addCell(1, 1, 0, 0);
        }
        // add to the current cell / trailer
        currentCell.append(component);
        // apply current text properties
        if (currentColor != null) {
            component.setForeground(currentColor);
        }
    }

    // layout

    final Dimension computePreferredSize() {
        // Computed once; cells or size settings changed after the first call do not change the
        // result.
        if (this.preferredSize != null) {
            return this.preferredSize;
        }
        int size = cells.size();

        // loop twice trough the cells, first pass considers only simple cells
        // to estimate initial cell sizes, and prepare all frames
        FrameLayout cell;
        // Single-column cells go first so each column holds its own needs before spanning cells
        // are spread over them.
        for (int i = 0; i < size; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            int nsize = cell.right;
            if (cell.left + nsize > columnCount) {
                nsize = columnCount - cell.left;
            }
            if (nsize <= 1) {
                cell.frame.prepare();
                // The frame's minWidth is the minimum and its minHeight serves as the preferred
                // width. A positive marginWidth replaces the preferred width with itself, or with
                // the minimum when that is larger: marginWidth 80 and minWidth 50 give 80,
                // marginWidth 40 gives 50.
                int wantX = cell.frame.minWidth;
                int wantY = cell.frame.minHeight;
                // honor cell margin
                if (cell.marginWidth > 0) {
                    if (cell.marginWidth >= wantX) {
                        wantY = cell.marginWidth;
                    } else {
                        wantY = wantX;
                    }
                }
                // adjust cell min / pref sizes
                if (minColWidths[cell.left] < wantX) {
                    minColWidths[cell.left] = wantX;
                }
                if (prefColWidths[cell.left] < wantY) {
                    prefColWidths[cell.left] = wantY;
                }
            }
        }

        // now consider only complex cells to resize their contents
        for (int i = 0; i < size; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            int nsize = cell.right;
            if (cell.left + nsize > columnCount) {
                nsize = columnCount - cell.left;
            }
            if (nsize > 1) {
                cell.frame.prepare();
                int wantX = cell.frame.minWidth;
                int wantY = cell.frame.minHeight;
                // honor cell margin
                if (cell.marginWidth > 0) {
                    if (cell.marginWidth >= wantX) {
                        wantY = cell.marginWidth;
                    } else {
                        wantY = wantX;
                    }
                }
                // distribute size to columns
                int minSize = 0, prefSize = 0;
                for (int j = 0; j < nsize; j++) {
                    minSize += minColWidths[cell.left + j];
                    prefSize += prefColWidths[cell.left + j];
                }
                // adjust cell min size
                if (minSize < wantX) {
                    if (minSize > 0) {
                        // When the spanning cell needs more than the preferred total, each minimum
                        // is set in proportion to its column's preferred width; wantX 100 over
                        // preferred widths 30 and 50 gives 37 and 62.
                        if (prefSize < wantX) {
                            // alloc linear to all existing cols
                            for (int j = 0; j < nsize; j++) {
                                minColWidths[cell.left + j] = wantX * prefColWidths[cell.left + j] / prefSize;
                            }
                        } else {
                            // Otherwise the shortfall goes out in proportion to each column's
                            // slack between minimum and preferred; acum and divider shrink as
                            // columns are served, so rounding lands on later columns. Minimums 20
                            // and 20, preferred 40 and 60, wantX 60: the first gets 20*20/60 = 6
                            // and reaches 26, the second 14*40/40 = 14 and reaches 34, summing 60.
                            int acum = wantX - minSize;
                            int divider = prefSize - minSize;
                            for (int j = 0; j < nsize; j++) {
                                int minSz = minColWidths[cell.left + j];
                                int prefSz = prefColWidths[cell.left + j];
                                if (divider > 0) {
                                    minColWidths[cell.left + j] += acum * (prefSz - minSz) / divider;
                                }
                                divider -= prefSz - minSz;
                                acum -= minColWidths[cell.left + j] - minSz;
                            }
                        }
                    } else {
                        // distribute linear to null size cols
                        int seg = wantX / nsize;
                        for (int j = 0; j < nsize; j++) {
                            minColWidths[cell.left + j] = seg;
                        }
                    }
                }
                // adjust cell pref size
                if (prefSize < wantY) {
                    // Preferred widths grow in proportion to their current share, using the
                    // preferred total taken before the minimum adjustment.
                    if (prefSize > 0) {
                        for (int j = 0; j < nsize; j++) {
                            prefColWidths[cell.left + j] += (wantY - prefSize) * prefColWidths[cell.left + j] / prefSize;
                        }
                    } else {
                        // distribute linear to null size cols
                        int seg = wantY / nsize;
                        for (int j = 0; j < nsize; j++) {
                            prefColWidths[cell.left + j] = seg;
                        }
                    }
                }
            }
        }

        // determine the table default size
        int sizeX, sizeY;
        // Both totals start from the same overhead: two margins, a spacing on each side of every
        // column, both paddings per column and, when margin is positive, one line between columns.
        // For margin 1, spacing 3, padding 1 and 3 columns that is 2 + 12 + 6 + 2 = 22; sizeX then
        // adds minimum widths and sizeY preferred ones.
        sizeX = sizeY = (margin << 1) + spacing * (columnCount + 1) + (padding << 1) * columnCount + (margin > 0 ? columnCount - 1 : 0);
        for (int i = 0; i < columnCount; i++) {
            sizeX += minColWidths[i];
            sizeY += prefColWidths[i];
        }

        // honor fixed size defs
        if (fixedSize > 0 && sizeX <= fixedSize) {
            if (fixedSize >= sizeY) {
                // available room greather than desired room
                // distribute linear available room
                int availableX = (margin << 1) + spacing * (columnCount + 1) + (padding << 1) * columnCount + (margin > 0 ? columnCount - 1 : 0);
                // When even the preferred table fits, each preferred width is scaled by (fixedSize
                // - overhead) / (preferred total - overhead) and the minimum set equal to it; the
                // running divider and border hand rounding to later columns, so the columns fill
                // the fixed width exactly.
                int divider = fixedSize - availableX;
                int border = sizeY - availableX;
                for (int i = 0; i < columnCount; i++) {
                    int prefSz = prefColWidths[i];
                    if (border > 0) {
                        prefColWidths[i] = prefSz * divider / border;
                        minColWidths[i] = prefColWidths[i];
                    }
                    divider -= prefColWidths[i];
                    border -= prefSz;
                }
            } else {
                // adjust proportionally to the available size
                int acum = fixedSize - sizeX;
                int divider = sizeY - sizeX;
                for (int i = 0; i < columnCount; i++) {
                    int minSz = minColWidths[i];
                    int prefSz = prefColWidths[i];
                    if (divider > 0) {
                        minColWidths[i] += acum * (prefSz - minSz) / divider;
                        prefColWidths[i] = minColWidths[i];
                    }
                    divider -= prefSz - minSz;
                    acum -= prefColWidths[i] - minSz;
                }
            }
            // Both totals become fixedSize, so handleEvent sees matching minimum and preferred
            // widths.
            sizeX = sizeY = fixedSize;
        }

        this.preferredSize = new Dimension(sizeX, sizeY);
        return this.preferredSize;
    }

    @Override
    final void handleEvent(int size, boolean up) {
        // Does nothing when up is true. size is the width on offer; this pass must precede
        // setLocation, paint and the hit tests, which read the arrays it fills.
        if (up) {
            return;
        }
        if (preferredSize == null) {
            computePreferredSize();
        }
        // reset column and row sizes
        for (int i = 0; i < columnCount; i++) {
            colWidths[i] = 0;
            columnX[i] = 0;
        }
        for (int i = 0; i < rowCount; i++) {
            rowHeights[i] = 0;
            rowY[i] = 0;
        }
        // compose the final size, honor percent / fixed sizes
        if (fixedSize < 0) {
            // percent sizes
            size = -size * fixedSize / 100;
        } else if (fixedSize > 0) {
            // fixed sizes
            size = fixedSize;
        }

        // By here size is the target width: fixedSize -50 with 800 offered gives 400. At or above
        // the preferred total, preferred widths are used, stretched to fill when a fixed or
        // percent width is set and differs from that total.
        if (size >= preferredSize.height) {
            if (fixedSize != 0 && size != preferredSize.height) {
                // adjust size within the available room
                int availableX = (margin << 1) + spacing * (columnCount + 1) + (padding << 1) * columnCount + (margin > 0 ? columnCount - 1 : 0);
                // Scales each preferred width by (size - overhead) / (preferred total - overhead),
                // subtracting as it goes so the last column absorbs rounding and the columns fill
                // size.
                int divider = size - availableX;
                int border = preferredSize.height - availableX;
                for (int i = 0; i < columnCount; i++) {
                    if (border <= 0) {
                        colWidths[i] = prefColWidths[i];
                    } else {
                        colWidths[i] = prefColWidths[i] * divider / border;
                    }
                    divider -= colWidths[i];
                    border -= prefColWidths[i];
                }
            } else {
                // make it desired sized
                for (int i = 0; i < columnCount; i++) {
                    colWidths[i] = prefColWidths[i];
                }
            }
        } else if (size <= preferredSize.width) {
            // make it minimal sized
            for (int i = 0; i < columnCount; i++) {
                // At or below the minimum total the columns take their minimums, so the table may
                // end up wider than size.
                colWidths[i] = minColWidths[i];
            }
        } else {
            // adjust proportionally to the available size
            int acum = size - preferredSize.width;
            int divider = preferredSize.height - preferredSize.width;
            for (int i = 0; i < columnCount; i++) {
                int minSz = minColWidths[i];
                int prefSz = prefColWidths[i];
                if (divider > 0) {
                    colWidths[i] = minSz + acum * (prefSz - minSz) / divider;
                } else {
                    colWidths[i] = minColWidths[i];
                }
                divider -= prefSz - minSz;
                acum -= colWidths[i] - minSz;
            }
        }
        // set the cell frame widths from the column widths

        int n, nsize;
        FrameLayout cell;
        int cellSize;

        // Each cell frame is given the summed widths of its spanned columns, without the spacing
        // and padding between them; its height is then read back through getSize().
        n = cells.size();
        for (int i = 0; i < n; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            nsize = cell.right;
            if (cell.left + nsize > columnCount) {
                nsize = columnCount - cell.left;
            }
            // add up all column widths
            cellSize = 0;
            for (int j = 0; j < nsize; j++) {
                cellSize += colWidths[cell.left + j];
            }
            // set the cell frame size
            cell.frame.setSize(cellSize, cellSize);
        }
        // now consider simple cells
        for (int i = 0; i < n; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            // Row heights mirror the column pass: single-row cells set each row to its tallest
            // content or marginHeight, then spanning cells grow the rows they cover.
            nsize = cell.bottom;
            if (cell.top + nsize > rowCount) {
                nsize = rowCount - cell.top;
            }
            if (nsize <= 1) {
                int wantY = cell.frame.getSize().height;
                // honor cell margin
                if (cell.marginHeight > wantY) {
                    wantY = cell.marginHeight;
                }
                // adjust row height
                if (wantY > rowHeights[cell.top]) {
                    rowHeights[cell.top] = wantY;
                }
            }
        }
        // now consider only complex cells to resize their contents
        for (int i = 0; i < n; i++) {
            cell = (FrameLayout) cells.elementAt(i);
            nsize = cell.bottom;
            if (cell.top + nsize > rowCount) {
                nsize = rowCount - cell.top;
            }
            if (nsize > 1) {
                int height = cell.frame.getSize().height;
                // honor cell margin
                if (cell.marginHeight > height) {
                    height = cell.marginHeight;
                }
                // distribute size to rows
                int prefSize = 0;
                for (int j = 0; j < nsize; j++) {
                    prefSize += rowHeights[cell.top + j];
                }
                // adjust row heights
                if (prefSize < height) {
                    // Rows grow in proportion to their current height; when their total is zero
                    // each gets an equal share instead.
                    if (prefSize > 0) {
                        // alloc proportional to all existing rows
                        for (int j = 0; j < nsize; j++) {
                            rowHeights[cell.top + j] += (height - prefSize) * rowHeights[cell.top + j] / prefSize;
                        }
                    } else {
                        // distribute linear to null size rows
                        prefSize = height / nsize;
                        for (int j = 0; j < nsize; j++) {
                            rowHeights[cell.top + j] += prefSize;
                        }
                    }
                }
            }
        }

        // re-adjust column widths and compose final positions
        size = margin + spacing;
        // Columns start after the margin and one spacing, and each width then gains spacing, both
        // paddings and the border line. With margin 1, spacing 3, padding 1 and content widths 30
        // and 40, columns start at 4 and 40 and the table is 86 wide, matching the overhead
        // formula of computePreferredSize.
        for (int i = 0; i < columnCount; i++) {
            columnX[i] = size;
            colWidths[i] += spacing + (padding << 1) + (margin > 0 ? 1 : 0);
            size += colWidths[i];
        }
        // add remaining table border margin
        int sizeX = size + (margin - (margin > 0 ? 1 : 0));

        // recompute trailer size
        trailerHeight = 0;
        // The trailer gets the table width less both paddings, and its height plus spacing and
        // both paddings is reserved above or below the rows.
        if (trailer != null) {
            trailer.frame.setSize(sizeX - (padding << 1), sizeX - (padding << 1));
            trailerHeight = trailer.frame.getSize().height + spacing + (padding << 1);
        }
        // recompute cell rows positions
        size = margin + spacing;
        // trailerMode 0 places the trailer first and pushes every row down; any other value places
        // it after the last row.
        if (trailerMode == 0) {
            // trailer is on top
            trailerY = 0;
            size += trailerHeight;
        }
        for (int i = 0; i < rowCount; i++) {
            rowY[i] = size;
            rowHeights[i] += spacing + (padding << 1) + (margin > 0 ? 1 : 0);

            size += rowHeights[i];
        }
        int sizeY = size + (margin - (margin > 0 ? 1 : 0));
        if (trailerMode != 0) {
            // trailer is on bottom
            trailerY = sizeY;
            sizeY += trailerHeight;
        }
        // set the table actual size
        setSize(sizeX, sizeY);

        // apply vertical positioning: 2 = middle, 1 = bottom, otherwise top
        FrameLayout cl;
        // The offset is stored in the cell's resizable field and added by setLocation, paint and
        // hitTest. availableY is the spanned row heights less one spacing, both paddings and the
        // line, the room inside the cell: 60 of room and 40 of content give 10 for middle and 20
        // for bottom.
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            int availableY = -spacing - (padding << 1) - (margin > 0 ? 1 : 0);
            for (int j = 0; j < cl.bottom && (cl.top + j < rowCount); j++) {
                availableY += rowHeights[cl.top + j];
            }
            int cellY = cl.frame.getSize().height;
            int ly = 0;
            if (cl.border == 2) {
                ly = (availableY - cellY) / 2;
            } else if (cl.border == 1) {
                ly = availableY - cellY;
            }
            cl.resizable = ly;
        }
    }

    @Override
    final void setLocation(int x, int y) {
        // set the grid position
        super.setLocation(x, y);

        // position the cells
        FrameLayout cl;
        // Positions are absolute: the panel's location plus the cached column and row offsets, the
        // padding and the cell's vertical offset, so this relies on handleEvent having filled
        // those arrays.
        int n = cells.size();
        int nx, ny;
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            nx = x + columnX[cl.left];
            ny = y + rowY[cl.top];

            nx += padding;
            ny += padding;
            cl.frame.setLocation(nx, ny + cl.resizable);
        }
        // position the trailer
        if (trailer != null) {
            nx = x + padding;
            ny = y + padding + trailerY;
            trailer.frame.setLocation(nx, ny);
        }
    }

    // display

    @Override
    final void paint(Graphics g) {
        // retrieve update rectangle
        Rectangle r = g.getClipBounds();
        int n = cells.size();
        g.setColor(background);
        // Drawing here uses panel-local coordinates. The margin is drawn as nested raised 3D
        // rectangles in the background color, leaving out the trailer's strip at the top or
        // bottom.
        if (trailerMode == 0) {
            // paint table margin border
            for (int i = 0; i < margin; i++) {
                g.draw3DRect(i, trailerHeight + i, width - (i << 1) - 1, height - trailerHeight - (i << 1) - 1, true);
            }
        } else {
            // paint table margin border
            for (int i = 0; i < margin; i++) {
                g.draw3DRect(i, i, width - (i << 1) - 1, height - trailerHeight - (i << 1) - 1, true);
            }
        }
        FrameLayout cl;
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            // A hidden frame gets neither background, border nor content.
            if (cl.frame.isHidden()) {
                continue;
            }
            // cache column layout properties
            int lx = columnX[cl.left];
            int ly = rowY[cl.top];
            // colSpan and rowSpan measure the cell box: spanned track sizes less one spacing and
            // border line, so the box keeps both paddings and the gap to the next cell stays
            // unpainted.
            int colSpan = -spacing - (margin > 0 ? 1 : 0);
            int rowSpan = -spacing - (margin > 0 ? 1 : 0);
            for (int j = 0; j < cl.right && ((cl.left + j) < columnCount); j++) {
                colSpan += colWidths[cl.left + j];
            }
            for (int j = 0; j < cl.bottom && ((cl.top + j) < rowCount); j++) {
                rowSpan += rowHeights[cl.top + j];
            }
            // don't paint the frame if it's outside the update region
            if (r.x > lx + colSpan || r.y > ly + rowSpan || lx > r.x + r.width || ly > r.y + r.height) {
                continue;
            }
            // paint the cell background
            if (cl.color != null) {
                g.setColor(cl.color);
                g.fillRect(lx, ly, colSpan, rowSpan);
            }
            g.setColor(background);
            // render the cell border, if any
            if (margin > 0) {
                // A sunken 3D rectangle one pixel outside the box draws the cell border when
                // margin is positive.
                g.draw3DRect(lx - 1, ly - 1, colSpan + 1, rowSpan + 1, false);
            }
            // paint the cell frame
            lx += padding;
            ly += padding;
            // The origin moves into the cell's content, padding and vertical offset included, and
            // is moved back exactly so later cells draw from the panel origin.
            g.translate(lx, ly + cl.resizable);
            cl.frame.paint(g);
            g.translate(-lx, -ly - cl.resizable);
        }
        // The trailer is tested against the clip by its own frame size; returning ends paint, as
        // the trailer is drawn last.
        if (trailer != null) {
            int lx, ly;
            lx = 0;
            ly = this.trailerY;
            int itemSizeX = trailer.frame.getSize().width;
            int itemSizeY = trailer.frame.getSize().height;
            if (r.x > lx + itemSizeX || r.y > ly + itemSizeY || lx > r.x + r.width || ly > r.y + r.height) {
                return;
            }
            lx += padding;
            ly += padding;
            g.translate(lx, ly + trailer.resizable);
            trailer.frame.paint(g);
            g.translate(-lx, -ly - trailer.resizable);
        }
    }

    // utils

    @Override
    final Box2 hitTest(int x, int y) {
        return hitTest(x, y, 0);
    }

    @Override
    final Box2 hitTestLink(int x, int y) {
        return hitTest(x, y, 1);
    }

    final void trackPointer(int x, int y) {
        // Mode 2 tracks the pointer across cells and returns nothing.
        hitTest(x, y, 2);
    }

    /**
     * Checks each cell in insertion order, then the trailer as index n, against panel-local
     * coordinates; the first frame holding the point gets coordinates relative to its content.
     * Modes 0 and 1 clear focusIndex, ending any tracking, and return the frame's result; mode 2
     * drives tracking and returns null. A point outside every frame returns null and leaves the
     * tracking state unchanged.
     */
    private Box2 hitTest(int x, int y, int mode) {
        FrameLayout cl = null;
        int n = cells.size();
        int lx, ly;

        if (mode != 2) {
            focusIndex = -1;
        }
        for (int i = 0; i <= n; i++) {
            if (i < n) {
                cl = (FrameLayout) cells.elementAt(i);
                lx = columnX[cl.left] + padding;
                ly = rowY[cl.top] + padding + cl.resizable;
            } else {
                if (trailer == null) {
                    break;
                }
                cl = trailer;
                lx = padding;
                ly = trailerY + padding;
            }
            int itemSizeX = cl.frame.getSize().width;
            int itemSizeY = cl.frame.getSize().height;

            if (x >= lx && x < lx + itemSizeX && y >= ly && y < ly + itemSizeY) {
                if (mode == 0) {
                    return cl.frame.hitTest(x - lx, y - ly);
                } else if (mode == 1) {
                    return cl.frame.hitTestLink(x - lx, y - ly);
                } else {
                    if (i == n) {
                        // the trailer takes no pointer tracking
                        return null;
                    }
                    // The first tracked cell since the last reset becomes both the anchor
                    // (focusIndex) and the active cell.
                    if (focusIndex < 0) {
                        activeIndex = i;
                        focusIndex = i;
                        cl.frame.trackPointer(x - lx, y - ly);
                    } else {
                        // we are inside an already active cell,
                        // no change in the active index
                        if (activeIndex == i) {
                            cl.frame.trackPointer(x - lx, y - ly);
                            return null;
                        }
                        // active index is changed...
                        FrameLayout l = (FrameLayout) cells.elementAt(activeIndex);
                        // Anchor at or before both cells: tracking runs forward from the anchor.
                        if ((focusIndex < i && focusIndex <= activeIndex) || (focusIndex <= i && focusIndex < activeIndex)) {
                            // remove focus to cells below
                            if (activeIndex < i) {
                                // Leaving the anchor forward for the first time pushes its
                                // tracking to its bottom-right corner and leaves it out of the
                                // cells switched on.
                                if (activeIndex == focusIndex) {
                                    l.frame.trackPointer(l.frame.getSize().width - 1, l.frame.getSize().height - 1);
                                    activeIndex++;
                                }
                                for (int j = activeIndex; j < i; j++) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(true);
                                }
                                cl.frame.setActive(true);
                                cl.frame.trackPointer(x - lx, y - ly);
                            } else if (focusIndex == i) {
                                // focus comes back to this cell
                                l.frame.setSelectable(false);
                                for (int j = i + 1; j < activeIndex; j++) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(false);
                                }
                                cl.frame.trackPointer(x - lx, y - ly);
                            } else if (focusIndex < i) {
                                // focus moved to a further cell
                                l.frame.setSelectable(false);
                                // Moving back toward the anchor: the old active cell and every
                                // cell from i up to it are switched off before i is tracked.
                                for (int j = i; j < activeIndex; j++) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(false);
                                }
                                cl.frame.setActive(true);
                                cl.frame.trackPointer(x - lx, y - ly);
                            }
                        } else if ((focusIndex > i && focusIndex >= activeIndex) || (focusIndex >= i && focusIndex > activeIndex)) {
                            // remove focus to cells above
                            if (activeIndex > i) {
                                // Mirror case with the anchor after both cells: leaving it
                                // backward for the first time pushes its tracking to (0,0).
                                if (activeIndex == focusIndex) {
                                    l.frame.trackPointer(0, 0);
                                    activeIndex--;
                                }
                                for (int j = activeIndex; j > i; j--) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(true);
                                }
                                cl.frame.setActive(false);
                                cl.frame.trackPointer(x - lx, y - ly);
                            } else if (focusIndex == i) {
                                // focus comes back to this cell
                                for (int j = activeIndex; j < i; j++) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(false);
                                }
                                cl.frame.trackPointer(x - lx, y - ly);
                            } else if (focusIndex > i) {
                                // focus moved to a further cell
                                for (int j = activeIndex; j < i; j++) {
                                    l = (FrameLayout) cells.elementAt(j);
                                    l.frame.setSelectable(false);
                                }
                                cl.frame.setActive(false);
                                cl.frame.trackPointer(x - lx, y - ly);
                            }
                        } else if (focusIndex > activeIndex && focusIndex < i) {
                            // remove focus to the out cells below
                            for (int j = activeIndex; j < focusIndex; j++) {
                                l = (FrameLayout) cells.elementAt(j);
                                l.frame.setSelectable(false);
                            }
                            // After the cells from the old active one up to the anchor are
                            // switched off, the anchor is tracked to its bottom-right corner and
                            // the cells between it and i are switched on.
                            cl = (FrameLayout) cells.elementAt(focusIndex);
                            cl.frame.trackPointer(cl.frame.getSize().width - 1, cl.frame.getSize().height - 1);

                            for (int j = focusIndex + 1; j < i; j++) {
                                l = (FrameLayout) cells.elementAt(j);
                                l.frame.setSelectable(true);
                            }
                            cl = (FrameLayout) cells.elementAt(i);
                            cl.frame.setActive(true);
                            cl.frame.trackPointer(x - lx, y - ly);
                        } else if (focusIndex < activeIndex && focusIndex > i) {
                            // remove focus to the out cells above
                            for (int j = activeIndex; j > focusIndex; j--) {
                                l = (FrameLayout) cells.elementAt(j);
                                l.frame.setSelectable(false);
                            }
                            // Mirror jump from after the anchor to before it, pushing the anchor's
                            // tracking to (0,0).
                            cl = (FrameLayout) cells.elementAt(focusIndex);
                            cl.frame.trackPointer(0, 0);

                            for (int j = i + 1; j < focusIndex; j++) {
                                l = (FrameLayout) cells.elementAt(j);
                                l.frame.setSelectable(true);
                            }
                            cl = (FrameLayout) cells.elementAt(i);
                            cl.frame.setActive(false);
                            cl.frame.trackPointer(x - lx, y - ly);
                        }
                    }
                    // Every tracked hit records i as the active cell for the next call.
                    activeIndex = i;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Tracks the pointer at the first cell's top-left corner or, when end is true, the last cell's
     * bottom-right corner, so tracking starts or continues from a table edge. Needs at least one
     * cell and a finished layout; with no cells elementAt throws.
     */
    final void focusEnd(boolean end) {
        FrameLayout cell;
        if (end) {
            cell = (FrameLayout) cells.elementAt(cells.size() - 1);
        } else {
            cell = (FrameLayout) cells.elementAt(0);
        }
        int lx = columnX[cell.left] + padding;
        int ly = rowY[cell.top] + padding + cell.resizable;
        int itemSizeX = cell.frame.getSize().width;
        int itemSizeY = cell.frame.getSize().height;
        if (end) {
            hitTest(lx + itemSizeX - 1, ly + itemSizeY - 1, 2);
        } else {
            hitTest(lx, ly, 2);
        }
    }

    @Override
    final void setSelectable(boolean selectable) {
        // Pushes the flag to every cell and the trailer and clears focusIndex, so the next
        // tracking call sets a new anchor; each cell frame also gets a link hit test at (-1,-1), a
        // point above and left of its content.
        super.setSelectable(selectable);

        int n = cells.size();
        FrameLayout cl;
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            cl.frame.setSelectable(selectable);
            cl.frame.hitTestLink(-1, -1);
        }
        if (trailer != null) {
            trailer.frame.setSelectable(selectable);
        }
        focusIndex = -1;
    }

    // animation control

    public final void start() {
        // Forwards to every cell frame and then the trailer; stop2 does the same with stop().
        int n = cells.size();
        FrameLayout cl;
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            cl.frame.start();
        }
        if (trailer != null) {
            trailer.frame.start();
        }
    }

    public final void stop2() {
        int n = cells.size();
        FrameLayout cl;
        for (int i = 0; i < n; i++) {
            cl = (FrameLayout) cells.elementAt(i);
            cl.frame.stop();
        }
        if (trailer != null) {
            trailer.frame.stop();
        }
    }

    @Override
    final void setBackground(Color c) {
        // White is darkened twice and pure black becomes white. Color.equals compares the whole
        // RGB and alpha value, so near-white or translucent colors pass unchanged, and darkened
        // white is no longer black, so only a black argument reaches the second swap.
        if (c.equals(Color.white)) {
            c = c.darker().darker();
        }
        // reflects the change to the "black" color
        if (c.equals(Color.black)) {
            c = Color.white;
        }

        super.setBackground(c);
    }

    @Override
    final Box2 findByName(String name) {
        // Searches the panel itself, then cells in insertion order, then the trailer; the first
        // match wins and null means none.
        Box2 target = super.findByName(name);
        if (target != null) {
            return target;
        }

        int n = cells.size();
        for (int i = 0; i < n && target == null; i++) {
            FrameLayout cl = (FrameLayout) cells.elementAt(i);
            target = cl.frame.findByName(name);
        }
        if (target == null && trailer != null) {
            target = trailer.frame.findByName(name);
        }
        return target;
    }

    /**
     * Appends TextElement boxes from every cell, depth first, walking from each frame's
     * firstChild() along getParent() until null and descending into nested GridPanels. Trailer
     * content is not collected.
     */
    final void collectChildren(ArrayList list) {
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                FrameLayout cl = (FrameLayout) cells.elementAt(i);
                // The frame (NodeList) is a linked list of components
                Box2 first = cl.frame.firstChild();
                while (first != null) {
                    if (first instanceof TextElement) {
                        list.add(first);
                    }
                    if (first instanceof GridPanel) {
                        ((GridPanel) first).collectChildren(list);
                    }
                    first = first.getParent();
                }
            }
        }
    }
}
