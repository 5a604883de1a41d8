/*
 * Holds four search and sampling settings in the shared properties table under keys prefixed with
 * "SearchingAndSampling.", along with three upper limits that it reads but never writes. load runs
 * from the constructor and reads the limits before the counts. Each count is clamped and fires its
 * own change code: 2, 4, 8 or 16. createPanel builds sliders and a checkbox keyed by the same
 * qualified names and binds itself to the form, so the options dialog runs validate on the entered
 * strings before they are applied. parseCount accepts one thousands comma, but only in the search
 * count.
 */
package com.velvalix.shared.settings;

import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.ui2.FormPanel;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Preferences associated with queries and document sampling.
 */
public final class SearchSamplingPrefs extends Preferences {

	private int numSearchDocs;
	private boolean top10Display;
	private int numQcircleDocs;
	private int numImplicitLinks;

	/**
	 * Upper limits come from the MAX_NUM_* keys and default to 60000 when missing or unparseable.
	 * They bound the sliders, clamp the sampling setters and cap the checks in validate.
	 */
	private int maxSearchDocs;
	private int maxQcircleDocs;
	private int maxImplicitLinks;

	/**
	 * load runs here, so the getters and createPanel see stored values from the start.
	 */
	public SearchSamplingPrefs(Properties props) {
		super(props);
		load();
	}

	/**
	 * Returns the user friendly name of this object. Implements the 'getName()'
	 * method of the 'Preferences' class. The name is used to determine the
	 * section of the 'properties' table that is associated with this object.
	 */
	@Override
	public final String getName() {
		// This name prefixes every key, so getProperty("NUM_SEARCH_DOCS") reads
		// "SearchingAndSampling.NUM_SEARCH_DOCS".
		return "SearchingAndSampling";
	}

	/** Returns a GUI panel associated with these preference settings. */
	@Override
	public final FormPanel createPanel() {
		//
		// create our GUI
		//
		FormPanel form = null;

		form = new FormPanel(Messages.getMessages().getString("Queries_And_Sampling"));

		form.beginGroup(Messages.getMessages().getString("Query_Results"));
		// The search slider spans 100 to maxSearchDocs and starts at numSearchDocs. The ints array
		// is passed as its value list.
		int ints[] = new int[] { 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 60000 };
		form
				.addSlider(
						"<html><table width='200'>" + Messages.getMessages().getString("Max_number_of_docs_disclosed_after_search") + "</table>", 100,
						maxSearchDocs, Messages.getMessages().getString("Fast"), Messages.getMessages().getString("Slow"), numSearchDocs, qualifyKey("NUM_SEARCH_DOCS"), true, Color.green,
						Color.red, ints);
		form
				.addCheckBox(Messages.getMessages().getString("Always_display_top_10_list_after_a_search_or_group_selection"), top10Display,
						qualifyKey("TOP_10_DISPLAY"));
		form.setEnabled(true);
		form.endGroup();

		form.beginGroup(Messages.getMessages().getString("Document_Sampling"));
		// Both sampling sliders share ints2 and start at 0, which matches the lower bound checked
		// in validate.
		int ints2[] = new int[] { 0, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 60000 };
		form
				.addSlider(
						"<html><table width='200'>" + Messages.getMessages().getString("Max_number_of_docs_to_disclose_in_a_circle_or_contour") + "</table>", 0,
						maxQcircleDocs, Messages.getMessages().getString("Fast"), Messages.getMessages().getString("Slow"), numQcircleDocs, qualifyKey("NUM_QCIRCLE_DOCS"), true, Color.green, Color.red, ints2);

		form
				.addSlider(
						"<html><table width='200'>" + Messages.getMessages().getString("Max_number_of_links_to_other_related_documents") + "</table>", 0,
						maxImplicitLinks, Messages.getMessages().getString("Fast"), Messages.getMessages().getString("Slow"), numImplicitLinks, qualifyKey("NUM_IMPLICIT_LINKS"), true, Color.green, Color.red,
						ints2);
		form.endGroup();

		// The binding makes OptionsDialog call validate with this form's values on OK or Apply,
		// and stop at the first error message.
		form.setBinding(this);

		return form;
	}

	public final int getNumSearchDocs() {
		return numSearchDocs;
	}

	public final boolean isTop10Display() {
		return top10Display;
	}

	public final int getNumQcircleDocs() {
		return numQcircleDocs;
	}

