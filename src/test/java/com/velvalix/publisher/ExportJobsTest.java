package com.velvalix.publisher;

import static com.velvalix.publisher.AppletUi.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui.DocBrowserTool;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui.ExportDialog;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The viewer's list of selected documents is exported (its Export button) to
 * numbered text files, sent to the web application, or its titles copied to the clipboard; File >
 * Export… on the Document tab writes the shown document. The file dialog is answered by setting
 * the chosen file on it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportJobsTest {
   static final List<Integer> IDS = List.of(0, 1, 2, 3);
   static DocumentViewer viewer;
   static AbstractButton export;

   @BeforeAll
   static void selectDocuments() throws Exception {
      AppletFixture.start();
      MainFrame.runCommand(new DocumentSelectionCommand(new ArrayList<>(IDS), true, true));
      AppletFixture.awaitQueue();
      click(awaitMenuItem(com.velvalix.publisher.Messages.getMessages().getString("Document_Viewer")));
      viewer = ((DocBrowserTool) MainFrame.getInstance().findView("DocBrowserTool")).getPanel();
      export = button(viewer.getContentPane(), Messages.getMessages().getString("Export"));
      awaitEnabled(export);
   }

   /** Clicks Export and answers the format question with the option of this label. */
   private static void export(String option) throws Exception {
      clickLater(export);
      ExportDialog dialog = window(ExportDialog.class, d -> true);
      click(button(dialog.getContentPane(), option));
      click(button(dialog.getContentPane(), Messages.getMessages().getString("OK")));
   }

   private static Set<String> documents(boolean text) {
      Set<String> all = new TreeSet<>();
      for (int id : IDS) {
         all.add(text ? MainFrame.getProject().getRenderer().getLabel(id).getText().trim()
               : MainFrame.getProject().getRenderer().getLabel(id).getTitle());
      }
      return all;
   }

   @Test
   @Order(1)
   void plainTextGoesToNumberedFiles() throws Exception {
      Path dir = Files.createTempDirectory("export");
      export(Messages.getMessages().getString("Plain_text_document(s)"));
      chooseFile(dir.resolve("doc").toFile());
      awaitStatus(MessageFormat.format(Messages.getMessages().getString("n_documents_were_exported."), IDS.size()));
      Set<String> written = new TreeSet<>();
      for (int i = 1; i <= IDS.size(); i++) {
         written.add(Files.readString(dir.resolve("doc" + i + ".txt")).trim());
      }
      assertEquals(documents(true), written);
   }

   @Test
   @Order(2) // it changes the viewer's list to the documents around document 3
   void fileExportWritesTheShownDocumentToTheChosenName() throws Exception {
      // Document 3 on the viewer's Document tab: File > Export… writes it to the name given, with
      // .txt added.
      MainFrame.runCommand(new SelectDocumentCommand(3));
      AppletFixture.awaitQueue();
      JTabbedPane tabs = find(viewer.getContentPane(), JTabbedPane.class, x -> true);
      SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
      AppletFixture.awaitQueue();
      JMenuItem fileExport = awaitMenuItem(Messages.getMessages().getString("Export..."));
      awaitEnabled(fileExport);
      clickLater(fileExport);
      ExportDialog dialog = window(ExportDialog.class, d -> true);
      click(button(dialog.getContentPane(), Messages.getMessages().getString("Plain_text_document(s)")));
      click(button(dialog.getContentPane(), Messages.getMessages().getString("OK")));
      Path file = Files.createTempDirectory("export").resolve("current");
      chooseFile(file.toFile());
      // (The status line may already show the late answer to the document pick, so the file is
      // awaited.)
      Path written = Paths.get(file + ".txt");
      for (int i = 0; i < 200 && !(Files.exists(written) && Files.size(written) > 0); i++) {
         Thread.sleep(50);
      }
      assertEquals(MainFrame.getProject().getRenderer().getLabel(3).getText().trim(), Files.readString(written).trim());
   }

   @Test
   @Order(1)
   void webappGetsTheIdsAndShowsItsPage() throws Exception {
      AppletFixture.shown.clear();
      export("Send to Webapp");
      for (int i = 0; i < 200 && AppletFixture.shown.isEmpty(); i++) {
         Thread.sleep(50);
      }
      // export_docs_page + the id the web app answered, in export_docs_target.
      String[] shown = AppletFixture.shown.get(0).split(" ");
      assertTrue(shown[0].matches("http://[^ ]*/app/exported\\.html\\?id=\\d+"), shown[0]);
      assertEquals("export", shown[1]);
      // The web app's page lists the documents whose ids it received.
      String page;
      try (InputStream in = new URL(shown[0]).openStream()) {
         page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      assertTrue(page.contains(IDS.size() + " documents were sent"), page);
      for (String title : documents(false)) {
         assertTrue(page.contains(title), title);
      }

      // The second web app option uses the _2 page and target.
      AppletFixture.shown.clear();
      export("Send to Webapp 2");
      for (int i = 0; i < 200 && AppletFixture.shown.isEmpty(); i++) {
         Thread.sleep(50);
      }
      assertTrue(AppletFixture.shown.get(0).matches("http://[^ ]*/app/exported\\.html\\?id=\\d+ export2"), AppletFixture.shown.toString());
   }

   @Test
   @Order(1)
   void clipboardGetsTheTitles() throws Exception {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(""), null);
      export(com.velvalix.publisher.Messages.getMessages().getString("Copy_Document_IDs_to_Clipboard"));
      AppletFixture.awaitQueue();
      String copied = "";
      for (int i = 0; i < 200 && copied.isEmpty(); i++) {
         Thread.sleep(50);
         copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      }
      assertEquals(documents(false), new TreeSet<>(List.of(copied.split("\n"))));
   }
}
