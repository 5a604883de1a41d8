package com.velvalix.publisher.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.model.DocGroup;

import java.util.Date;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * Editing a group: the properties dialog builds the DocGroup that SaveAndCloseListener and
 * ApplyAndCloseListener send as a GroupDataItem.
 */
class GroupPropertiesDialogTest {

    /** A query group with every field the dialog asks for already loaded */
    private static DocGroup queryGroup() {
        DocGroup group = new DocGroup(-1, null);
        group.setGroupType((byte) 2);
        group.setName("Old name");
        group.setQueryString("rivers");
        group.setEnabled(false);
        group.setPublished(false);
        group.setNumDocs(12);
        group.setStartTime(new Date(0));
        group.setEndTime(new Date(1000000));
        return group;
    }

    @Test
    void changedGroupCarriesOnlyTheEditedFields() {
        GroupPropertiesDialog dialog = new GroupPropertiesDialog(new JFrame(), queryGroup());
        assertNull(dialog.createGroup());

        dialog.nameField.setText("New name");
        dialog.publishedBox.setSelected(true);
        DocGroup changes = dialog.createGroup();

        assertEquals("New name", changes.getName());
        // Published is kept as the hidden flag.
        assertTrue(changes.isPublished());
        assertEquals(2, changes.getGroupType());
        assertFalse(changes.hasData(2048), "the query string was not edited");
    }

    @Test
    void newGroupKeepsTheFieldsThatWereNotEdited() {
        GroupPropertiesDialog dialog = new GroupPropertiesDialog(new JFrame(), queryGroup());
        dialog.nameField.setText("New name");

        DocGroup group = dialog.inheritKeyBindings();

        assertEquals("New name", group.getName());
        assertEquals("rivers", group.getQueryString());
        assertEquals(12, group.getNumDocs());
        assertEquals(new Date(1000000), group.getEndTime());
    }
}
