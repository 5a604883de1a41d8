/*
 * Wires a document browser dialog to shared model objects and keeps its widgets in step with them.
 * The constructor takes the shared objects from the Visualization, then buildUi creates every
 * widget and renderer before the font and row-height settings are applied, so that order must
 * hold. Model data reaches the widgets through update, which routes each value by event type and
 * skips arrays it has already shown. Refresh, reset and view-mode changes computed on other
 * threads go to the event thread through runnables. The current history entry, a ParentPanel,
 * drives button enablement, status text and the font refresh.
 */
package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.NavigateCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.ChildProvider;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.DocumentSelection;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.ItemIdList;
import com.velvalix.shared.model.ItemRef;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.Layout;
import com.velvalix.shared.ui2.IntHashtable;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RadioButtonModel;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SingleBevelBorder;
import com.velvalix.shared.ui2.SizeGroup;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.SwingHelper;
import com.velvalix.shared.ui2.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Non-modal dialog that shows the document list and topic summary on one tab and a single
 * document's text and topics on the other. Model events arrive through update; work started off
 * the event thread is handed to it with SwingUtilities.invokeLater.
 */
public class DocumentViewer extends BaseDialog implements RowUpdateListener {
   
   /**
    * Localized once, when the class loads; public so other classes can show the same placeholder
    * text.
    */
   public static final String loadingText = Messages.getMessages().getString("Loading...");
   /**
    * The localized retrieval message is wrapped in an HTML body so it can be handed to an HTML
    * view as a complete page.
    */
   static final String documentTextHtml = "<HTML><BODY>" + Messages.getMessages().getString("Retrieving_document_text...") + "</BODY></HTML>";
   boolean busy = false;
      
   //  Inter-class shared objects
   protected MainFrame application;
   /**
    * The constructor fills each of the shared fields below from one getter on this model.
    */
   protected Visualization model;
   protected CurrentSelection contourSource;
   private GroupCollection groupSelection;
   private DocumentSelection alertSource;
   LabelTable sorter;
   private ItemIdList clumpSource;
   /**
    * Navigation history; its current() entry is cast to ParentPanel wherever it is read, and
    * hasPrevious/hasNext decide whether the back and forward buttons are enabled.
    */
   public DocBrowserHistory selectionState;
   private DocumentSettings preferences;

   // Widgets, containers and renderers
   private JPanel northPanel;
   private JPanel navPanel;
   protected JPanel groupPanel;
   protected JPanel toolPanel;
   private BorderedButton backButton;
   private BorderedButton forwardButton;
   /**
    * These view buttons share one ButtonGroup; alertButton is created only in knet mode, so it
    * stays null otherwise.
    */
   BorderedButton groupButton;
   BorderedButton circleButton;
   BorderedButton contourButton;
   BorderedButton alertButton;
   BorderedButton clumpButton;
   protected ButtonGroup viewButtons;
   private BorderedButton findButton;
   BorderedButton exportButton;
   /**
    * Left null in debug mode, which is why every use of it is guarded by a null check.
    */
   private BorderedButton printButton;
   BorderedButton previousButton;
   BorderedButton nextButton;
   private JButton openOriginalButton;
   /**
    * Holds the Summary tab at index 0 and the Document tab at index 1, in the order buildUi adds
    * them.
    */
   JTabbedPane tabs;
   JPanel summaryPanel;
   JTable summaryTable;
   JScrollPane summaryScroll;
   TopicTableModel summaryModel;
   JScrollPane documentScroll;
   DocumentTableModel documentModel;
   /**
    * Sorting wrapper around documentModel; selectDocById uses it to turn a model row into the row
    * shown on screen.
    */
   TableSorter documentSelection;
   public JTable documentTable;
   /**
    * Column 0 as it was at build time; showHiddenColumn removes it from the column model and puts
    * it back.
    */
   TableColumn hiddenColumn;
   /**
    * Column 2 at build time; it absorbs the width freed when hiddenColumn is taken out and gives
    * it back when the column returns.
    */
   TableColumn remainderColumn;
   TableColumnModel documentColumns;
   WrappedLabel summaryStatus;
   protected JPanel documentPanel;
   JTable documentPanelTable;
   JScrollPane documentPanelScroll;
   TopicTableModel documentPanelModel;
   /**
    * Shows the document HTML; dispose stops its loading and lockGlassPane marks it busy.
    */
   Layout documentPanelHtml;
   private WrappedLabel documentPanelStatus;
   private PercentCellRenderer titleRenderer;
   private IconCellRenderer subjectRenderer;
   TwoLineCellRenderer dateRenderer;
   LoadResultCellEditor cellEditor;
   private RowRenderer extraRenderer;
   private AlignedCellRenderer summaryCellRenderer;
   private FindTool findTool = null;

   /**
    * Last document list installed by update; it is compared by reference, so passing the same
    * array again does nothing, while a new array with equal contents is reloaded.
    */
   ChildEntry[] docs = null;
   /**
    * Id of the document to keep selected; -1 matches no document, so selectDocById leaves the
    * selection alone.
    */
   int  selectedDocId = -1;
   /**
    * buildUi sets this to 1; on the first show, 0 selects the Summary tab and any other value
    * selects the Document tab.
    */
   int activeTab = -1;
   /**
    * Topic arrays last shown in each tab, kept for the same reference check update makes on
    * document lists.
    */
   ItemRef[] summaryItems = null;
   String currentDocText = null;
   ItemRef[] documentItems = null;
   /**
    * True while hiddenColumn is in the column model; it starts true because buildUi adds every
    * column.
    */
   boolean columnsShown = true;
   boolean hasSelection = false;
   /**
    * Makes setVisible choose the tab only the first time the dialog is shown.
    */
   boolean initialized = false;
   /**
    * Replaced when an AppearancePrefs value arrives through update.
    */
   ColorScheme viewSettings = null;
   /**
    * Read once, when the dialog is created.
    */
   DateFormat dateFormat = Application.getPreferenceData().getSystemPreferences().getDateFormat();
   
