package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.ui.DocBrowserTool;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui2.FlatToggleButton;
import com.velvalix.shared.ui2.Layout;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the map open, the document viewer (Ctrl+D) shows the document the user
 * picked on the map, adds it to and removes it from the selection, lists the selection, and
 * opens the original document in the page's document frame.
 */
class ViewerTest {
   private static DocumentViewer viewer;

   @BeforeAll
   static void start() throws Exception {
      AppletFixture.start();
      viewer = ((DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool")).getPanel();
      AppletUi.clickMenuItem(AppletUi.publisher("Document_Viewer"));
      assertTrue(AppletUi.waitFor(viewer::isShowing));
      // Document 0, as a click on it in the map picks it.
      MainFrame.runCommand(new SelectDocumentCommand(0));
      AppletFixture.awaitQueue();
   }

   private static AbstractButton button(String text) {
      return AppletUi.find(viewer.getContentPane(), AbstractButton.class, AppletUi.labelled(text));
   }

   /** Clicks the viewer's button once it reads this text (the viewer relabels it as the list changes). */
   private static void click(String text) throws Exception {
      assertTrue(AppletUi.waitFor(() -> button(text) != null && button(text).isEnabled()), text);
      AbstractButton button = button(text);
      SwingUtilities.invokeAndWait(button::doClick);
      AppletFixture.awaitQueue();
   }

   private static ParentPanel current() {
      return (ParentPanel) MainFrame.getProject().getCache().current();
   }

   /** Shows the Summary (0) or the Document (1) tab. */
   private static void showTab(int index) throws Exception {
      JTabbedPane tabs = AppletUi.find(viewer.getContentPane(), JTabbedPane.class, t -> true);
      // The viewer first shows the tab of the current state, as it does after every change.
      assertTrue(AppletUi.waitFor(() -> tabs.getSelectedIndex() == current().getDisplayMode()));
      SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(index));
      AppletFixture.awaitQueue();
      assertTrue(AppletUi.waitFor(() -> current().getDisplayMode() == index));
   }

   /** The publisher's document selection, as the map shows it. */
   private static int[] selectedIds() {
      return ((MapPublisher) MainFrame.getProject()).getSelection2().getSelectedIds();
   }

   /** The start of the document's text in demo.map. */
   private static String text(int id) throws Exception {
      for (String line : Files.readAllLines(Paths.get("stubs/standin/demo.map"))) {
         String[] field = line.split(" \\| ");
         if (field[0].equals("doc") && field[1].equals(String.valueOf(id))) {
            return field[8].substring(0, 40);
         }
      }
      throw new AssertionError("no document " + id);
   }

   /** Waits until the Document tab shows the text of the current document, other than before. */
   private static int awaitCurrentText(int before) throws Exception {
      Layout html = AppletUi.find(viewer.getContentPane(), Layout.class, l -> true);
      AppletUi.await("the text of the current document", () -> {
         int id = current().getCurrentDoc();
         try {
            return id >= 0 && id != before && html.search(0, text(id), false, false) >= 0;
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      // And it is drawn: the screen shows dark text pixels where the text is.
      Robot screen = new Robot();
      AppletUi.await("the text drawn on the screen", () -> {
         Rectangle inside = new Rectangle(html.getLocationOnScreen(), html.getSize());
         inside.grow(-10, -10);
         BufferedImage shot = screen.createScreenCapture(inside);
         int dark = 0;
         for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
               dark += (shot.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
            }
         }
         return dark > 200;
      });
      return current().getCurrentDoc();
   }

   @Test
   void theDocumentTabFollowsTheCurrentDocument() throws Exception {
      // The tool bar's toggle closes the viewer and opens it again, in step with the menu item.
      AbstractButton toggle = AppletUi.find(MainFrame.getInstance(), FlatToggleButton.class,
            AppletUi.labelled(AppletUi.publisher("Document_Viewer")));
      AppletUi.click(toggle);
      assertTrue(AppletUi.waitFor(() -> !viewer.isShowing()));
      AppletUi.click(toggle);
      assertTrue(AppletUi.waitFor(viewer::isShowing));

      // A click on a document in the map.
      MainFrame.runCommand(new SelectDocumentCommand(0));
      AppletFixture.awaitQueue();
      showTab(1);
      int doc = awaitCurrentText(-1);
      click(AppletUi.shared("Next"));
      doc = awaitCurrentText(doc);
      click(AppletUi.shared("Previous"));
      doc = awaitCurrentText(doc);

      // A row picked on the Summary tab is shown when the Document tab is.
      showTab(0);
      SwingUtilities.invokeAndWait(() -> viewer.documentTable.changeSelection(2, 0, false, false));
      AppletFixture.awaitQueue();
      showTab(1);
      doc = awaitCurrentText(doc);
      AppletUi.awaitEnabled(button("View Original"));

      // A click on another document opens a new context; Back and Forward walk the history.
      MainFrame.runCommand(new SelectDocumentCommand(1));
      AppletFixture.awaitQueue();
      doc = awaitCurrentText(doc);
      click(AppletUi.shared("Back"));
      doc = awaitCurrentText(doc);
      click(AppletUi.shared("Forward"));
      awaitCurrentText(doc);
   }

   @Test
   void theSelectButtonsAddToAndRemoveFromTheSelection() throws Exception {
      // On the Document tab the button acts on the shown document.
      showTab(1);
      click(AppletUi.publisher("Select_Doc"));
      assertTrue(AppletUi.waitFor(() -> selectedIds().length == 1), "selected " + selectedIds().length);
      assertArrayEquals(new int[] {current().getCurrentDoc()}, selectedIds());

      // The Selection context lists the selected documents.
      click(AppletUi.publisher("Selection"));
      assertTrue(AppletUi.waitFor(() -> current().getContextMode() == 5));
      assertEquals(1, current().getContext().getChildren().length);
      // Back to the document's list and Forward to the selection's again: the viewer follows.
      click(AppletUi.shared("Back"));
      click(AppletUi.shared("Forward"));
      assertTrue(AppletUi.waitFor(() -> current().getContextMode() == 5 && !button(AppletUi.shared("Forward")).isEnabled()));

      // On the Summary tab the button acts on the whole list.
      showTab(0);
      click(AppletUi.publisher("Unsel._All"));
      assertTrue(AppletUi.waitFor(() -> selectedIds().length == 0));
   }

   @Test
   void viewOriginalOpensTheDocumentInTheDocumentFrame() throws Exception {
      AppletFixture.shown.clear();
      click("View Original");
      assertTrue(AppletUi.waitFor(() -> !AppletFixture.shown.isEmpty()));
      // doc_view_target from the page; the stand-in serves the document link doc?id=N.
      assertTrue(AppletFixture.shown.get(0).matches("http://[^ ]*/app/doc\\?id=" + current().getCurrentDoc() + " document"),
            AppletFixture.shown.toString());
   }
}
