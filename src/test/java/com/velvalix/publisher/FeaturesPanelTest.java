package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.model.TopicIndexGroup;
import com.velvalix.shared.ui.TopicsPanel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The features side panel: rows chosen in the topic index select the documents of the
 * topics they show, and the selection outlives the panel's reloads.
 */
class FeaturesPanelTest {
   static TopicsPanel topics;
   static JTable table;

   @BeforeAll
   static void open() throws Exception {
      AppletFixture.start();
      AppletUi.click(AppletUi.menuItem("Show Features Frame"));
      topics = AppletUi.find(MainFrame.getInstance(), TopicsPanel.class, p -> true);
      table = AppletUi.find(topics, JTable.class, t -> true);
      AppletUi.await("table.getRowCount() > 1 && !\"\".equals(table.getValueAt(1, 0))", () -> table.getRowCount() > 1 && !"".equals(table.getValueAt(1, 0)));
   }

   /** The labels of the topics that the topic index group selects. */
   static String[] selectedTopics() {
      TopicIndexGroup group = (TopicIndexGroup) MainFrame.getProject().getDataSource().getItem(-10);
      ItemIdList axis = MainFrame.getProject().getAxis();
      int[] ids = group.isActive() ? group.getTags() : new int[0];
      String[] labels = new String[ids.length];
      for (int i = 0; i < ids.length; i++) {
         labels[i] = axis.getItem(ids[i]).getLabel();
      }
      return labels;
   }

   @Test
   void chosenRowsSelectTheirTopicsAcrossReloads() throws Exception {
      String[] shown = AppletUi.onEdt(() -> {
         table.setRowSelectionInterval(0, 0);
         return new String[] {(String) table.getValueAt(0, 0), (String) table.getValueAt(1, 0)};
      });
      AppletUi.await("selectedTopics().length == 1", () -> selectedTopics().length == 1);
      AppletFixture.awaitQueue();
      assertEquals(shown[0], selectedTopics()[0]);
      assertTrue(MainFrame.getProject().getDataSource().getItem(-10).getIds().length > 0);

      // A reload of the rows (every render does one) keeps the chosen row and sends no command.
      topics.refresh();
      AppletUi.onEdt(() -> null);
      AppletFixture.awaitQueue();
      assertArrayEquals(new int[] {0}, AppletUi.onEdt(table::getSelectedRows));
      assertArrayEquals(new String[] {shown[0]}, selectedTopics());

      // So a second row is added to the first, as a user's Ctrl+click does.
      AppletUi.onEdt(() -> {
         table.addRowSelectionInterval(1, 1);
         return null;
      });
      AppletUi.await("selectedTopics().length == 2", () -> selectedTopics().length == 2);
      assertArrayEquals(shown, selectedTopics());
   }

   /** The documents that carry the topic with this label in demo.map. */
   static int[] documentsOf(String topic) throws Exception {
      List<String[]> records = new ArrayList<>();
      for (String line : Files.readAllLines(Paths.get("stubs/standin/demo.map"))) {
         records.add(line.split(" \\| "));
      }
      String id = records.stream().filter(f -> f[0].equals("topic") && f[2].equals(topic)).findFirst().get()[1];
      return records.stream().filter(f -> f[0].equals("doc") && ("," + f[5]).contains("," + id + ":"))
            .mapToInt(f -> Integer.parseInt(f[1])).toArray();
   }

   @Test
   void eachChosenTopicShowsItsOwnDocuments() throws Exception {
      for (String topic : new String[] {"wind", "hydrogen", "solar"}) {
         AppletUi.onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
               if (topic.equals(table.getValueAt(row, 0))) {
                  table.setRowSelectionInterval(row, row);
               }
            }
            return null;
         });
         AppletUi.await(topic + " chosen", () -> Arrays.asList(selectedTopics()).equals(List.of(topic)));
         AppletFixture.awaitQueue();
         // The Top 10 list and the documents marked on the map.
         int[] top = MainFrame.getProject().getTopDocuments().getIds().clone();
         int[] marked = MainFrame.getProject().getDataSource().getItem(-10).getIds().clone();
         Arrays.sort(top);
         Arrays.sort(marked);
         assertArrayEquals(documentsOf(topic), top, topic);
         assertArrayEquals(documentsOf(topic), marked, topic);
      }
   }

   @Test
   void theTop10PageListsTheSelectedDocuments() throws Exception {
      AppletUi.onEdt(() -> {
         table.setRowSelectionInterval(0, 0);
         return null;
      });
      AppletUi.await("selectedTopics().length == 1", () -> selectedTopics().length == 1);
      AppletFixture.awaitQueue();
      int top = MainFrame.getProject().getTopDocuments().getIds().length;
      assertTrue(top > 0);

      AppletUi.onEdt(() -> {
         AppletUi.find(MainFrame.getInstance(), AbstractButton.class, b -> "Top 10".equals(b.getText())).doClick();
         return null;
      });
      String range = "1-" + Math.min(10, top) + " / " + top;
      AppletUi.await("AppletUi.find(MainFrame.getInstance(), JLabel.class, l -> range.equals(l.getText())) != null", () -> AppletUi.find(MainFrame.getInstance(), JLabel.class, l -> range.equals(l.getText())) != null);
   }
}
