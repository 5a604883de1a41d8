/*
 * Draws map icons for the entries of the view's current summary source and handles mouse presses,
 * releases and clicks on them. Events arrive through update, which sets flags and a date filter.
 * release and update set needsRefresh, and recompute rebuilds the hits array from the summary,
 * keeping only entries inside the selected time slice if one exists, and marks their uids in the
 * renderer's label table. Painting and mouse handling read hits under the object lock, so setView
 * must run before recompute or painting.
 */
package com.velvalix.shared.contour;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.command.ZoomToDocCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.FeatureColumn;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.PairSource;
import com.velvalix.shared.model.SourcePair;
import com.velvalix.shared.model.TimeSlice;
import com.velvalix.shared.model.TimeSliceCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.HotspotImageIcon;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

/**
 * The Class FeaturedDocumentLayer.
 */
public final class FeaturedDocumentLayer extends BaseLayer implements RowUpdateListener {

	/** The layer name. */
	private static String layerName = Messages.getMessages().getString(
			"Featured_Document_Layer");
	
	private MainFrame app;
	private Visualization view2;
	private LabelTable highlighter;
	private GroupCollection tracker;
	private TimeSliceCollection selection;
	/**
	 * Null means no date filtering; otherwise it holds the time slice chosen in update.
	 */
	private TimeSlice dateFilter = null;
	private FeatureColumn documents;
	/**
	 * Only ever replaced as a whole, never changed in place, so a reader that copies the reference
	 * under the lock keeps a consistent array.
	 */
	private SourcePair[] hits = new SourcePair[0];
	/**
	 * -1 means nothing is selected; other values are compared against document uids.
	 */
	private int selectedId = -1;
	private boolean needsRefresh = false;
	private boolean iconsVisible = true;
	/**
	 * Set by a release on an icon, then consumed by the next click.
	 */
	private boolean clicked = false;

	/**
	 * Instantiates a new featured document layer.
	 *
	 * @param app the app
	 */
	public FeaturedDocumentLayer(MainFrame app) {
		super(layerName);
		// Asserts a non-null app before this layer registers itself as an observer.
		Asserts.assertWithMessage(app != null, null);
		this.app = app;
		this.app.addObserver(this, 0x00000002);
	}

	/**
	 * Sets the view.
	 *
	 * @param view the new view
	 */
	@Override
	public final void setView(Visualization view) {
		Asserts.assertWithMessage(view != null, null);
		super.setView(view);
		// Removes every registration on the previous view's objects, so update stops getting
		// events from them after the switch.
		if (view2 != null) {
			highlighter.removeObserver(this, 0x40000000);
			documents.removeObserver(this, 0x00000004);
			documents.removeObserver(this, 0x00000020);
			documents.removeObserver(this, 0x00000010);
			view2.removeObserver(this, 0x00100000);
			selection.removeObserver(this);
			tracker.removeObserver(this, 0x00000010);
		}
		view2 = view;
		highlighter = view2.getRenderer();
		highlighter.addObserver(this, 0x40000000);
		documents = view2.getSummary();
		documents.addObserver(this, 0x00000004);
		documents.addObserver(this, 0x00000020);
		documents.addObserver(this, 0x00000010);
		view2.addObserver(this, 0x00100000);
		selection = view2.getTiles();
		selection.addListener(this);
		tracker = view2.getDataSource();
		tracker.addObserver(this, 0x00000010);
	}

	/**
	 * Release.
	 */
	@Override
	public final void release() {
		needsRefresh = true;
	}

	/**
	 * Recompute.
	 */
	@Override
	public final void recompute() {
		// Does work only when flagged; the flag is cleared afterwards either way.
		if (needsRefresh) {
			SourcePair[] fil;
			PairSource pairSource = documents.getCurrent();

			// If null, clear the hits
			if (pairSource == null) {
				fil = new SourcePair[0];
			}

			// Otherwise, filter the entries by the active date range (if any)
			// and mark the surviving documents.
			else {

				// Get the entries.
				SourcePair[] docs;
				
				// With a filter, all entries first get mask 0x200 and the survivors then get 0x2E;
				// for example, with 5 entries and 2 in range, 5 uids get the first mark and 2 the
				// second.
				if (dateFilter != null) {

					// Mark all entries first
					int[] rsel = new int[(docs = pairSource.getEntries()).length];
					
					for (int ii = 0; ii < docs.length; ++ii) {
						rsel[ii] = docs[ii].getKey().getUid();
					}
					
					this.highlighter.markLabels(rsel, 0x00000200);

					// Keep only the entries within the date range.
					ArrayList filter = new ArrayList();
					
					for (int ii = 0; ii < docs.length; ++ii)
					{
						Document docc = docs[ii].getKey();
						boolean bool;
						
						if (dateFilter == null) {
							bool = false;
						} else {

							// Test date range.
							dateFilter.requestFields(12);
							Date date;
							// Both ends are inclusive, so a document dated exactly at the start or
							// end time is kept.
							bool = ((date = docc.getDate()).compareTo(dateFilter.getStartTime()) >= 0 && date.compareTo(dateFilter.getEndTime()) <= 0);
						}
						
						if (bool) {
							filter.add(docs[ii]);
						}
					}
					
					fil = new SourcePair[filter.size()];
					filter.toArray(fil);
				} else {
					// With no filter, every entry of the source is used.
					fil = pairSource.getEntries();
				}
				int[] rsel = new int[fil.length];
				
				for (int ii = 0; ii < fil.length; ++ii) {
					rsel[ii] = fil[ii].getKey().getUid();
				}
				highlighter.markLabels(rsel, 0x0000002E);
			}
			// Publishes the finished array in one step under the same lock that readers take.
			synchronized (this) {
				hits = fil;
			}
		}
		needsRefresh = false;
	}

