package com.velvalix.shared.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.velvalix.publisher.AppletFixture;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.GroupCollection;

/**
 * Groups, the shared group dialog: loading the groups shows the group set's combination
 * mode without echoing it back as a mode change.
 */
class GroupDialogTest {

    @BeforeAll
    static void startFramework() throws Exception {
        AppletFixture.start();
    }

    @Test
    void loadingShowsTheCombinationModeAndSendsNoModeChange() throws Exception {
        GroupCollection groupSet = MainFrame.getProject().getDataSource();
        groupSet.setCombinationMode(2, true);
        GroupDialog dialog = openDialog();
        try {
            assertEquals(2, dialog.modeCombo.getSelectedIndex());
            assertTrue(dialog.colorCheckBox.isSelected());
            // Union and intersection allow coloring.
            assertTrue(dialog.colorCheckBox.isEnabled());
            // Showing the mode in the combo ran no ChangeGroupCombinationModeCommand that would
            // have dropped the color flag.
            assertEquals(2, groupSet.getCombinationMode());
            assertTrue(groupSet.isCombinationFlag());
        } finally {
            SwingUtilities.invokeAndWait(dialog::dispose);
            groupSet.setCombinationMode(0, false);
        }
    }

    @Test
    void theColorCheckBoxIsEnabledForIntersectionAndUnionOnly() throws Exception {
        GroupCollection groupSet = MainFrame.getProject().getDataSource();
        groupSet.setCombinationMode(1, false);
        GroupDialog dialog = openDialog();
        try {
            // The dialog opens in intersection mode with coloring offered.
            assertEquals(1, dialog.modeCombo.getSelectedIndex());
            assertTrue(dialog.colorCheckBox.isEnabled());

            // The user picks difference: coloring is not offered.
            SwingUtilities.invokeAndWait(() -> dialog.modeCombo.setSelectedIndex(3));
            AppletFixture.awaitQueue();
            assertEquals(3, groupSet.getCombinationMode());
            assertFalse(dialog.colorCheckBox.isEnabled());

            // The user picks intersection again: coloring is offered again.
            SwingUtilities.invokeAndWait(() -> dialog.modeCombo.setSelectedIndex(1));
            AppletFixture.awaitQueue();
            assertEquals(1, groupSet.getCombinationMode());
            assertTrue(dialog.colorCheckBox.isEnabled());
        } finally {
            SwingUtilities.invokeAndWait(dialog::dispose);
            groupSet.setCombinationMode(0, false);
        }
    }

    /** Opens the shared group dialog with the project's groups loaded. */
    private static GroupDialog openDialog() throws Exception {
        GroupDialog[] dialog = new GroupDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new GroupDialog(MainFrame.getInstance()));
        dialog[0].loadGroups(MainFrame.getProject());
        SwingUtilities.invokeAndWait(() -> { });
        AppletFixture.awaitQueue();
        return dialog[0];
    }
}