   /**
    * The model fields must be set before buildUi, and applyFont and applyRowHeight must run after
    * it, because they use the renderers and tables that buildUi creates.
    */
   public DocumentViewer( DocBrowserTool docBrowserTool, MainFrame application, Visualization model, DocumentSettings preferences )
   {
      super( application, Messages.getMessages().getString("Document_Viewer"), false );
      new IntHashtable();
      this.application = application;
      // A visible glass pane with a mouse listener takes mouse events away from the dialog, so
      // input is blocked while lockGlassPane shows it.
      getGlassPane().addMouseListener(new NullMouseAdapter(this));
      this.model = model;
      this.contourSource = model.getStatusTracker();
      this.groupSelection = model.getDataSource();
      this.alertSource = model.getSelection();
      this.sorter = model.getRenderer();
      this.clumpSource = model.getAxis();
      selectionState = model.getCache();
      this.preferences = preferences;
      // The 512x300 size is only a default; restoreBounds may replace it with the bounds saved
      // under DOC_VIEWER_POS.
      setSize( 512, 300 );
      addComponentListener( new ViewerComponentListener(this) );
      restoreBounds("DOC_VIEWER_POS");
      AppearancePrefs p = Application.getPreferenceData().getAppearancePrefs();
      viewSettings = p.getColorScheme();
      // Registers for appearance changes; they come back through update with an AppearancePrefs
      // value.
      p.addObserver(this, 2);
      buildUi();
      pack();
      applyFont();
      applyRowHeight();
      addWindowListener(new ViewerWindowListener(this));
   }

   @Override
   public void dispose() {
       documentPanelHtml.stopLoading();
       super.dispose();
   }
   
   @Override
   public final void lockGlassPane(boolean lock) {
      if (lock) {
         getGlassPane().setVisible(true);
         getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      } else {
         getGlassPane().setVisible(false);
         getGlassPane().setCursor(Cursor.getDefaultCursor());
      }
      documentPanelHtml.setBusy(lock);
   }
   
