/*
 * Extends DocumentViewer with document selection. It adds a Selection view button to the group
 * panel and a Select or Unselect button to the tool panel, and it observes the publisher's
 * SelectionTracker under ids 1 and 2. Tracker notifications repaint the document table.
 * updateButtons and refreshState capture the current ParentPanel and queue tasks that update the
 * UI on the event thread. updateButton gives the select button one of four label and command sets,
 * which SelectActionListener acts on. In context mode 5 the status line reports how many documents
 * the selection holds.
 */
package com.velvalix.publisher.dialogs;

import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.DocumentSelectionFactory;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.ChildEntry;
import com.velvalix.shared.model.ChildProvider;
import com.velvalix.shared.model.ParentPanel;
import com.velvalix.shared.model.DocBrowserHistory;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui.DocumentViewer;
import com.velvalix.shared.ui2.BorderedButton;
import com.velvalix.shared.ui2.RadioButtonModel;

public final class SelectionTool2 extends DocumentViewer {

	/**
	 * Field initialisers run after the DocumentViewer constructor returns, so that constructor
	 * must have set model; the cast fails if the model is not a MapPublisher.
	 */
	private MapPublisher document = (MapPublisher) this.model;

	/**
	 * Depends on document, so it must stay below that field's initialiser.
	 */
	SelectionTracker selectionState2 = this.document.getSelection2();
	BorderedButton selectionButton;
	private BorderedButton selectButton;
	private ImageIcon selectIcon;
	private ImageIcon selectDisabledIcon;
	private ImageIcon unselectIcon;
	private ImageIcon unselectDisabledIcon;
	
	public SelectionTool2(DocBrowserTool tool, MainFrame parent, Visualization vis, DocumentSettings settings) {
		super(tool, parent, vis, settings);
		// Registered under both ids so that both kinds of tracker notification reach update.
		this.selectionState2.addObserver(this, 1);
		this.selectionState2.addObserver(this, 2);
	}
	
	public final void update(int id, Object value) {
		// A tracker notification only needs the table repainted, queued on the event thread;
		// returning here keeps it from the superclass handler.
		if (value instanceof SelectionTracker) {
			SwingUtilities.invokeLater(new RepaintTask(this));
			return;
		}
		
		super.update(id, value);
	}
	
	public final synchronized void updateButtons() {
		DocBrowserHistory selectionModel;
		ParentPanel selection;
		// The button relabel is deferred to the event thread with the panel captured now.
		// super.updateButtons runs whether or not a panel exists.
		if ( (selection = (ParentPanel)(selectionModel = this.selectionState).current()) != null ) {
			SwingUtilities.invokeLater(new SelectionRefreshTask(this, selection));
		}
		super.updateButtons();
	}

	public final synchronized void refreshState() {
		DocBrowserHistory selectionModel;
		ParentPanel selection;
		if ( (selection = (ParentPanel)(selectionModel = this.selectionState).current()) != null ) {
			int displayMode = selection.getContextMode();
			selection.getContext().getChildren();
			// True when at least one document is selected anywhere in the tracker, not only among
			// the listed children.
			boolean selected = this.selectionState2.size() > 0;
			
			SwingUtilities.invokeLater(new TimeSliceUpdateTask(this, displayMode, selected, selection));
		}
		super.refreshState();
	}
	