	public final int getNumImplicitLinks() {
		return numImplicitLinks;
	}

	/** Sets the number of documents to display after a query. */
	private void setNumSearchDocs(int docs) {
		if (docs != numSearchDocs) {
			// Only negative values are raised to 0 here. The upper bound for the search count is
			// checked in validate instead.
			if (docs < 0)
				docs = 0;
			numSearchDocs = docs;
			fireChange(2);
		}
	}

	private void setNumQcircleDocs(int docs) {
		if (docs != this.numQcircleDocs) {
			int max = this.maxQcircleDocs;

			// The value is clamped to 0..max: with a max of 60000, 70000 becomes 60000 and -3
			// becomes 0. Code 8 fires whenever the requested value differs from the stored one.
			if (docs > max)
				docs = max;
			else {
				if (docs < 0)
					docs = 0;
			}

			this.numQcircleDocs = docs;

			fireChange(8);
		}
	}

	private void setNumImplicitLinks(int docs) {
		if (docs != this.numImplicitLinks) {
			int max = this.maxImplicitLinks;

			// The same clamping applies against maxImplicitLinks, and code 16 fires.
			if (docs > max)
				docs = max;
			else {
				if (docs < 0)
					docs = 0;
			}

			this.numImplicitLinks = docs;

			fireChange(16);
		}
	}

	/**
	 * Reads preference settings from the properties table, falling back to
	 * defaults for missing or invalid values.
	 */
	@Override
	public final void load() {
		// Child preferences, if any, load before this object's own values.
		super.load();

		try {
			maxSearchDocs = getProperty("MAX_NUM_SEARCH_DOCS") == null ? 60000 : parseCount(getProperty("MAX_NUM_SEARCH_DOCS"));
		}
		catch (Exception e) {
			maxSearchDocs = 60000;
		}

		// The limits must be read before the counts are set, because the sampling setters clamp
		// against them. On the first load from the constructor the limits are still 0, so reading
		// the counts first would clamp 12 to 0.
		try {
			maxQcircleDocs = getProperty("MAX_NUM_QCIRCLE_DOCS") == null ? 60000 : parseCount(getProperty("MAX_NUM_QCIRCLE_DOCS"));
		}
		catch (Exception e) {
			maxQcircleDocs = 60000;
		}

		try {
			maxImplicitLinks = getProperty("MAX_NUM_IMPLICIT_LINKS") == null ? 60000 : parseCount(getProperty("MAX_NUM_IMPLICIT_LINKS"));
		}
		catch (Exception e) {
			maxImplicitLinks = 60000;
		}

		try {
			// A missing key gives 500. A malformed value such as "5,00" makes parseCount throw,
			// and the catch also falls back to 500.
			setNumSearchDocs(getProperty("NUM_SEARCH_DOCS") == null ? 500 : parseCount(getProperty("NUM_SEARCH_DOCS")));
		}
		catch (Exception e) {
			setNumSearchDocs(500);
		}

		// A missing key means true. Any stored text other than exactly "TRUE" means false.
		boolean shouldDisplay = getProperty("TOP_10_DISPLAY") == null || getProperty("TOP_10_DISPLAY").equals("TRUE");
		if (shouldDisplay != top10Display) {
			top10Display = shouldDisplay;
			fireChange(4);
		}

		try {
			// This count is parsed with new Integer rather than parseCount, so a stored "1,000"
			// throws and falls back to the default 12.
			setNumQcircleDocs(getProperty("NUM_QCIRCLE_DOCS") == null ? 12 : new Integer(getProperty("NUM_QCIRCLE_DOCS")).intValue());
		}
		catch (Exception e) {
			setNumQcircleDocs(12);
		}

		try {
			setNumImplicitLinks(getProperty("NUM_IMPLICIT_LINKS") == null ? 4 : new Integer(getProperty("NUM_IMPLICIT_LINKS")).intValue());
		}
		catch (Exception e) {
			setNumImplicitLinks(4);
		}
	}

	/** Saves preference settings into the properties table. */
	@Override
	public final void save() {
		super.save();

		// Only the four current values are written. The MAX_ keys stay as they are in the table.
		setProperty("NUM_SEARCH_DOCS", "" + numSearchDocs);
		setProperty("TOP_10_DISPLAY", top10Display ? "TRUE" : "FALSE");
		setProperty("NUM_QCIRCLE_DOCS", "" + this.numQcircleDocs);
		setProperty("NUM_IMPLICIT_LINKS", "" + this.numImplicitLinks);
	}