	/**
	 * Paint background.
	 *
	 * @param graphics the graphics
	 */
	@Override
	public final void paintBackground(Graphics graphics) {
		// Nothing is drawn until a map is open.
		if (!getView().isMapOpen()) {
			return;
		}
		SourcePair[] hits;
		// Copying the reference lets update or recompute swap in a new array while this paint goes
		// on with the old one.
		synchronized (this) {
			hits = this.hits;
		}
		synchronized (hits) {
			if (hits.length > 0 && (iconsVisible || selectedId != -1)) {
				// Maps map units to screen pixels; with width 800 and visibleArea.width 400,
				// scaleX is 2, so visibleArea.x 100 gives scrleft 200 and an icon at x 150 draws
				// at 300 − 200 = 100.
				float scaleX = (float) getWidth() / visibleArea.width;
				float scaleY = (float) getHeight() / visibleArea.height;
				int scrleft = (int) (visibleArea.x * scaleX);
				int scrtop = (int) (visibleArea.y * scaleY);
				Rectangle rect = getVisibleArea();
				Point origin = new Point();
				Point location;
				if (iconsVisible) {
					for (int ii = 0; ii < hits.length; ++ii) {
						location = hits[ii].getKey().getLocation();
						if (rect.contains(location)) {
							HotspotImageIcon icon = hits[ii].getPrimary();
							origin.setLocation(
									(int) (location.x * scaleX) - scrleft,
									(int) (location.y * scaleY) - scrtop);
							icon.paintIcon(getHost(), graphics, origin.x,
									origin.y);
						}
					}
				}
				SourcePair docMatch;
				// The selected document gets its secondary icon, drawn after the primary icons so
				// it lies on top; it is drawn even while the other icons are hidden.
				if (selectedId != -1 && (docMatch = findSelected(hits)) != null) {
					location = docMatch.getKey().getLocation();
					if (rect.contains(location)) {
						HotspotImageIcon icon = docMatch.getSecondary();
						origin.setLocation(
								(int) (location.x * scaleX) - scrleft,
								(int) (location.y * scaleY) - scrtop);
						icon.paintIcon(getHost(), graphics, origin.x, origin.y);
					}
				}
			}
		}
	}

	/**
	 * Update2.
	 *
	 * @param event the event
	 * @param caller the caller
	 */
	public final synchronized void update(int event, Object caller) {
		// Events are routed by which object sent them; summary events set flags, and event 0x20
		// empties hits at once without a recompute.
		if (caller == documents) {
			if (event == 0x00000004) {
				needsRefresh = true;
			} else if (event == 0x00000020) {
				hits = new SourcePair[0];
			} else if (event == 0x00000010) {
				selectedId = documents.getIndex();
				repaintHost();
			}
		}
		if (caller instanceof TimeSlice || caller instanceof TimeSliceCollection) {
			int ii;
			// getShortName returns -1 when no slice is selected, which clears the filter.
			dateFilter = ((ii = selection.getShortName()) != -1) ? selection
					.getTimeSlice(ii) : null;
			needsRefresh = true;
		} else if (caller == highlighter && event == 0x40000000) {
			hits = new SourcePair[0];
		} else if (caller == view2 || caller == app || caller == tracker) {
			// Icons show only when the app has features visible and the tracker's combination flag
			// is off.
			iconsVisible = (app.isFeaturesVisible() && !tracker
					.isCombinationFlag());
		}
	}

	/**
	 * Paint foreground.
	 *
	 * @param graphics the graphics
	 */
	@Override
	public final void paintForeground(Graphics graphics) {
	}

