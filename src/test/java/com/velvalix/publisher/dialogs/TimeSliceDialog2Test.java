package com.velvalix.publisher.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.model.TimeSlice;

import java.time.Instant;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating and editing time slices: the properties dialog turns its fields into the slice
 * that CreateTimeSliceAction / SaveTimeSliceAction submit.
 */
class TimeSliceDialog2Test {

    private static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    @BeforeAll
    static void framework() throws Exception {
        AppletFixture.start();
    }

    /** A new slice as the New button prepares it: every field the dialog asks for is present. */
    private static TimeSlice newSlice(String start, String end) {
        TimeSlice slice = new TimeSlice(-1, null);
        slice.setLabel("Slice");
        slice.setStartTime(at(start));
        slice.setEndTime(at(end));
        slice.setPublished(false);
        slice.setModDate(new Date());
        slice.setCreateDate(new Date());
        slice.clearLoaded(0);
        return slice;
    }

    @Test
    void rangeIsWidenedToWholeGmtDays() {
        TimeSliceDialog2 dialog = new TimeSliceDialog2(new JFrame(),
                newSlice("1987-03-05T12:00:00Z", "2003-06-01T08:00:00Z"));

        TimeSlice range = dialog.getTimeSliceForRange();

        assertEquals(-1, range.getUid());
        assertEquals("Slice", range.getLabel());
        assertEquals(at("1987-03-05T00:00:00Z"), range.getStartTime());
        assertEquals(at("2003-06-01T23:59:59Z"), range.getEndTime());
        assertFalse(range.isPublished());
        // An unedited dialog reports no changes, so a save submits nothing.
        assertNull(dialog.inheritKeyBindings());
    }

    @Test
    void automaticSlicingSplitsTheRangeIntoDecades() {
        TimeSliceDialog2 dialog = new TimeSliceDialog2(new JFrame(),
                newSlice("1987-03-05T12:00:00Z", "2003-06-01T08:00:00Z"));
        dialog.autoSliceCheckBox.setSelected(true);

        assertNull(dialog.getTimeSliceForRange());
        Vector slices = dialog.getAutomaticSlices();

        assertEquals(3, slices.size());
        String[][] expected = {
                { "Slice - 1980s", "1987-03-05T00:00:00Z", "1989-12-31T23:59:59Z" },
                { "Slice - 1990s", "1990-01-01T00:00:00Z", "1999-12-31T23:59:59Z" },
                { "Slice - 2000s", "2000-01-01T00:00:00Z", "2003-06-01T23:59:59Z" } };
        for (int i = 0; i < expected.length; i++) {
            TimeSlice slice = (TimeSlice) slices.elementAt(i);
            assertEquals(expected[i][0], slice.getLabel());
            assertEquals(at(expected[i][1]), slice.getStartTime());
            assertEquals(at(expected[i][2]), slice.getEndTime());
        }
    }

    @Test
    void annualSlicingWithinOneYearGivesOneSlice() {
        TimeSliceDialog2 dialog = new TimeSliceDialog2(new JFrame(),
                newSlice("1999-02-01T00:00:00Z", "1999-11-30T00:00:00Z"));
        dialog.autoSliceCheckBox.setSelected(true);
        dialog.annualRadioButton.setSelected(true);

        Vector slices = dialog.getAutomaticSlices();

        assertEquals(1, slices.size());
        TimeSlice only = (TimeSlice) slices.elementAt(0);
        assertEquals("Slice - 1999", only.getLabel());
        assertEquals(at("1999-11-30T23:59:59Z"), only.getEndTime());
    }

    @Test
    void editedNameIsTheOnlyChange() {
        TimeSlice slice = newSlice("1987-03-05T00:00:00Z", "2003-06-01T23:59:59Z");
        TimeSliceDialog2 dialog = new TimeSliceDialog2(new JFrame(), slice);
        dialog.nameField.setText("Eighties");

        TimeSlice changes = dialog.inheritKeyBindings();

        assertEquals("Eighties", changes.getLabel());
        // Neither date was touched, so SaveTimeSliceAction runs the save directly.
        assertFalse(changes.hasData(4) || changes.hasData(8));
        assertTrue(changes.hasData(16));
    }
}
