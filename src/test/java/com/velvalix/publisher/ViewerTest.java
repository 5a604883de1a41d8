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
import com.velvalix.shared.ui2.Layout;


import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 19 and 20 with the map open: the document viewer (Ctrl+D) shows the document the user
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

   @Test
   void theDocumentTabShowsThePickedDocument() throws Exception {
      showTab(1);
      Layout html = AppletUi.find(viewer.getContentPane(), Layout.class, l -> true);
      // The text of document 0 in demo.map.
      assertTrue(AppletUi.waitFor(() -> html.search(0, "perovskite layer on silicon", false, false) >= 0));
   }

   @Test
   void theSelectButtonsAddToAndRemoveFromTheSelection() throws Exception {
      // On the Document tab the button acts on the shown document.
      showTab(1);
      click(AppletUi.publisher("Select_Doc"));
      assertTrue(AppletUi.waitFor(() -> selectedIds().length == 1), "selected " + selectedIds().length);
      assertArrayEquals(new int[] {0}, selectedIds());

      // The Selection context lists the selected documents.
      click(AppletUi.publisher("Selection"));
      assertTrue(AppletUi.waitFor(() -> current().getContextMode() == 5));
      assertEquals(1, current().getContext().getChildren().length);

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
      assertTrue(AppletFixture.shown.get(0).matches("http://[^ ]*/app/doc\\?id=0 document"), AppletFixture.shown.toString());
   }
}
