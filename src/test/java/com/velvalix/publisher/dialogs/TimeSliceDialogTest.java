package com.velvalix.publisher.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.model.Visualization;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 18, the time slice list: the dialog lists the map's slices and follows the selection that
 * the server confirms (the 1048576 notice of the slice collection).
 */
class TimeSliceDialogTest {
    private static Visualization project;

    private static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @BeforeAll
    static void framework() throws Exception {
        project = DialogFixture.start(at("1980-01-01T00:00:00Z"), at("2005-01-01T00:00:00Z"));
    }

    @AfterAll
    static void closeFramework() throws Exception {
        DialogFixture.stop();
    }

    @AfterEach
    void emptyTheMap() throws Exception {
        project.getTiles().clearItems();
        DialogFixture.flush();
    }

    /** A slice as the server describes it, with every field loaded */
    private static TimeSlice slice(int id, String label, TimeSliceCollection tiles) {
        TimeSlice slice = new TimeSlice(id, tiles);
        slice.setLabel(label);
        slice.setStartTime(at("1990-01-01T00:00:00Z"));
        slice.setEndTime(at("1999-12-31T23:59:59Z"));
        slice.setPublished(false);
        slice.setModDate(new Date());
        slice.setCreateDate(new Date());
        slice.clearLoaded(4);
        return slice;
    }

    @Test
    void listsTheSlicesAndFollowsTheSelection() throws Exception {
        TimeSliceCollection tiles = project.getTiles();
        TimeSlice nineties = slice(5, "Nineties", tiles);
        tiles.addTimeSlice(nineties);
        tiles.addTimeSlice(slice(6, "Other", tiles));

        TimeSliceDialog dialog = new TimeSliceDialog(MainFrame.getInstance());
        dialog.loadSlices(project);
        DialogFixture.flush();

        assertEquals(2, dialog.slices.size());
        assertEquals(2, dialog.table.getRowCount());
        assertTrue(dialog.removeAllButton.isEnabled());
        assertFalse(dialog.editButton.isEnabled());

        // The server confirmed the selection of the slice.
        nineties.setFlagged(true);
        dialog.update2(1048576, nineties);
        DialogFixture.flush();

        assertTrue(dialog.editButton.isEnabled());
        assertTrue(dialog.removeButton.isEnabled());
        assertTrue(dialog.newGroupButton.isEnabled());
        assertTrue(dialog.statusLabel.getText().contains("Nineties"), dialog.statusLabel.getText());

        // ... and then that the selection was cleared.
        nineties.setFlagged(false);
        dialog.update2(1048576, nineties);
        DialogFixture.flush();

        assertFalse(dialog.editButton.isEnabled());
        assertEquals("No TimeSlices selected.", dialog.statusLabel.getText());
        dialog.dispose();
    }

    @Test
    void removeAllFollowsTheNumberOfSlices() throws Exception {
        TimeSliceDialog dialog = new TimeSliceDialog(MainFrame.getInstance());
        dialog.loadSlices(project);
        DialogFixture.flush();
        assertFalse(dialog.removeAllButton.isEnabled());

        // Slices announced by the collection after loading are added too.
        TimeSlice added = slice(7, "Added", project.getTiles());
        dialog.update2(268435456, added);
        DialogFixture.flush();
        assertTrue(dialog.removeAllButton.isEnabled());

        dialog.update2(536870912, added);
        DialogFixture.flush();
        assertFalse(dialog.removeAllButton.isEnabled());
        assertEquals(0, dialog.table.getRowCount());
        dialog.dispose();
    }
}
