package com.velvalix.shared.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** Preferences as SettingsStore reads and writes them. */
class SettingsStoreTest {

    /** Without a saved file the store falls back to the bundled defaults. */
    @Test
    void missingFileFallsBackToBundledDefaults() {
        SettingsStore store = new SettingsStore("no-such-settings-file.ini");
        assertEquals("Islands", store.getSetting("Appearance.COLOR_SCHEME"));
        assertEquals("500", store.getSetting("SearchingAndSampling.NUM_SEARCH_DOCS"));
    }

    /** A frame left on a left-hand monitor or maximised reopens where it was, not shifted right and down. */
    @Test
    void aFrameAtANegativePositionReopensThere() {
        SettingsStore store = new SettingsStore("no-such-settings-file.ini");
        store.setSetting("SystemPreferences.FRAMEWORK_POSITION", "-8,-8-1000x700");
        store.getSystemPreferences().load();
        assertEquals(new Point(-8, -8), store.getSystemPreferences().getFramePosition());
    }

    /** What save writes, load reads back: line ends, tabs, backslashes, non-ASCII and leading spaces. */
    @Test
    void savedValuesLoadBackUnchanged() throws Exception {
        LocalizedProperties written = new LocalizedProperties();
        written.put("User.REAL_NAME", "Zo\u00eb M\u00fcller \u4e2d");
        written.put("User.NOTE", "one\ntwo\tthree \\ four");
        written.put("User.SIGNATURE", "   indented");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        written.save(out, "header");
        String text = out.toString("ISO-8859-1");
        assertTrue(text.contains("User.REAL_NAME=Zo\\u00EB M\\u00FCller \\u4E2D\r\n"), text);

        LocalizedProperties read = new LocalizedProperties();
        read.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(written, read);
    }
}
