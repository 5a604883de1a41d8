package com.velvalix.shared.settings;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.OptionsTask;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.FormPanel;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.WrappedLabel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Dialog displaying all the user-configurable preferences in the application.
 */
public final class OptionsDialog extends BaseDialog implements ActionListener {

	/** List of form panels */
	private Vector pages = new Vector();

	/** List of preferences associated with this dialog. */
	private SettingsStore prefs = null;

	/** Tree model displayed on the left hand side of the dialog. */
	private JTree tree = null;

	/** Manages a stack of panels. */
	CardLayout cardLayout = null;

	/** Contains all the panels. */
	JPanel cardPanel = null;

	/**
	 * Builds the dialog for the given owner window and preference store.
	 */
	public OptionsDialog(JFrame owner, SettingsStore prefs) {
		super(owner);

		this.prefs = prefs;

		//
		// set our dialog options
		//
		setResizable(false);
		setTitle(Messages.getMessages().getString("Options"));
		setSize(660, 350);

		//
		// center the dialog on the parent window
		//
		Rectangle b = owner.getBounds();
		// The offset is computed from the fixed 660x350 size, not from the size after the pack()
		// call at the end.
		setLocation(b.x + (int) ((b.getWidth() - 660.0) / 2.0), b.y + (int) ((b.getHeight() - 350.0) / 2.0));

		//
		// create our GUI
		//
		getContentPane().setLayout(new BorderLayout());
		SizeRegistry sr = new SizeRegistry();
		sr.setMode(107);

		JPanel layoutPanel = new JPanel(sr);

		//
		// get values for our tree model
		//
		Vector tabs = prefs.getComponents();

		//
		// add our 'About' page
		//
		FormPanel aboutPanel = new FormPanel(Messages.getMessages().getString("About_Options"));

		String aboutString;
		//
		// add our info
		//
		if(Application.isDebug()) {
			aboutString = Messages.getMessages().getString("applet_prefs_about");
		} else {
			aboutString = Messages.getMessages().getString("app_prefs_about");
		}
		
		aboutPanel.addComponent(new WrappedLabel(aboutString, 400));
		FormPanel aboutPage = aboutPanel;
		// The About page is the tree root and pages[0], so row 0 selected below shows it first.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(aboutPage.getTitle());
		// Pages are appended in the same depth-first order as the tree nodes, because addPageNode
		// adds a page before recursing into its children.
		pages.addElement(aboutPage);

		//
		// add the 'parent/child' tree structure and panels
		// for each preference category.
		//
		if (tabs != null) {
			for (int i = 0; i < tabs.size(); i++) {
				addPageNode((Preferences) tabs.elementAt(i), root);
			}
		}

		//
		// create our tree model
		//
		tree = new NavigationTree(this, root);
		tree.addSelectionInterval(0, 0);
		// This cast assumes the tree still uses a DefaultTreeCellRenderer.
		DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tree.getCellRenderer();

		r.setLeafIcon(null);
		r.setClosedIcon(null);
		r.setOpenIcon(null);
		tree.setCellRenderer(r);
		tree.setBorder(new BevelBorder(BevelBorder.LOWERED));
		layoutPanel.add(tree, null);

		//
		// set up our tree model
		//
		sr.setStretch(tree, 2);

		//
		// set up our card panel
		//
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		JPanel p;
		int i;
		// Each card is keyed by its page title. showPage() finds both the card and the tree row by
		// that title, so titles need to be unique.
		for (i = 0; i < pages.size(); i++) {
			// each panel is a form panel
			FormPanel page = (FormPanel) pages.elementAt(i);

			// we only want each form to live exactly where it put itself
			// we don't want anything added to it, and we don't want it to grow
			// or shrink
			// use this gridbaglayout to do that
			GridBagLayout gbl = new GridBagLayout();
			p = new JPanel(gbl);
			GridBagConstraints c = new GridBagConstraints();

			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			p.add(page);
			gbl.setConstraints(page, c);

			// Add an empty component which just fills the rest of the card panel
			// as a way to push the above form panel to the top
			JPanel empty = new JPanel();
			c.weighty = 10.0;
			c.gridy = 1;
			p.add(empty);
			gbl.setConstraints(empty, c);

			cardPanel.add(p, page.getTitle());
		}

		//
		// add a callback for when someone selects a new item in the tree
		// model
		//
		tree.addTreeSelectionListener(new TreeSelectionHandler(this));

		//
		// place the card panel next to the tree
		//
		layoutPanel.add(cardPanel, new RelativeConstraint(tree, 2, 0, 102));

		//
		// Add ok,cancel, and apply buttons.
		//
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton apply = new JButton(Messages.getMessages().getString("Apply"));
		apply.setActionCommand("APPLY");
		apply.addActionListener(this);
		JButton ok = new JButton(Messages.getMessages().getString("OK"));
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		JButton cancel = new JButton(Messages.getMessages().getString("Cancel"));
		cancel.setActionCommand("CANCEL");
		cancel.addActionListener(this);

		buttonPanel.add(apply);
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		//
		// place the GUI elements in the dialog
		//
		getContentPane().add(BorderLayout.CENTER, layoutPanel);
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);