	/**
	 * On mouse pressed.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public final boolean onMousePressed(MouseEvent event) {
		SourcePair[] hits;
		synchronized (this) {
			hits = this.hits;
		}
		synchronized (hits) {
			if (hits.length > 0 && (iconsVisible || selectedId != -1)) {
				float scaleX = (float) getWidth() / visibleArea.width;
				float scaleY = (float) getHeight() / visibleArea.height;
				int scrleft = (int) (visibleArea.x * scaleX);
				int scrtop = (int) (visibleArea.y * scaleY);
				Point origin = new Point();
				// Walks the icons in the reverse of paint order, so the one drawn on top gets the
				// hit first.
				for (int ii = hits.length - 1; ii >= 0; --ii) {
					// While icons are hidden, only the selected document can be hit.
					if (!iconsVisible && hits[ii].getKey().getUid() != selectedId) {
						continue;
					}
					Point location = hits[ii].getKey().getLocation();
					origin.setLocation((int) (location.x * scaleX) - scrleft,
							(int) (location.y * scaleY) - scrtop);
					if (hitTest(hits[ii].getPrimary(), origin, event
							.getPoint())) {
						// One click selects the document and two zoom to it; other click counts
						// still consume the event.
						if (event.getClickCount() == 1) {
							MainFrame.runCommand((Command) new SelectDocumentCommand(
									hits[ii].getKey()));
						} else if (event.getClickCount() == 2) {
							MainFrame.runCommand(
									new ZoomToDocCommand(
											hits[ii].getKey(),
											getHost()));
						}
						return true;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * On mouse released.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public final boolean onMouseReleased(MouseEvent event) {
		SourcePair[] hits;
		synchronized (this) {
			hits = this.hits;
		}
		synchronized (hits) {
			if (hits.length > 0 && (iconsVisible || selectedId != -1)) {
				float scaleX = (float) getWidth() / visibleArea.width;
				float scaleY = (float) getHeight() / visibleArea.height;
				int scrleft = (int) (visibleArea.x * scaleX);
				int scrtop = (int) (visibleArea.y * scaleY);
				Point origin = new Point();
				for (int ii = hits.length - 1; ii >= 0; --ii) {
					if (!iconsVisible && hits[ii].getKey().getUid() != selectedId) {
						continue;
					}
					Document docc;
					Point location = (docc = hits[ii].getKey()).getLocation();
					origin.setLocation((int) (location.x * scaleX) - scrleft,
							(int) (location.y * scaleY) - scrtop);
					if (hitTest(hits[ii].getPrimary(), origin, event.getPoint())
							) {

						// Display tool tip
						getHost().onTileHover(
								new Point(origin.x + 1, origin.y),
								docc.getTitle(), docc.getSnippet());

						// Flag that a tool tip is shown
						clicked = true;

						// Show the document ID
						MainFrame.openFile(Messages.getMessages()
								.getString("Document_ID:")
								+ hits[ii].getKey().getUid());

						// Repaint, then exit
						repaintHost();
						return true;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * On mouse clicked.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public final boolean onMouseClicked(MouseEvent event) {
		// Consumes only the first click after a hit on release: it resets the host buffer, calls
		// openFile with empty text and clears the flag.
		if (clicked) {
			getHost().onBufferReset();
			MainFrame.openFile("");
			repaintHost();
			clicked = false;
			return true;
		}
		return false;
	}

	/**
	 * Hit test.
	 *
	 * @param icon the icon
	 * @param posn the posn
	 * @param hit the hit
	 * @return true, if successful
	 */
	private boolean hitTest(HotspotImageIcon icon, Point posn, Point hit) {

		// Compute the top left corner of the bounding box.
		Point hotspot = icon.getHotspot();
		// The hotspot is the icon's anchor offset; with posn (100,50) and hotspot (8,16), the box
		// starts at (92,34) and spans the icon's width and height.
		Point origin = new Point(posn.x - hotspot.x, posn.y - hotspot.y);

		// If we are in the bounding box, ...
		Rectangle bnd;
		if ((bnd = new Rectangle(origin.x, origin.y, icon.getIconWidth(),
				icon.getIconHeight())).contains(hit)) {

			// ... then fetch the single pixel at the hit coordinates ...
			TransparentPixelGrabber grabber = new TransparentPixelGrabber(
					this, icon.getImage(), hit.x - origin.x, hit.y - origin.y,
					1, 1, true);
			try {
				// A failed or interrupted grab counts as a miss.
				if (!grabber.grabPixels()) {
					return false;
				}
			} catch (InterruptedException ex) {
				return false;
			}

			// ... and compare it with the transparent colour.
			Object vals;
			if ((vals = grabber.getPixels()) instanceof  int[]) {
				int[] clrs =  (int[])vals;
				int trns;
				// Without a known transparent colour (-1), any pixel in the box counts as a hit; a
				// pixel of that colour does not. Pixel data that is not an int array is a miss.
				if ((trns = grabber.getTransparentRgb()) != -1 && clrs[0] == trns) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Find selected.
	 *
	 * @return the source pair
	 */
	private SourcePair findSelected(SourcePair[] hits) {
		// Requires a selection and returns the first entry whose uid matches it, or null if none
		// does.
		Asserts.assertCondition(hits != null);
		Asserts.assertCondition(selectedId != -1);
		for (int ii = 0; ii < hits.length; ++ii) {
			if (hits[ii].getKey().getUid() == selectedId) {
				return hits[ii];
			}
		}
		return null;
	}
}