	public final void updateButton(ParentPanel selection) {
		
		ChildProvider context;
		ChildEntry[] children = (context=selection.getContext()).getChildren();
		
		boolean allSelected;
		if (selection.getDisplayMode() == 1) {
			allSelected = this.selectionState2.isSelected(selection.getCurrentDoc());
		}
		else {
			allSelected = true;
			for (int i=0; i<children.length; i++) {
				if (! this.selectionState2.isSelected(children[i].getId())) {
					allSelected = false;
					break;
				}
			}
		}

		// Enabled only when the context lists children, even when the check above looked only at
		// the current document.
		this.selectButton.setEnabled(children.length > 0);
		// Labels depend on display mode 0 versus any other mode. For example, mode 0 with every
		// child selected gives "Unsel._All" and UNSELECT_ALL_COMMAND.
		if (! allSelected) {
			if (selection.getDisplayMode() == 0) {
				this.selectButton.setToolTipText(Messages.getMessages().getString("Add_all_the_listed_documents_to_the_current_selection"));
				this.selectButton.setText(Messages.getMessages().getString("Select_All"));
				this.selectButton.setMnemonic('S');
				this.selectButton.setActionCommand("SELECT_ALL_COMMAND");
				this.selectButton.setDisabledIcon(this.selectDisabledIcon);
				this.selectButton.setIcon(this.selectIcon);
			}
			else {
				this.selectButton.setToolTipText(Messages.getMessages().getString("Add_this_document_to_the_current_selection"));
				this.selectButton.setText(Messages.getMessages().getString("Select_Doc"));
				this.selectButton.setMnemonic('S');
				this.selectButton.setActionCommand("SELECT_DOC_COMMAND");
				this.selectButton.setDisabledIcon(this.selectDisabledIcon);
				this.selectButton.setIcon(this.selectIcon);
			}
		}
		else {
			if (selection.getDisplayMode() == 0) {
				this.selectButton.setToolTipText(Messages.getMessages().getString("Unselect_all_the_listed_documents"));
				this.selectButton.setText(Messages.getMessages().getString("Unsel._All"));
				this.selectButton.setMnemonic('U');
				this.selectButton.setActionCommand("UNSELECT_ALL_COMMAND");
				this.selectButton.setDisabledIcon(this.unselectDisabledIcon);
				this.selectButton.setIcon(this.unselectIcon);
			}
			else {
				this.selectButton.setToolTipText(Messages.getMessages().getString("Unselect_this_document"));
				this.selectButton.setText(Messages.getMessages().getString("Unsel._Doc"));
				this.selectButton.setMnemonic('U');
				this.selectButton.setActionCommand("UNSELECT_DOC_COMMAND");
				this.selectButton.setDisabledIcon(this.unselectDisabledIcon);
				this.selectButton.setIcon(this.unselectIcon);
			}
		}
	}
	
	/**
	* Adds the select/unselect button to the tool panel.
	*/
	protected void buildUi() {
		super.buildUi();
		
		// Icons are loaded from absolute classpath paths under the publisher resources package.
		this.selectIcon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_select.gif"));
		this.selectDisabledIcon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_select_grey.gif"));
		this.unselectIcon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_unselect.gif"));
		this.unselectDisabledIcon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_unselect_grey.gif"));
		
		Font contentFont = getContentPane().getFont();
		// Same font family as the content pane, but plain and 9 points for the compact tool
		// buttons.
		Font font = new Font(contentFont.getName(), Font.PLAIN, 9);

		this.selectButton = new BorderedButton(Messages.getMessages().getString("Select_Doc"), this.selectIcon);
		this.selectButton.setMnemonic('S');
		this.selectButton.setFont(font);
		this.selectButton.setDisabledIcon(this.selectDisabledIcon);
		this.selectButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		this.selectButton.setHorizontalTextPosition(AbstractButton.CENTER);
		// Starts disabled with no command of its own; updateButton enables it and sets its command
		// once a panel is known.
		this.selectButton.setEnabled(false);
		this.selectButton.addActionListener(new SelectActionListener(this));
		this.toolPanel.add(this.selectButton);
	}
	
	protected void buildGroupButtons(Font font) {
		super.buildGroupButtons(font);

		ImageIcon icon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_selection.gif"));
		ImageIcon disabledIcon = new ImageIcon(getClass().getResource("/com/velvalix/publisher/resources/db_selection_grey.gif"));

		selectionButton = new BorderedButton(Messages.getMessages().getString("Selection"), icon);
		selectionButton.setFont(font);
		selectionButton.setDisabledIcon(disabledIcon);
		selectionButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		selectionButton.setHorizontalTextPosition(AbstractButton.CENTER);
		selectionButton.addActionListener(new SelectionToggleListener(this));
		selectionButton.setModel(new RadioButtonModel());
		this.groupPanel.add(selectionButton);
		
		// Starts disabled like the other view buttons; it is also added to viewButtons, which the
		// superclass holds.
		selectionButton.setEnabled(false);
		
		this.viewButtons.add(selectionButton);
	}
	
	protected void showAllDocs() {
		// Argument 0 is the all-documents variant, used as opposed to 1 in showRelevantDocs.
		MainFrame.runCommand(new DocumentSelectionFactory(0));
	}
	
	protected void showRelevantDocs() {
		MainFrame.runCommand(new DocumentSelectionFactory(1));
	}

	protected final String buildStatusText(ParentPanel selection, ChildEntry[] children) {
		// Only context mode 5, the one SelectionToggleListener switches to, gets selection
		// wording; other modes keep the superclass text.
		if (selection.getContextMode() != 5)
			return super.buildStatusText(selection, children);
		
		// Zero children gives the "No_documents_in_selection" text. Otherwise the count fills the
		// pattern, so three children put 3 into "n_documents_in_selection".
		String statusText = children.length == 0
			? Messages.getMessages().getString("No_documents_in_selection")
			: MessageFormat.format(
				Messages.getMessages().getString("n_documents_in_selection"),
				new Object[] {
					new Integer(children.length)
				});
		
		return statusText;
	}
	
}