		pack();
	}

	/**
	 * Shows the dialog.
	 */
	@Override
	public final void setVisible(boolean vis) {
		// Values are reloaded from the store every time the dialog is shown, so edits left
		// unapplied are replaced.
		super.setVisible(vis);

		if (vis) {
			Hashtable vals = prefs.getSettings();
			setValues(vals);
		}
	}

	public final void setValues(Hashtable vals) {
		for (int i = 0; i < pages.size(); i++) {
			FormPanel page = (FormPanel) pages.elementAt(i);

			page.setValues(vals);
		}
	}

	/**
	 * Refreshes every page's components and then hides the dialog; Cancel takes this path.
	 */
	public final void inheritKeyBindings() {
		for (int i = 0; i < pages.size(); i++) {
			FormPanel page = (FormPanel) pages.elementAt(i);

			page.refreshComponents();
		}
		setVisible(false);
	}

	/**
	 * Callback for the various buttons at the bottom of the dialog. Implements
	 * the 'ActionListener' interface.
	 */
	public final void actionPerformed(ActionEvent e) {
		Asserts.assertCondition(e.getActionCommand().equals("OK") || e.getActionCommand().equals("CANCEL")
				|| e.getActionCommand().equals("APPLY"));

		//
		// if the ok or apply buttons were pressed, check the values the user
		// input,
		// and execute the command.
		//
		if (e.getActionCommand().equals("OK") || e.getActionCommand().equals("APPLY")) {

			//
			// get the settings values from each form panel
			//
			Hashtable vals = new Hashtable();
			// Values accumulate across pages. Each binding validates the table built so far, which
			// includes earlier pages' values. The first error shows that page and returns before
			// anything is saved.
			for (int i = 0; i < pages.size(); i++) {
				FormPanel page = (FormPanel) pages.elementAt(i);
				Hashtable pageVals = page.getValues();

				//
				// for each value returned by the current form panel/page, add
				// it to the
				// hashtable we will save in the properties file
				//
				for (Enumeration en = pageVals.keys(); en.hasMoreElements();) {
					String key = (String) en.nextElement();
					// Values are stored as strings because validate() implementations cast them to
					// String.
					vals.put(key, pageVals.get(key).toString());
				}

				//
				// if we have a preference associated with this form panel, try
				// to validate the settings the user entered
				//
				Preferences binding;
				binding = page.getBinding();
				if (binding != null) {
					String err = binding.validate(vals);

					//
					// if there was an error, show the message dialog, select
					// the page/tree node associated the error,
					// and return from this method.
					//
					if (err != null) {
						JOptionPane.showMessageDialog(null, err, Messages.getMessages().getString("Invalid_Value"), JOptionPane.ERROR_MESSAGE);

						showPage(page.getTitle());
						return;
					}
				}
			}

			//
			// save our properties
			//
			if (vals.size() > 0) {
				OptionsTask command = new OptionsTask(vals, prefs, this);
				MainFrame.runCommand(command);
			}

		}

		//
		// perform the cancel button action
		//
		else {
			inheritKeyBindings();
			return;
		}

		//
		// if the user pressed the OK button, close the dialog
		//
		if (e.getActionCommand().equals("OK")) {
			// Apply leaves the dialog open; only OK hides it.
			setVisible(false);
		}
	}

	/**
	 * Adds nodes to the tree model and creates a new panel for each node. Each
	 * node in the tree corresponds to a preference category represented in the
	 * OptionsDialog.
	 */
	private void addPageNode(Preferences tabSheet, DefaultMutableTreeNode node) {
		// A category whose panel is null is skipped, together with all of its children.
		if (tabSheet == null || tabSheet.createPanel() == null) {
			return;
		}

		//
		// create a form panel from this object
		//
		FormPanel page = tabSheet.createPanel();
		pages.addElement(page);

		//
		// create a new tree model node from this object
		//
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(page.getTitle());
		node.add(newNode);

		//
		// add this object's children to the tree, using the parent node we just
		// created.
		//
		Enumeration tabs = tabSheet.getChildren();
		if (tabs != null) {
			while (tabs.hasMoreElements()) {
				addPageNode((Preferences) tabs.nextElement(), newNode);
			}
		}
	}

	/** Changes the panel shown in the options dialog. */
	private void showPage(String pageName) {
		cardLayout.show(cardPanel, pageName);

		//
		// walk all the nodes in the tree to find one that matches
		// the page name
		//
		for (int i = 0; i < tree.getRowCount(); i++) {
			// Every row whose label equals the title is selected in turn, so the last match stays
			// selected.
			if (pageName.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
				tree.setSelectionRow(i);
			}
		}
	}

}
