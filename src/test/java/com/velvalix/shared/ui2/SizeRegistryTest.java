package com.velvalix.shared.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Form layout of the dialogs (SizeRegistry) and of the main window (CellLayoutManager). */
class SizeRegistryTest {

    /**
     * As in the document viewer: a list that stretches down, a table right of it that stretches
     * across and shares the list's height, a status line across the bottom; then a header row
     * whose combo sits above the list's right end (100) with a label to its left (103).
     */
    @Test
    void stretchedComponentsTakeTheRoomAndMoveTheirNeighbours() {
        SizeRegistry layout = new SizeRegistry();
        JPanel panel = new JPanel(layout);
        JComponent list = fixed(120, 40), table = fixed(10, 10), status = fixed(50, 16);
        panel.add(list);
        layout.setStretch(list, 2);
        panel.add(table, new RelativeConstraint(list, 2, 0, 102, 5));
        layout.setStretch(table, 1);
        SizeGroup heights = layout.createGroup();
        heights.addComponent(list, 2);
        heights.addComponent(table, 2);
        panel.add(status, new RelativeConstraint(list, 6, 0, 101));
        layout.setStretch(status, 1);

        // Preferred: nothing grows past the others, but the status line spans the form.
        assertEquals(new Dimension(135, 61), panel.getPreferredSize());
        panel.setSize(400, 300);
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 120, 279), list.getBounds());
        assertEquals(new Rectangle(125, 0, 275, 279), table.getBounds());
        assertEquals(new Rectangle(0, 284, 400, 16), status.getBounds());

        SizeRegistry header = new SizeRegistry();
        JPanel form = new JPanel(header);
        JComponent title = fixed(60, 16), scroll = fixed(200, 100), combo = fixed(80, 24),
                label = fixed(40, 16);
        form.add(title);
        form.add(scroll, new RelativeConstraint(title, 6, 0, 101));
        header.setStretch(scroll, 3);
        form.add(combo, new RelativeConstraint(scroll, 2, 4, 100));
        form.add(label, new RelativeConstraint(combo, 7, 3, 103));
        form.setSize(300, 150);
        form.doLayout();
        // The combo reaches above the title, so everything moves down by the difference.
        assertEquals(new Rectangle(0, 8, 60, 16), title.getBounds());
        assertEquals(new Rectangle(0, 29, 300, 121), scroll.getBounds());
        assertEquals(new Rectangle(220, 0, 80, 24), combo.getBounds());
        assertEquals(new Rectangle(175, 4, 40, 16), label.getBounds());
    }

    /** Mode 0 lets a hidden panel take no room; otherwise its place stays. */
    @Test
    void hiddenComponentsCollapseOnlyInModeZero() {
        for (int mode = 0; mode < 2; mode++) {
            SizeRegistry layout = new SizeRegistry();
            layout.setMode(mode);
            layout.setMargins(7, 7, 7, 7);
            JPanel panel = new JPanel(layout);
            JComponent top = fixed(100, 20), hidden = fixed(100, 50), bottom = fixed(100, 20);
            panel.add(top);
            panel.add(hidden, new RelativeConstraint(top, 6, 0, 101));
            panel.add(bottom, new RelativeConstraint(hidden, 6, 0, 101));
            hidden.setVisible(false);
            int gap = SizeRegistry.defaultSpacing();
            int below = mode == 0 ? 27 + gap + gap : 27 + gap + 50 + gap;
            assertEquals(new Dimension(114, below + 20 + 7), panel.getPreferredSize());
            panel.setSize(panel.getPreferredSize());
            panel.doLayout();
            assertEquals(new Rectangle(7, below, 100, 20), bottom.getBounds());
        }
    }

    /**
     * The main window's render area: the canvas fills it, the toggles keep their size on its
     * right and bottom edges, and the overview sits in the corner between them.
     */
    @Test
    void cellLayoutTiesEdgesToOtherEdges() {
        CellLayoutManager layout = new CellLayoutManager();
        JPanel area = new JPanel(layout);
        JComponent east = fixed(7, 80), south = fixed(90, 7), canvas = new JPanel();
        canvas.setPreferredSize(new Dimension(50, 50));
        area.add(east);
        area.add(south);
        layout.addSideComponent("South", east, 0, "South", area);
        layout.addSideComponent("East", east, 0, "East", area);
        layout.addSideComponent("South", south, 0, "South", area);
        layout.addSideComponent("East", south, 0, "East", area);
        JComponent overview = fixed(100, 60);
        area.add(overview);
        layout.addSideComponent("South", overview, 0, "North", south);
        layout.addSideComponent("East", overview, 0, "West", east);
        area.add(canvas);
        layout.addSideComponent("West", canvas, 0, "West", area);
        layout.addSideComponent("East", area, 0, "East", canvas);
        layout.addSideComponent("North", canvas, 0, "North", area);
        layout.addSideComponent("South", area, 0, "South", canvas);

        assertEquals(new Dimension(50, 50), area.getPreferredSize());
        area.setSize(600, 400);
        area.doLayout();
        assertEquals(new Rectangle(0, 0, 600, 400), canvas.getBounds());
        assertEquals(new Rectangle(593, 320, 7, 80), east.getBounds());
        assertEquals(new Rectangle(510, 393, 90, 7), south.getBounds());
        assertEquals(new Rectangle(493, 333, 100, 60), overview.getBounds());
    }

    private static JComponent fixed(int width, int height) {
        JButton c = new JButton();
        Dimension size = new Dimension(width, height);
        c.setPreferredSize(size);
        c.setMinimumSize(size);
        return c;
    }

}