   @Override
   public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible && !initialized ) {
         initialized = true;
         if (activeTab == 0) {
             if (tabs.getSelectedComponent() != summaryPanel)
                 tabs.setSelectedComponent(summaryPanel);
         }
         else {
             if (tabs.getSelectedComponent() != documentPanel)
                 tabs.setSelectedComponent(documentPanel);
         }
      }
   }
   
   /**
    * Returns as soon as the runnable is queued; the lock is held only while queuing, and the flags
    * are handed unchanged to the refresh runnable on the event thread.
    */
   public final synchronized void postRefresh(final int modificationFlags) {
       SwingUtilities.invokeLater(new ViewerRefreshRunnable(this, modificationFlags));
   }
   
   /**
    * Queues the reset runnable the same way postRefresh does; an exception raised while queuing is
    * printed to standard output and not rethrown.
    */
   public final synchronized void clearDocData(int modificationFlags) {
        try {
            SwingUtilities.invokeLater(new ViewerResetRunnable(this, modificationFlags));
        } catch (Exception e) {
           System.out.println("Exception while clearing doc browser data: "+e);
        }
    }
   
   /**
    * Sets the back and forward buttons from the history's hasPrevious and hasNext, through
    * SwingHelper.setEnabledLater.
    */
   public final synchronized void inheritKeyBindings() {
      SwingHelper.setEnabledLater(backButton, selectionState.hasPrevious());
      SwingHelper.setEnabledLater(forwardButton, selectionState.hasNext());
   }

   /**
    * The context mode stays -1 when the history has no current entry. The computed flags go to
    * ViewModeUpdater on the event thread, and this method changes no widget directly.
    */
   public synchronized void refreshState()
   {
      int dataType = -1;
      ParentPanel dbs = (ParentPanel)selectionState.current();
      if (dbs != null) {
         dataType = dbs.getContextMode();
      }
      int[] groups = groupSelection.getSelectedIds();
      hasSelection = groups.length > 0;
      // Short-circuit evaluation means getItem runs only for exactly one selected id in mode 0.
      // For example, ids {7} in mode 0 whose group type is 2 give true, while two ids give false.
      boolean singleGroup =(groups.length == 1 && dataType == 0 && groupSelection.getItem(groups[0]).getGroupType() == 2);
      boolean hasAlert = alertSource.getCurrentDocument() != null;
      boolean hasFilter = model.getFilter() != null;
      SwingUtilities.invokeLater(new ViewModeUpdater(this, dataType,hasFilter, hasAlert, singleGroup));
   }

   /**
    * Starts by disabling every document action, so any early return leaves them disabled.
    */
   public synchronized void updateButtons()
   {
      SwingHelper.setEnabledLater(findButton,false);
      SwingHelper.setEnabledLater(exportButton,false);
      if (printButton != null) {
         SwingHelper.setEnabledLater(printButton,false);
      }
      SwingHelper.setEnabledLater(openOriginalButton,false);
      ParentPanel dbs = (ParentPanel)selectionState.current();
      if (dbs == null) {
         return;
      }
      // In display mode 1 the buttons come back only when a current document exists (id other than
      // -1). In any other mode the entry is asked for its nodes, and SelectionUpdateListener
      // receives the answer.
      if (dbs.getDisplayMode() == 1) {
         if (dbs.getCurrentDoc() != -1) {
            // There is a document.  Enable the buttons.
            SwingHelper.setEnabledLater(findButton,true);
            SwingHelper.setEnabledLater(exportButton,true);
            if (printButton != null) {
               SwingHelper.setEnabledLater(printButton,true);
            }
            SwingHelper.setEnabledLater(openOriginalButton,true);
         }
      }
      else {
         dbs.requestNodes(new SelectionUpdateListener(this));
      }
   }
   
   /**
    * The size setting maps "Small" to 10 points and "Large" to 14; any other value, such as
    * "Medium", gives 12.
    */
   public final void applyFont() {
      String fontName = preferences.getFontType();
      String size = preferences.getFontSize();
      int fontSize = 12;
      if (size.equals("Small"))
         fontSize = 10;
      else if (size.equals("Large"))
         fontSize = 14;
      Font plainFont = new Font(fontName, Font.PLAIN, fontSize);
      Font boldFont  = new Font(fontName, Font.BOLD, fontSize);
      summaryCellRenderer.setCellFont(plainFont);
      titleRenderer.setCellFont(plainFont);
      // The date renderer is the only one given both a bold and a plain font.
      dateRenderer.setFonts(boldFont, plainFont);
      cellEditor.setFont(plainFont);
      extraRenderer.setCellFont(plainFont);
      // The HTML view is reset from the current entry's query text; any exception is swallowed so
      // the repaint below still happens.
      ParentPanel dbs = (ParentPanel)selectionState.current();
      if (dbs != null) {
         try {
            documentPanelHtml.setHtml(dbs.getQueryText());
         } catch (Exception ignored) {
         }
      }
      repaint();
   }
   
   /**
    * Row height is the date renderer's preferred height once it is set to the configured number of
    * summary lines, so every row fits that many lines.
    */
   public final void applyRowHeight() {
      int lineCount = preferences.getSummaryLines();
      dateRenderer.setRowCount(lineCount);
      int height = dateRenderer.getPreferredSize().height;
      documentTable.setRowHeight(height);
      // A table that is not visible is only given the new row height, without a layout pass.
      if (documentTable.isVisible()) {
         documentTable.revalidate();
         documentScroll.repaint();
      }
   }
   
   /**
    * The find tool is looked up by name once and cached; if the lookup returns null, the next call
    * tries again.
    */
   public final synchronized void showFindTool() {
      if (findTool == null) {
         findTool = (FindTool)application.findView("FindTool");
      }
      if (findTool != null) {
         findTool.showFindWindow();
      }
   }
   
   /**
    * Only the document table is handled, and calls for other tables do nothing. The parameter
    * sorter hides the field, so this.sorter below is the LabelTable while sorter.sortByColumn is
    * the table's TableSorter.
    */
   public final void sortDocuments(TableSorter sorter, JTable table, int column, boolean ascending) {
      if (table == documentTable) {
         MainFrame.getInstance().setBusy(true);
         MainFrame.openFile(Messages.getMessages().getString("Sorting_document_list._This_may_take_a_few_minutes..."));
         getGlassPane().setVisible(true);
         getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));

         // The ids of every child in the current context are collected so they can be marked with
         // flag 544 before sorting.
         ParentPanel dbs = (ParentPanel)selectionState.current();
         ChildProvider cp = dbs.getContext();
         ChildEntry[] childList = cp.getChildren();
         int[] markIdList = new int[childList.length];
         for (int i = 0; i < childList.length; i++) {
            markIdList[i] = childList[i].getId();
         }
         this.sorter.markLabels(markIdList, 544);
         // Loops until the LabelTable reports flag 544 on every marked id, calling
         // InterruptibleThread.await on this viewer with 100 ms while holding its lock for each
         // pass.
         while (!this.sorter.hasLabelFlags(markIdList, 544)) {
            synchronized(this) {
               InterruptibleThread.await(this, 100L);
            }
         }
         summaryStatus.setText(Messages.getMessages().getString("Sorting_document_list._This_may_take_a_few_minutes..."));
         summaryStatus.repaint();

         // The status line shows the sorting message during the sort and is cleared afterwards;
         // the glass pane and busy state are then undone in the reverse of the order they were
         // set.
         sorter.sortByColumn(column, ascending);
         summaryStatus.setText("");
         getGlassPane().setVisible(false);
         getGlassPane().setCursor(Cursor.getDefaultCursor());
         MainFrame.getInstance().setBusy(false);
         MainFrame.openFile("");
      }
   }

   /**
    * Each branch returns on a null value, except event 2, where null clears the HTML view. Arrays
    * already on display are skipped by reference, and event types with no branch are ignored
    * unless the value is an AppearancePrefs.
    */
   public void update(int eventType, Object value)
   {
      if (eventType == 1
          | eventType == 64)
      {
         if (value == null) {
            return;
         }
         // Events 1 and 64 both carry the document list, but only event 1 rebuilds the status text
         // below.
         ChildEntry[] docList = (ChildEntry[])value;
         if (docList != docs)
         {
            // Any open edit is cancelled before the model changes, so the editor does not write to
            // a row of the replaced list.
            if (cellEditor != null) {
                cellEditor.cancelCellEditing();
            }
            documentModel.setDocuments(docList);
            documentTable.revalidate();
            documentScroll.repaint();
            docs = docList;
            // Selects the remembered document again in the new list; if it is absent, the table
            // selection is left as it is.
            selectDocById(selectedDocId);
         }
         if (eventType == 1)
         {
            ParentPanel dbs = (ParentPanel)selectionState.current();
            summaryStatus.setText(buildStatusText(dbs, docList));
         }
      }
      else if (eventType == 4) {
         if (value == null) {
            return;
         }
         ItemRef[] summaries = (ItemRef[])value;
         if (summaries != summaryItems)
         {
            // The topic ids are copied in order, so topics with ids 5 and 9 become {5, 9}, and
            // they replace range 4 of clumpSource.
            int[] idList = new int[summaries.length];
            for (int resultLoop = 0; resultLoop < idList.length; resultLoop++) {
               idList[resultLoop] = summaries[resultLoop].getId();
            }
            clumpSource.replaceRange(idList, 4);
            summaryModel.setTopics(summaries);
            summaryTable.revalidate();
            summaryScroll.repaint();
            summaryItems = summaries;
         }
      }
      else if (eventType == 8) {
         if (value == null) {
            return;
         }
         ItemRef[] summaries = (ItemRef[])value;
         // Same as the summary branch, but it fills the Document tab's topic table and tracks
         // documentItems.
         if (summaries != documentItems)
         {
            int[] idList = new int[summaries.length];
            for (int resultLoop = 0; resultLoop < idList.length; resultLoop++) {
               idList[resultLoop] = summaries[resultLoop].getId();
            }
            clumpSource.replaceRange(idList, 4);
            documentPanelModel.setTopics(summaries);
            documentPanelTable.revalidate();
            documentPanelScroll.repaint();
            documentItems = summaries;
         }
      }
      else if (eventType == 2) {
         try {
            // A null text reloads the view and clears both the progress listener and the
            // remembered text.
            if (value == null) {
               documentPanelHtml.reload();
               model.setProgressListener(null);
               currentDocText = null;
               return;
            }
            String textBuffer = (String)value;
            documentPanelHtml.setHtml(textBuffer);
            // The HTML view becomes the model's progress listener only after its content has been
            // set without error; on failure the listener and text are cleared.
            model.setProgressListener(documentPanelHtml);
            currentDocText = textBuffer;
         }
         catch (Exception e) {
            model.setProgressListener(null);
            currentDocText = null;
            System.out.println("Exception while setting document text: "+e);
         }

      }
      else if (value instanceof AppearancePrefs) {
         // Reached only for event types not matched above; it stores the new color scheme and
         // repaints.
         viewSettings = ((AppearancePrefs)value).getColorScheme();
         repaint();
      }
   }

   /**
    * Each north-panel piece is placed relative to the one before it (navigation, view buttons,
    * glue, tools), so the order in which they are added matters; the two tabs follow, and the
    * column widths are measured last.
    */
   protected void buildUi()
   {
      Container contentPanel = getContentPane();
      Font defaultFont = contentPanel.getFont();
      Font smallFont = new Font(defaultFont.getName(), Font.PLAIN, 9);
      Font italicFont = new Font(defaultFont.getName(), Font.ITALIC, defaultFont.getSize());
      final SizeRegistry rootSizeRegistry = new SizeRegistry();
      northPanel = new JPanel(rootSizeRegistry);
      contentPanel.add(northPanel, BorderLayout.NORTH);
      navPanel = new JPanel();
      navPanel.setLayout(new BoxLayout(navPanel,BoxLayout.X_AXIS));
      navPanel.setBorder(new SingleBevelBorder(0));
      northPanel.add(navPanel);
      ImageIcon backIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_back.gif"));
      ImageIcon backDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_back_grey.gif"));
      backButton = new BorderedButton(Messages.getMessages().getString("Back"), backIcon);
      backButton.setToolTipText(Messages.getMessages().getString("Go_to_the_previous_context_in_doc_list_history"));
      backButton.setFont(smallFont);
      backButton.setDisabledIcon(backDisableIcon);
      backButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      backButton.setHorizontalTextPosition(AbstractButton.CENTER);
      backButton.addActionListener(new ItemActionListener2(this));
      navPanel.add(backButton);
      ImageIcon forwardIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_forward.gif"));
      ImageIcon forwardDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_forward_grey.gif"));
      forwardButton = new BorderedButton(Messages.getMessages().getString("Forward"), forwardIcon);
      forwardButton.setToolTipText(Messages.getMessages().getString("Go_to_the_next_context_in_the_doc_list_history"));
      forwardButton.setFont(smallFont);
      forwardButton.setDisabledIcon(forwardDisableIcon);
      forwardButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      forwardButton.setHorizontalTextPosition(AbstractButton.CENTER);
      forwardButton.addActionListener(new ItemActionListener(this));
      navPanel.add(forwardButton);
      groupPanel = new JPanel();
      groupPanel.setLayout(new BoxLayout(groupPanel,BoxLayout.X_AXIS));
      groupPanel.setBorder(new SingleBevelBorder(0));
      // The glue added after groupPanel is the stretching item, so the tool panel is pushed to the
      // right edge.
      northPanel.add(groupPanel, new RelativeConstraint(navPanel, 2, 0, 102));
      viewButtons = new ButtonGroup();
      buildGroupButtons(smallFont);
      Component spacer = Box.createHorizontalGlue();
      northPanel.add(spacer, new RelativeConstraint(groupPanel, 2, 0, 102));
      rootSizeRegistry.setStretch(spacer, 1);
      toolPanel = new JPanel();
      toolPanel.setLayout(new BoxLayout(toolPanel,BoxLayout.X_AXIS));
      toolPanel.setBorder(new SingleBevelBorder(0));
      northPanel.add(toolPanel, new RelativeConstraint(spacer, 2, 0, 102));
      ImageIcon findIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_find.gif"));
      ImageIcon findDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_find_grey.gif"));
      findButton = new BorderedButton(Messages.getMessages().getString("Find"), findIcon);
      findButton.setToolTipText(Messages.getMessages().getString("Find_text_in_the_current_document"));
      findButton.setFont(smallFont);
      findButton.setDisabledIcon(findDisableIcon);
      findButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      findButton.setHorizontalTextPosition(AbstractButton.CENTER);
      toolPanel.add(findButton);
      findButton.addActionListener(new ReloadAction(this));
      // Ctrl+F and Ctrl+D fire whenever focus is anywhere inside the dialog, not only when a
      // button has focus.
      getRootPane().registerKeyboardAction(new ActivateAction(this),
              KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK),
              JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      getRootPane().registerKeyboardAction(new DisableFlagAction(this),
              KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK),
              JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ImageIcon exportIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_export.gif"));
      ImageIcon exportDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_export_grey.gif"));
      exportButton = new BorderedButton(Messages.getMessages().getString("Export"), exportIcon);
      String exportTip = Messages.getMessages().getString("Export_the_current_doc_list_to_a_text_file");
      // The export tooltip gains the webapp_name text only when the export_feature applet
      // parameter is true.
      if (Application.getAppletBooleanParameter("export_feature", false)) {
         exportTip += MessageFormat.format(Messages.getMessages().getString("_or_export_to_"), Application.getAppletParameter("webapp_name"));
      }
      exportButton.setToolTipText(exportTip);
      exportButton.setFont(smallFont);
      exportButton.setDisabledIcon(exportDisableIcon);
      exportButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      exportButton.setHorizontalTextPosition(AbstractButton.CENTER);
      exportButton.addActionListener(new ExportAction(this));
      toolPanel.add(exportButton);
      // In debug mode no print button is created, and printButton stays null.
      if (!Application.isDebug()) {
         ImageIcon printIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_print.gif"));
         ImageIcon printDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_print_grey.gif"));
         printButton = new BorderedButton(Messages.getMessages().getString("Print"), printIcon);
         printButton.setToolTipText(Messages.getMessages().getString("Print_the_current_document"));
         printButton.setFont(smallFont);
         printButton.setDisabledIcon(printDisableIcon);
         printButton.setVerticalTextPosition(AbstractButton.BOTTOM);
         printButton.setHorizontalTextPosition(AbstractButton.CENTER);
         printButton.setEnabled(false);
         printButton.addActionListener(new PrintAction(this));
         toolPanel.add(printButton);
      }
      ImageIcon previousIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_prev.gif"));
      ImageIcon previousDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_prev_grey.gif"));
      previousButton = new BorderedButton(Messages.getMessages().getString("Previous"), previousIcon);
      previousButton.setMnemonic('P');
      previousButton.setToolTipText(Messages.getMessages().getString("Go_to_the_previous_document_in_the_doc_list"));
      previousButton.setFont(smallFont);
      previousButton.setDisabledIcon(previousDisableIcon);
      previousButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      previousButton.setHorizontalTextPosition(AbstractButton.CENTER);
      previousButton.addActionListener(new PreviousRowAction(this));
      // Previous and Next start disabled; they are not enabled anywhere in this class.
      previousButton.setEnabled(false);
      toolPanel.add(previousButton);
      ImageIcon nextIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_next.gif"));
      ImageIcon nextDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_next_grey.gif"));
      nextButton = new BorderedButton(Messages.getMessages().getString("Next"), nextIcon);
      nextButton.setMnemonic('N');
      nextButton.setToolTipText(Messages.getMessages().getString("Go_to_the_next_document_in_the_doc_list"));
      nextButton.setFont(smallFont);
      nextButton.setDisabledIcon(nextDisableIcon);
      nextButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      nextButton.setHorizontalTextPosition(AbstractButton.CENTER);
      nextButton.addActionListener(new NextRowAction(this));
      nextButton.setEnabled(false);
      toolPanel.add(nextButton);
      // The separator and the strut below it sit under the navigation panel and stretch across the
      // panel's width.
      JSeparator separator = new JSeparator();
      northPanel.add(separator, new RelativeConstraint(navPanel,
                                                     6,
                                                     0,101,3));
      rootSizeRegistry.setStretch(separator, 1);
      northPanel.add(Box.createVerticalStrut(3), new RelativeConstraint(separator,
                                                                      6,
                                                                      0,101,0));
      rootSizeRegistry.setStretch(separator, 1);
      tabs = new JTabbedPane();
      tabs.addChangeListener(new TabChangeListener(this));
      contentPanel.add(tabs, BorderLayout.CENTER);

      final SizeRegistry summarySizeRegistry = new SizeRegistry();
      summaryPanel = new JPanel(summarySizeRegistry);
      tabs.addTab(Messages.getMessages().getString("Summary"), summaryPanel);
      // Create the summary table
      summaryModel = new TopicTableModel(this, "%");
      TableSorter summarySorter = new TableSorter(summaryModel);
      summaryTable = new HighlightTooltipTable(this, summarySorter);
      summarySorter.installHeaderListener(summaryTable, null);
      summaryTable.setShowGrid(false);
      summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      summaryTable.setBackground(SystemColor.control);
      summaryTable.setRowSelectionAllowed(false);
      summaryTable.getTableHeader().setReorderingAllowed(false);

      summaryScroll = new JScrollPane(summaryTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      summaryScroll.setBackground(SystemColor.control);
	  summaryCellRenderer = new AlignedCellRenderer(this);
	  summaryCellRenderer.disableFocusBorder(false);
      summaryTable.getColumnModel().getColumn(0).setCellRenderer(summaryCellRenderer);
      summaryTable.getColumnModel().getColumn(1).setCellRenderer(summaryCellRenderer);
      summaryScroll.setPreferredSize(new Dimension(120,0));
      summaryScroll.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      summaryPanel.add(summaryScroll);
      summarySizeRegistry.setStretch(summaryScroll, 2);
      // Create the document table
      documentModel = new DocumentTableModel(this);
      documentSelection = new TableSorter(documentModel, false);

      documentTable = new ColumnNamedTable(this, documentSelection);
      // Only the document table passes this viewer to installHeaderListener; the two topic tables
      // pass null.
      documentSelection.installHeaderListener(documentTable, this);
      // The sorter shares the table's selection model, so row selection follows the sorter's view
      // rows.
      documentSelection.setSelectionModel( documentTable.getSelectionModel() );
      documentTable.setShowGrid(false);
      documentTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      documentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      documentTable.getTableHeader().setReorderingAllowed(false);
      documentScroll = new JScrollPane(documentTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      documentScroll.setBackground(SystemColor.window);
      documentColumns = documentTable.getColumnModel();
      // Both columns are captured before any column is removed, so index 0 and index 2 mean the
      // build-time order.
      hiddenColumn    = documentTable.getColumnModel().getColumn(0);
      remainderColumn = documentTable.getColumnModel().getColumn(2);

      // Set up the renderers
      titleRenderer = new PercentCellRenderer(this);
      titleRenderer.setVerticalAlignment(SwingConstants.TOP);
      documentTable.getColumnModel().getColumn(0).setCellRenderer(titleRenderer);
      subjectRenderer = new IconCellRenderer(this);
      subjectRenderer.setVerticalAlignment(SwingConstants.TOP);
      subjectRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      documentColumns.getColumn(1).setCellRenderer(subjectRenderer);
      // This renderer decides row height through applyRowHeight, and its title offset is set by
      // updateDateColumnWidth.
      dateRenderer = new TwoLineCellRenderer(this, documentTable, 2);
      documentColumns.getColumn(2).setCellRenderer(dateRenderer);
      ColumnWidthListener resizeListener = new ColumnWidthListener(this);
      documentColumns.getColumn(2).addPropertyChangeListener(resizeListener);
      cellEditor = new LoadResultCellEditor(this);
      documentColumns.getColumn(2).setCellEditor(cellEditor);
      extraRenderer = new RowRenderer(this);
      extraRenderer.setVerticalAlignment(SwingConstants.TOP);
      documentColumns.getColumn(3).setCellRenderer(extraRenderer);
      documentTable.getSelectionModel().addListSelectionListener(new GroupSelectionListener(this));
      DoubleClickListener dcListener = new DoubleClickListener(this);
      documentTable.addMouseListener(dcListener);
      documentScroll.setPreferredSize(new Dimension(0,0));
      documentScroll.setBorder(new SingleBevelBorder(0));
      summaryPanel.add(documentScroll, new RelativeConstraint(summaryScroll,
                2, 0, 102, 5));
      summarySizeRegistry.setStretch(documentScroll, 1);
      SizeGroup summaryPanels = summarySizeRegistry.createGroup();
      summaryPanels.addComponent(summaryScroll, 2);
      summaryPanels.addComponent(documentScroll, 2);
      summaryStatus = new WrappedLabel(" ");
      summaryStatus.setFont(italicFont);
      summaryPanel.add(summaryStatus, new RelativeConstraint(summaryScroll, 6, 0,
                101));
      summarySizeRegistry.setStretch(summaryStatus, 1);

      final SizeRegistry documentSizeRegistry = new SizeRegistry();
      documentPanel = new JPanel(documentSizeRegistry);
      tabs.addTab(Messages.getMessages().getString("Document"), documentPanel);
      // The Document tab starts selected, and activeTab records that as 1 for the first
      // setVisible.
      tabs.setSelectedComponent(documentPanel);
      activeTab = 1;
      // Create the summary table
      documentPanelModel = new TopicTableModel(this, "#");
      TableSorter documentPanelSorter = new TableSorter(documentPanelModel);
      documentPanelTable = new JTable(documentPanelSorter);
      documentPanelSorter.installHeaderListener(documentPanelTable, null);
      documentPanelTable.setShowGrid(false);
      documentPanelTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      documentPanelTable.setBackground(SystemColor.control);
      documentPanelTable.setRowSelectionAllowed(false);
      documentPanelTable.getTableHeader().setReorderingAllowed(false);

      documentPanelScroll = new JScrollPane(documentPanelTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      documentPanelScroll.setBackground(SystemColor.control);

      // The same renderer instance serves both topic tables, so one call in applyFont changes the
      // font in both.
      documentPanelTable.getColumnModel().getColumn(0).setCellRenderer(summaryCellRenderer);
      documentPanelTable.getColumnModel().getColumn(1).setCellRenderer(summaryCellRenderer);
      documentPanelScroll.setPreferredSize(new Dimension(120,0));
      documentPanelScroll.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      documentPanel.add(documentPanelScroll);
      documentSizeRegistry.setStretch(documentPanelScroll, 2);
      documentPanelHtml = new Layout();
      documentPanelHtml.clearSelection(false);
      documentPanelHtml.setDocumentListener(new NullColorScheme(this));
      documentPanel.add(documentPanelHtml.asComponent(), new RelativeConstraint(documentPanelScroll,
                2, 0, 102, 5));
      documentSizeRegistry.setStretch(documentPanelHtml.asComponent(), 1);
      SizeGroup documentPanels = documentSizeRegistry.createGroup();
      documentPanels.addComponent(documentPanelScroll, 2);
      documentPanels.addComponent(documentPanelHtml.asComponent(), 2);
      documentPanelStatus = new WrappedLabel(" ");
      documentPanelStatus.setFont(italicFont);
      documentPanel.add(documentPanelStatus, new RelativeConstraint(documentPanelScroll, 6, 0,
                101));
      documentSizeRegistry.setStretch(documentPanelStatus, 1);
      // Label, mnemonic and tooltip come from applet parameters, with localized defaults; the
      // default mnemonic is the label's first character.
      String label = Application.getAppletParameter("doc_view_label", Messages.getMessages().getString("Original_Document"));
      char mnemonic = Application.getAppletCharParameter("doc_view_mnemonic", label.charAt(0));
      String tooltip = Application.getAppletParameter("doc_view_tooltip", Messages.getMessages().getString("Open_the_document_from_the_original_location"));
      openOriginalButton = new JButton(label);
      openOriginalButton.setMnemonic(mnemonic);
      openOriginalButton.setToolTipText(tooltip);
      openOriginalButton.addActionListener(new ItemActivateAction(this));
      openOriginalButton.setEnabled(false);
      documentPanel.add(openOriginalButton, new RelativeConstraint(documentPanelStatus, 2, 0,
                102));
      
      // Unlocalized Assumption:  The percent column is the first and the subject is the second
      int docColWidth = columnHeaderWidth(documentTable, 0);
      docColWidth = Math.max(docColWidth, cellWidth(documentTable, 0, "_100%"));
      documentColumns.getColumn(0).setPreferredWidth(docColWidth);
      documentColumns.getColumn(0).setMaxWidth(docColWidth);
      int numSection = docColWidth;
      docColWidth = columnHeaderWidth(documentTable, 1);
      documentColumns.getColumn(1).setPreferredWidth(docColWidth);
      documentColumns.getColumn(1).setMaxWidth(docColWidth);
      numSection += docColWidth;
      docColWidth = cellWidth(documentTable, 3, "_00/00/0000_");
      documentColumns.getColumn(3).setPreferredWidth(docColWidth);
      documentColumns.getColumn(3).setMaxWidth(docColWidth);
      numSection += docColWidth;
      docColWidth = 392 - documentScroll.getVerticalScrollBar().getPreferredSize().width - 4 - numSection;
      if (docColWidth < 0) docColWidth = 10;
      documentColumns.getColumn(2).setPreferredWidth(docColWidth);
      // Assign widths to the lists.
      docColWidth = cellWidth(summaryTable, 1, "_100");
      summaryTable.getColumnModel().getColumn(1).setPreferredWidth(docColWidth);
      docColWidth = 120 - summaryScroll.getVerticalScrollBar().getPreferredSize().width - 4 - docColWidth;
      if (docColWidth < 0) docColWidth = 10;
      summaryTable.getColumnModel().getColumn(0).setPreferredWidth(docColWidth);
      summaryTable.getColumnModel().getColumn(0).setMaxWidth(120 - summaryScroll.getVerticalScrollBar().getPreferredSize().width - 4 - 5);

      // Same arithmetic as the summary table, except that the count column is measured with "999".
      docColWidth = cellWidth(documentPanelTable, 1, "999");
      documentPanelTable.getColumnModel().getColumn(1).setPreferredWidth(docColWidth);
      docColWidth = 120 - documentPanelScroll.getVerticalScrollBar().getPreferredSize().width - 4 - docColWidth;
      if (docColWidth < 0) docColWidth = 10;
      documentPanelTable.getColumnModel().getColumn(0).setPreferredWidth(docColWidth);
      documentPanelTable.getColumnModel().getColumn(0).setMaxWidth(120 - documentPanelScroll.getVerticalScrollBar().getPreferredSize().width - 4 - 5);
   }

   /**
    * Each button gets a RadioButtonModel and joins viewButtons, so the ButtonGroup lets at most
    * one be selected. They appear in the order group, circle, contour, alert (knet mode only) and
    * clump.
    */
   protected void buildGroupButtons(final Font menuFont)
   {
      ImageIcon groupIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_group.gif"));
      ImageIcon groupDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_group_grey.gif"));
      groupButton = new BorderedButton(Messages.getMessages().getString("Group"), groupIcon);
      groupButton.setFont(menuFont);
      groupButton.setDisabledIcon(groupDisableIcon);
      groupButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      groupButton.setHorizontalTextPosition(AbstractButton.CENTER);
      groupButton.addActionListener(new ToggleOption0Action(this));
      groupButton.setModel(new RadioButtonModel());
      groupPanel.add(groupButton);
      ImageIcon circleIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_circle.gif"));
      ImageIcon circleDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_circle_grey.gif"));
      circleButton = new BorderedButton(Messages.getMessages().getString("Circle"), circleIcon);
      circleButton.setFont(menuFont);
      circleButton.setDisabledIcon(circleDisableIcon);
      circleButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      circleButton.setHorizontalTextPosition(AbstractButton.CENTER);
      circleButton.addActionListener(new CommandDispatchAction(this));
      circleButton.setModel(new RadioButtonModel());
      groupPanel.add(circleButton);
      ImageIcon contourIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_contour.gif"));
      ImageIcon contourDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_contour_grey.gif"));
      contourButton = new BorderedButton(Messages.getMessages().getString("Contour"), contourIcon);
      contourButton.setFont(menuFont);
      contourButton.setDisabledIcon(contourDisableIcon);
      contourButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      contourButton.setHorizontalTextPosition(AbstractButton.CENTER);
      contourButton.addActionListener(new ToggleOption2Action(this));
      contourButton.setModel(new RadioButtonModel());
      groupPanel.add(contourButton);
      if (MainFrame.getInstance().isKnetMode()) {
         ImageIcon alertIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_alert.gif"));
         ImageIcon alertDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_alert_grey.gif"));
         alertButton = new BorderedButton(Messages.getMessages().getString("Alert"), alertIcon);
         alertButton.setFont(menuFont);
         alertButton.setDisabledIcon(alertDisableIcon);
         alertButton.setVerticalTextPosition(AbstractButton.BOTTOM);
         alertButton.setHorizontalTextPosition(AbstractButton.CENTER);
         alertButton.addActionListener(new ToggleOption3Action(this));
         alertButton.setModel(new RadioButtonModel());
         groupPanel.add(alertButton);
      }
      ImageIcon clumpIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_clump.gif"));
      ImageIcon clumpDisableIcon = new ImageIcon(getClass().getResource("/com/velvalix/shared/resources/db_clump_grey.gif"));
      clumpButton = new BorderedButton(Messages.getMessages().getString("Clump"), clumpIcon);
      clumpButton.setFont(menuFont);
      clumpButton.setDisabledIcon(clumpDisableIcon);
      clumpButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      clumpButton.setHorizontalTextPosition(AbstractButton.CENTER);
      clumpButton.addActionListener(new ToggleOption4Action(this));
      clumpButton.setModel(new RadioButtonModel());
      groupPanel.add(clumpButton);
      viewButtons.add(groupButton);
      viewButtons.add(circleButton);
      viewButtons.add(contourButton);
      if (alertButton != null) {
         viewButtons.add(alertButton);
      }
      viewButtons.add(clumpButton);
   }
   
   /**
    * Runs NavigateCommand 0 through MainFrame.runCommand; showRelevantDocs does the same with 1.
    */
   protected void showAllDocs() {
      MainFrame.runCommand(new NavigateCommand(0));
   }

   protected void showRelevantDocs() {
      MainFrame.runCommand(new NavigateCommand(1));
   }

   /**
    * Chooses the text by the entry's context mode, and any mode outside 0 to 4 returns null. The
    * children array must not be null, because every mode with a count reads its length.
    */
   protected String buildStatusText(ParentPanel dbs, ChildEntry[] children)
   {
      String text = null;
      int dataType = dbs.getContextMode();
      switch (dataType) {
         case 0:
            int[] selected = groupSelection.getSelectedIds();
            if (selected.length == 0) {
               text = Messages.getMessages().getString("No_group_is_currently_selected.");
               break;
            }
            DocGroup[] groups = new DocGroup[selected.length];
            for (int groupLoop = 0; groupLoop < groups.length; groupLoop++) {
               groups[groupLoop] = groupSelection.getItem(selected[groupLoop]);
            }
            // The formatted message takes the group count and the document count, and the group
            // names are then appended, separated by commas. For example, groups A and B with 12
            // documents end in "A, B".
            text = MessageFormat.format(Messages.getMessages().getString("n_documents_in_selected_groups"), new Object[]{new Integer(selected.length), new Integer(children.length)}) + groups[0].getName();
            for (int groupLoop = 1; groupLoop < groups.length; groupLoop++) {
               text += ", " + groups[groupLoop].getName();
            }
            break;
         case 1:
            text = MessageFormat.format(Messages.getMessages().getString("No_docs_in_query_circle"), new Object[]{new Integer(children.length)});
            break;
         case 2:
            Contour contour = (Contour)contourSource.getSelection();
            if (contour == null) {
               text = Messages.getMessages().getString("No_contour_is_currently_selected.");
               break;
            }
            // There is an assumption that the contour label starts with an intercept
            int intercept = 0;
            try {
               // replaceAll is not anchored, so "25 units" yields 25, while "level 3" comes back
               // unchanged and fails to parse, leaving the intercept at 0.
               intercept = Integer.parseInt(contour.getLabel().replaceAll("(\\d+).*", "$1"));
            } catch (Exception ignored) {
            }
            text = MessageFormat.format(Messages.getMessages().getString("n_docs_of_m_in_contour"), new Object[]{new Integer(children.length), new Integer(intercept)});
            break;
         case 3:
            ItemDescriptor alertDef = alertSource.getCurrentDocument();
            if (alertDef == null) {
               text = Messages.getMessages().getString("No_alert_is_currently_selected.");
               break;
            }
            text = MessageFormat.format(Messages.getMessages().getString("n_documents_in_selected_alert"), new Object[]{new Integer(children.length), alertDef.getName()});
            break;
         case 4:
            // In clump mode an empty list is reported as no selection, not as a count of zero.
            if (children.length == 0) {
               text = Messages.getMessages().getString("No_clump_is_currently_selected.");
               break;
            }
            text = MessageFormat.format(Messages.getMessages().getString("n_documents_in_clump"), new Object[]{new Integer(children.length)});
            break;
      }
      return text;
   }

   /**
    * A column with no header renderer is permanently given a DefaultTableCellRenderer before
    * measuring. The result is the rendered header's preferred width plus 4 px.
    */
   private static final int columnHeaderWidth(JTable table, int column) {
      TableColumnModel model = table.getColumnModel();
      TableColumn c = model.getColumn(column);
      Asserts.assertWithMessage(c != null, "column=null");
      TableCellRenderer r = c.getHeaderRenderer();
      if (r == null) {
          c.setHeaderRenderer(new DefaultTableCellRenderer());
          r = c.getHeaderRenderer();
      }
      Component comp = r.getTableCellRendererComponent(table,
                                                       c.getHeaderValue(),
                                                       false, false, 0, column);
      return comp.getPreferredSize().width + 4;
   }

   /**
    * Renders the sample value with the column's own cell renderer, which must already be set;
    * buildUi assigns the renderers before it measures.
    */
   private static final int cellWidth(JTable table, int column, Object value) {
      TableColumnModel model = table.getColumnModel();
      TableColumn c = model.getColumn(column);
      Component comp = c.getCellRenderer().
        getTableCellRendererComponent(table,
                                      value,
                                      false, false, 0, column);
      return comp.getPreferredSize().width;
   }

   /**
    * Takes the first document whose id matches and maps its model row to the sorted view row
    * before selecting it. A null list or an unknown id changes nothing.
    */
   void selectDocById(int docId) {
       if (docs != null) {
           for (int i = 0; i < docs.length; ++i) {
               if (docs[i].getId() == docId) {
                   int row = documentSelection.toViewRow(i);
                   documentTable.changeSelection(row, 0, false, false);
                   break;
               }
           }
       }
   }

   // Puts the hidden column back in front of the others, or takes it out of the table
   void showHiddenColumn(boolean show) {
      // To put the hidden column first, every current column is removed by repeatedly taking index
      // 0, then the hidden column is added, and the others are added back in their old order. For
      // example, [subject, title, date] becomes [hidden, subject, title, date].
      if (!columnsShown && show) {
         int columnCount = documentColumns.getColumnCount();
         TableColumn[] columns = new TableColumn[columnCount];
         for (int i = 0; i < columnCount; i++) {
            columns[i] = documentColumns.getColumn(0);
            documentColumns.removeColumn(columns[i]);
         }
         documentColumns.addColumn(hiddenColumn);
         for (int i = 0; i < columnCount; i++) {
            documentColumns.addColumn(columns[i]);
         }
         // Restoring takes the hidden column's preferred width from the remainder column, while
         // hiding gives the remainder the hidden column's current width.
         remainderColumn.setWidth(remainderColumn.getWidth() - hiddenColumn.getPreferredWidth());
      } else if (columnsShown && !show) {
         documentColumns.removeColumn(hiddenColumn);
         remainderColumn.setWidth(remainderColumn.getWidth() + hiddenColumn.getWidth());
      }
      // A call that matches the current state changes no column and only stores the same flag
      // again.
      columnsShown = show;
   }

   /**
    * The width in pixels becomes the date renderer's title offset.
    */
   void updateDateColumnWidth(int width) {
      dateRenderer.setTitleOffset(width);
   }
}