	/**
	 * Verifies that the given set of values is correct. Returns 'null' if
	 * everything is okay, or an error message if it finds problems.
	 */
	@Override
	public final String validate(Hashtable values) {
		// The keys are the qualified names used in createPanel, and a missing key skips its check.
		// The first failing check returns its message.
		String numSearchStr = (String) values.get(qualifyKey("NUM_SEARCH_DOCS"));
		if (numSearchStr != null) {
			try {
				int n = parseCount(numSearchStr);
				// The accepted range is 100 to maxSearchDocs inclusive. For example, "1,500"
				// parses to 1500 and passes with the default limit of 60000.
				if (n < 100)
					return Messages.getMessages().getString("Number_of_search_docs_must_be_greater_than_100.");
				if (n > maxSearchDocs)
					return MessageFormat.format(Messages.getMessages().getString("Number_of_search_docs_must_be_less_than"), new Object[] { new Integer(maxSearchDocs) });
			}
			catch (Exception ex) {
				return Messages.getMessages().getString("Invalid_value_in_number_of_search_docs_field");
			}
		}

		String numQcircleDocsStr = (String) values.get(qualifyKey("NUM_QCIRCLE_DOCS"));
		if (numQcircleDocsStr != null) {
			try {
				int n = new Integer(numQcircleDocsStr).intValue();
				if (n < 0 || n > maxQcircleDocs)
					return MessageFormat.format(Messages.getMessages().getString("Number_of_sampled_docs_must_be_between"), new Object[] {
							new Integer(0), new Integer(maxQcircleDocs) });

				// Servers older than version 4 accept at most 255 sampled documents.

				if (MainFrame.getProject().getConnection().getCommVersion() < 4) {
					// When the connection reports a comm version below 4, 255 is the highest value
					// accepted. So 300 passes the range check above but is rejected here.
					if (n > 255) {
						return MessageFormat.format(Messages.getMessages()
								.getString("Current_ThemeServer_does_not_support_queries_of_sampled_docs_greater_than"), new Object[] {
								new Integer(255) });
					}
				}

			}
			catch (Exception ex) {
				return Messages.getMessages().getString("Invalid_value_in_number_of_sampled_docs_field");
			}
		}

		String numImplicitLinksStr = (String) values.get(qualifyKey("NUM_IMPLICIT_LINKS"));
		if (numImplicitLinksStr != null) {
			try {
				int n = new Integer(numImplicitLinksStr).intValue();
				if (n < 0 || n > maxImplicitLinks)
					return MessageFormat.format(Messages.getMessages().getString("Number_of_linked_docs_must_be_between"), new Object[] {
							new Integer(0), new Integer(maxImplicitLinks) });

				// Servers older than version 4 accept at most 255 linked documents.

				if (MainFrame.getProject().getConnection().getCommVersion() < 4) {
					// The same version-dependent cap of 255 applies to linked documents.
					if (n > 255) {
						return MessageFormat.format(Messages.getMessages()
								.getString("Current_ThemeServer_does_not_support_queries_of_linked_docs_greater_than"), new Object[] {
								new Integer(255) });
					}
				}
			}
			catch (Exception ex) {
				return Messages.getMessages().getString("Invalid_value_in_number_of_linked_docs_field");
			}
		}

		return null;
	}

	/**
	 * Parses a string representing a number of documents. Unlike Integer.parse,
	 * this method allows commas within the string, as long as they are inserted
	 * correctly.
	 */
	private static int parseCount(String numStr) throws Exception {
		String str = numStr.trim();

		// Only the first comma is examined, and exactly three characters must follow it. "1,000"
		// becomes "1000", "12,34" throws, and "1,000,000" throws because seven characters follow.
		// Digits before the comma are not counted, so "12345,678" yields 12345678.
		int comma = str.indexOf(",");
		if (comma != -1) {
			if (str.substring(comma + 1).length() < 3)
				throw new Exception();
			if (str.substring(comma + 1).length() > 3)
				throw new Exception();
			str = str.substring(0, comma) + str.substring(comma + 1);
		}

		// Any leftover non-digit still fails here. For example, "1,0a0" passes the length check,
		// becomes "10a0" and throws NumberFormatException.
		return Integer.parseInt(str);
	}

}
