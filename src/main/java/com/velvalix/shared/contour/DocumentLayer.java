package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.ChangeCurrentDocCommand;
import com.velvalix.shared.command.RegionSelectTask;
import com.velvalix.shared.command.SelectClumpCommand;
import com.velvalix.shared.command.SelectDocumentCommand;
import com.velvalix.shared.command.ZoomToDocCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.DocGroup;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.DocumentSelection;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.IdSelection;
import com.velvalix.shared.model.ImplicitQuery;
import com.velvalix.shared.model.ItemDescriptor;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.DocumentSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.DelayedRefresh;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ScaledGraphics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Renders a document data point using the color scheme, selection state, etc.
 */
public class DocumentLayer extends BaseLayer implements RowUpdateListener {

	public static final String LAYER_NAME = Messages.getMessages().getString("Document_Layer");

	// background docs taken from the layout's secondary list
	private Document[] bgCells = null;
	/**
	 * Each array below has its own lock. Writers build the whole array first and then swap the
	 * reference under that lock, and paint and hit tests read under the same lock.
	 */
	private Object bgLock = new Object();

	// a list of documents to display as disclosed (non annotation)
	private Document[] disclosedCells = null;
	private Object disclosedLock = new Object();	

	// the set of annotation docs (if any)
	private Document[] annotationCells = null;
	private Object annotationLock = new Object();

	// a set of docs that are part of the highlight
	private Document[] highlightCells = null;
	private Object highlightLock = new Object();

	// the selected document
	private Document selectedCell = null;
	private Object	selectedLock = new Object();

	// a set of docs that are part of some other selection source
	private Document[] overlayCells = null;
	private Object overlayLock = new Object();

	// ids taken from the layout's right list
	private int[] selectedIds = null;
	private Object selectedIdsLock = new Object();


	// if any of the drawing information is dirty, dirty = true
	private boolean dirtyDisclosed = false;
	private boolean dirtyAnnotations = false;
	private boolean dirtyBackground = false;
	private boolean dirtyHighlights = false;
	private boolean dirtySelection = false;
	private boolean dirtyOverlays = false;

	// flag to determine if the cell icon was clicked
	protected boolean hasClickedCell = false;

	// the disclosure level for a given zoom level
	private int zoomLevel = 0;
	/**
	 * Visible area of the last disclosed rebuild. A value of -1 makes the next recompute rebuild.
	 */
	private int lastWidth = -1;
	private int lastX = -1;
	private int lastY = -1;

	private ColorScheme iconFactory = null;
	/**
	 * Once set, painting draws only documents already flagged with bit 12, until a Document update
	 * resets it.
	 */
	private boolean iconCheckPending = false;
	private LabelTable cellCache = null;
	private ImplicitQuery documentSource = null;
	private DocumentSelection overlaySource = null;


	/**
	 * Constructor, sets name
	 */
	public DocumentLayer() {
		super(LAYER_NAME);

		// Only updates matching these registration flags (2 here, 128 below) reach update.
		AppearancePrefs prefSrc = Application.getPreferenceData().getAppearancePrefs();
		prefSrc.addObserver(this, 2);

		DocumentSettings docSet = Application.getPreferenceData().getDocumentSettings();
		docSet.addObserver(this, 128);

		initIconFactory();
	}


	@Override
	public synchronized void update(int flag, Object src) {
		if (src instanceof DocGroup || src instanceof GroupCollection) {
			dirtyAnnotations = true;
			return;
		} else if (src instanceof IdSelection) {
			// Flag 32 drops the background at once, while 268435456 defers its rebuild to
			// recompute.
			if (flag == 32) {
				synchronized(bgLock) {
					bgCells = null;
				}
				getHost().repaint();
				return;
			} else if (flag == 268435456) {
				dirtyBackground = true;
				return;
			} else if (flag == 512)  {
				synchronized (selectedIdsLock) {
					selectedIds = null;
				}
			} else if (flag == 256) {
				synchronized (selectedIdsLock) {
					selectedIds = getView().getLayout().getRightList().getIds();
				}
			}

		} else if (src instanceof CurrentSelection) {
			if (flag == 2) {
				Object obj = view.getStatusTracker().getSelection();

				if (obj instanceof Document[]) {
					synchronized (highlightLock) {
						highlightCells = (Document[]) obj;
					}
				} else {
					synchronized (highlightLock) {
						highlightCells = null;
					}
				}

				getHost().repaint();
				return;
			} else if (flag == 4) {
				synchronized (highlightLock) {
					highlightCells = null;
				}

				getHost().repaint();
				return;
			}

		} else if (src instanceof LabelTable) {
			if (flag == 1073741824) {

				// Clears the same four sets as activate. The background and overlays are kept.
				synchronized(highlightLock) { highlightCells = null; }
				synchronized(selectedLock) { selectedCell = null; }

				synchronized(disclosedLock) {
					disclosedCells = null;
				}

				synchronized(annotationLock) {
					annotationCells = null;
				}

				getHost().activate();
				return;
			}



		} else if (src instanceof Document) {
			Document doc = (Document) src;

			doc.removeObserver(this);

			// Lets the next paint call requestData again, so documents whose data has just arrived
			// get drawn.
			iconCheckPending = false;

			if (doc.hasTitleFlag()) {
				getHost().repaint();
				return;
			} else {
				refresh();
				return;
			}

		} else if (src instanceof AppearancePrefs) {
			initIconFactory();
			refresh();
			return;

		} else if (src instanceof ItemDescriptor) {
			if (flag == 8) {
				dirtyOverlays = true;
				return;

			} else if (flag == 16) {
				synchronized (overlayLock) {
					overlayCells = null;
				}
				getHost().activate();
				return;
			}

		} else if (src instanceof Visualization) {

			if (flag == 2097152) {

				synchronized(selectedLock) {
					// A null filter only clears the pending tooltip. A document is shown again
					// only when flag bits 32 and 8 are both set, and with no snippet because click
					// is false.
					selectedCell = view.getFilter();

					if (selectedCell == null) {
						selectCell(null, false);
					} else {
						if (selectedCell.hasData(32) && selectedCell.hasData(8)) {
							selectCell(selectedCell, false);
						}
					}
				}


			}

		} else if (!(src instanceof DocumentSettings)) { 
			Asserts.assertWithMessage(false, "DocLayer.Uncaughtupdate: " + flag + " source: " + src);
		}

	}

	@Override
	public void release() {
		// Resetting the last area to -1 stops the next recompute from taking the unchanged-area
		// shortcut.
		dirtyBackground = true;
		dirtyAnnotations = true;
		dirtyDisclosed = true;
		dirtyHighlights = true;
		dirtySelection = true;
		dirtyOverlays = true;
		lastWidth = -1;
		lastX = -1;
		lastY = -1;
	}


	@Override
	public void activate() {

		// on activation, clear all the previously rendered objects
		synchronized(highlightLock) { highlightCells = null; }
		synchronized(selectedLock) { selectedCell = null; }

		synchronized(disclosedLock) {
			disclosedCells = null;
		}

		synchronized(annotationLock) {
			annotationCells = null;
		}

		getHost().activate();
	}


	@Override
	public void recompute() {

		// With no view or a closed map every set is dropped, but the dirty flags are kept, so the
		// sets are rebuilt once the map is open.
		if (getView() == null || !getView().isMapOpen()) {

			synchronized(disclosedLock) {
				disclosedCells = null;
			}

			synchronized(bgLock) {
				bgCells = null;
			}

			synchronized(annotationLock) {
				annotationCells = null;
			}

			synchronized(selectedLock) {
				selectedCell = null;
			}

			synchronized(overlayLock) {
				overlayCells = null;
			}

			synchronized(highlightLock) { highlightCells = null; }
			return;
		}

		// compute a set of the disclosed docs
		if (dirtyDisclosed) {

			// This local shadows the field only inside this block.
			LabelTable cellCache = getView().getRenderer();
			int curWidth = getVisibleArea().width;
			int curX =  getVisibleArea().x;
			int curY =  getVisibleArea().y;

			// if we're really only translating, don't recompute
			if (lastWidth == curWidth && lastX == curX && lastY == curY) {
				// The rebuild is skipped only when width, x and y all match the last rebuild.
				// Height is not compared.
				dirtyDisclosed = false;
			} else {
				Rectangle visArea = new Rectangle(getVisibleArea());
				int blockDistance = getHint();
				lastWidth = getVisibleArea().width;
				lastX = getVisibleArea().x;
				lastY = getVisibleArea().y;

				// Get visible doc ids for this area
				IdSelection idSel = getView().getVisibleDocumentIds(visArea, 0, blockDistance);
				int[] ids = idSel.getIds();

				cellCache.markLabels(ids, 46);

				// Get base document items from table for the id list
				ArrayList tempList = new ArrayList();
				Document doc;
				for (int x = 0; x < ids.length; x++) {
					doc = cellCache.getLabel(ids[x]);

					// Several ids can yield the same Document. The first occurrence is kept and
					// order is preserved, at quadratic cost.
					if (!tempList.contains(doc)) {

						tempList.add(doc);
					}
				}

				Document[] baseDocs = new Document[tempList.size()];
				tempList.toArray(baseDocs);

				synchronized(disclosedLock) {
					disclosedCells = baseDocs;
				}

				dirtyDisclosed = false;
				getHost().activate();
			}
		}
		
		// get the docs that the contour layer needs to exist
		if (dirtyBackground) {
			rebuildBackground();
		}


		// grab the annotation docs for drawing the bins
		if (dirtyAnnotations) {
			rebuildAnnotations();
		}

		if (dirtyHighlights) {
			rebuildHighlights();
		}

		if (dirtySelection) {
			Document newSelection = getView().getFilter();

			if (newSelection != null)
				cellCache.isFlagSet(newSelection.getUid(), 46);

			synchronized(selectedLock) {
				selectedCell = newSelection;
			}

			dirtySelection = false;
			getHost().repaint();
		}

		if (dirtyOverlays) {
			rebuildOverlays();
		}

	}

	private void rebuildHighlights() {

		Object obj = getView().getStatusTracker().getSelection();

		// A selection that is not a Document array leaves highlightCells unchanged, but the dirty
		// flag is still cleared.
		if (obj instanceof Document[]) {

			Document[] highlightDocs = (Document[]) obj;

			int[] ids = new int[highlightDocs.length];
			// grab the ids of the highlighted docs
			for (int i = 0; i < ids.length; i++) {
				ids[i] = highlightDocs[i].getUid();
			}

			cellCache.markLabels(ids, 46);

			synchronized (highlightLock) {
				highlightCells = highlightDocs;
			}
			
		}

		dirtyHighlights = false;
		getHost().repaint();

	}


	public final Document[] getDisclosedCells() {
		// Returns the live array without locking. Call only after recompute has cleared
		// dirtyDisclosed.
		Asserts.assertWithMessage(!dirtyDisclosed, "trying to fetch disclosed docs when they are dirty.");
		return disclosedCells;
	}

	private void rebuildAnnotations() {
		int[] annotationDocIds = getView().getDataSource().getIds();
		HashMap insertedMap = getView().getDataSource().getIdMap();
		boolean isValued = getView().getDataSource().isCombinationFlag();
		Document[] docs = null;
		int numAnnotations = -1;

		if (annotationDocIds != null) {
			docs = new Document[annotationDocIds.length];

			for (int i = 0; i < annotationDocIds.length; i++) {
				// Reset for each document. -1 is passed unless the source is valued and has a
				// count for this id.
				numAnnotations = -1;
				docs[i] = cellCache.getLabel(annotationDocIds[i]);

				Integer insertedCount = (Integer)insertedMap.get(new Integer(annotationDocIds[i]));

				if (isValued && insertedCount != null) {
					numAnnotations = insertedCount.intValue();
				}

				docs[i].clearLoaded(numAnnotations);
			}

			cellCache.markLabels(annotationDocIds, 46);
		}

		synchronized (annotationLock) {
			annotationCells = docs;
		}

		dirtyAnnotations = false;
		getHost().activate();
	}

	/**
	 * Get the current document for that selection from the document source.
	 */
	private void rebuildOverlays() {

		ItemDescriptor descr = overlaySource.getCurrentDocument();

		// With no current document or no indices, overlayCells becomes null.
		int[] ids = (descr == null) ? null : descr.getIndices();
		Document[] docs = null;

		if (ids != null) {
			docs = new Document[ids.length];

			for (int i = 0; i < docs.length; i++) {
				docs[i] = cellCache.getLabel(ids[i]);
			}

			cellCache.markLabels(ids, 46);
		}

		synchronized(overlayLock) {
			overlayCells = docs;
		}

		dirtyOverlays = false;
		getHost().activate();
	}


	private void rebuildBackground() {

		int[] ids = documentSource.getSecondaryList().getIds();
		Document[] docs = null;

		if (ids != null) {

			cellCache.markLabels(ids, 46);

			docs = new Document[ids.length];

			for (int i = 0; i < docs.length; i++) {
				docs[i] = cellCache.getLabel(ids[i]);
			}
		}

		synchronized(bgLock) {
			bgCells = docs;
		}

		dirtyBackground = false;

		getHost().activate();

	}


	@Override
	public void setView(Visualization view) {

		// Make sure we unobserve the old one if it isn't null
		if (getView() != null) {
			// Detach from the old view's sources before switching, so they stop sending updates
			// here.
			getView().removeObserver(this);
			getView().getDataSource().removeObserver(this);
			getView().getLayout().getSecondaryList().removeObserver(this);
			getView().getLayout().getRightList().removeObserver(this);
			getView().getStatusTracker().removeObserver(this);
			getView().getRenderer().removeObserver(this);
			getView().getSelection().removeObserver(this);
		}

		super.setView(view);

		// Every rebuild reads this field, so setView has to run before recompute.
		cellCache = view.getRenderer();	//the table containing all the Document cells

		documentSource = view.getLayout();
		overlaySource = view.getSelection();

		view.getStatusTracker().addObserver(this, 2);
		view.getStatusTracker().addObserver(this, 4);
		view.getDataSource().addObserver(this, 16);
		view.getDataSource().addObserver(this, 1073741824);		

		view.getLayout().getSecondaryList().subscribe(this);
		view.getLayout().getRightList().subscribe(this);

		view.getRenderer().addObserver(this, 1073741824);
		view.addObserver(this, 2097152);

		overlaySource.addObserver(this, 8);
		overlaySource.addObserver(this, 16);
	}

	/**
	 * setVisibleArea
	 * 
	 * @param area Rectangle
	 * @param zoom int
	 */
	@Override
	public void setVisibleArea(Rectangle area, int zoom) {
		super.setVisibleArea(area, zoom);
		// paintContent draws a disclosed document only when its getDisclosure() is at most this
		// value.
		this.zoomLevel = zoom;

		dirtyDisclosed = true;
	}


	/**
	 * 
	 * @param me MouseEvent
	 * @return boolean
	 */
	@Override
	public boolean onMousePressed(MouseEvent me) {

		// the docs under the mouse
		ArrayList selectedDocs = cellsAt(me.getX(), me.getY());

		// size 0 == you didn't click anything 
		if (selectedDocs.size() == 0) {
			return false; 
		}

		// Single click picks a command by what was hit. Double click zooms. Higher click counts do
		// nothing but still report a hit.
		if (me.getClickCount() == 1) {
			boolean currentSelection = false;

			// A click on a front document whose id is in the right list starts a region select,
			// but only while highlights exist.
			synchronized (selectedIdsLock) {
				// find out if you clicked on an selected item that's visible
				if (selectedIds != null && highlightCells != null) {
					int selectedDocId = ((Document)selectedDocs.get(0)).getUid();
					for (int i = 0; i < selectedIds.length; i++) {
						if (selectedDocId == selectedIds[i]) {
							currentSelection = true;
						}
					}
				}
			}

			if (currentSelection) {
				Document lead = (Document)selectedDocs.get(0);

				RegionSelectTask selectCommand = new RegionSelectTask(lead, 1);
				new DelayedRefresh(selectCommand);

				// One document case
			} else if (selectedDocs.size() == 1) {

				Document doc = (Document)selectedDocs.get(0);
				if (doc.hasTopicsFlag()) {

					ChangeCurrentDocCommand clusterCommand = new ChangeCurrentDocCommand(doc.getUid());
					new DelayedRefresh(clusterCommand);

				} else {

					// Use the document directly when it's a single document case
					SelectDocumentCommand select = new SelectDocumentCommand(doc);
					new DelayedRefresh(select);
				}

			} else {

				// Multiple document case
				SelectClumpCommand select = new SelectClumpCommand(selectedDocs);
				new DelayedRefresh(select);

			}
		} else if (me.getClickCount() == 2) {
			// Zooms to the front (nearest) document. This runs directly rather than through
			// DelayedRefresh.
			Document doc = (Document)selectedDocs.get(0);
			ZoomToDocCommand zoomComm = new ZoomToDocCommand(doc, getHost());	

			MainFrame.runCommand(zoomComm);	
		}


		// a document was hit
		return true;
	}


	/**
	 * onMouseReleased
	 * 
	 * @param me MouseEvent
	 * @return boolean
	 */
	@Override
	public boolean onMouseReleased(MouseEvent me) {

		ArrayList selectedDocs;

		if ((selectedDocs = cellsAt(me.getX(), me.getY())).size() != 0) {
			selectCell((Document) selectedDocs.get(0), true);
			return true;
		}

		return false;
	}


	/**
	 * 
	 * @param doc Document
	 * @param click boolean
	 */
	private void selectCell(Document doc, boolean click) {

		// A null doc only clears the pending tooltip. hasClickedCell is left as it is.
		if (doc == null) {
			getHost().onBufferReset(); 
			return; 
		}

		float xScaleRatio = (float) super.getWidth() / visibleArea.width;
		float yScaleRatio = (float) super.getHeight() / visibleArea.height;

		// Map to component pixels. For example, with width 800 and a visible area at x=100 that is
		// 400 wide, the ratio is 2.0, so a doc at x=250 lands at (250-100)*2 = 300.
		int x = (int) ((doc.getLocation().x - visibleArea.x) * xScaleRatio);
		int y = (int) ((doc.getLocation().y - visibleArea.y) * yScaleRatio);

		String snippet = null;


		// The snippet is shown only for a real click.
		if (click)
			snippet = doc.getSnippet(); 

		// Preloads tooltip
		getHost().onTileHover(new Point(x + 1, y), doc.getTitle(), snippet);

		getHost().repaint();

		String fullName = Messages.getMessages().getString("Document:")+ doc.getTitle();
		MainFrame.openFile(fullName);	


		// Lets the next onMouseClicked close the tooltip and caption exactly once.
		hasClickedCell = true;
	}	


	/**
	 * 
	 * @param me MouseEvent
	 * @return boolean
	 */
	@Override
	public boolean onMouseClicked(MouseEvent me) {
		if (hasClickedCell) {

			getHost().onBufferReset(); 

			// close the caption
			MainFrame.openFile("");			
			hasClickedCell = false;

			getHost().repaint();

			return true;
		}

		return false;
	}


	/**
	 * paintBackground
	 * 
	 * @param g Graphics
	 */
	@Override
	public void paintBackground(Graphics g) {

		float xScaleRatio = (float) super.getWidth()  / (float) visibleArea.width;
		float yScaleRatio = (float) super.getHeight()  / (float) visibleArea.height;

		// scale and translate the visible area onto the component
		ScaledGraphics sg = new ScaledGraphics(g);
		sg.setScale(xScaleRatio, yScaleRatio);
		sg.setOffset(-visibleArea.x, -visibleArea.y);


		// if we have an overlay (that's our background)
		synchronized(overlayLock) {
			if (overlayCells != null) {
				synchronized(overlayCells) {
					for (int i = 0; i < overlayCells.length; i++) {
						// Only overlay documents whose flags equal exactly 8 are drawn.
						if (overlayCells[i].getFlags() == 8) {
							paintCellBadge(sg, overlayCells[i]);
						}
					}
				}
			}
		}


		// If we have current document data
		synchronized(highlightLock) {
			if (highlightCells != null) {
				// draw underline icons first
				for (int i = 0; i < highlightCells.length; i++) {

					paintCellIcon(sg, highlightCells[i]);
				}

				// put the number icons on top of the underline icons
				for (int j = 0; j < highlightCells.length; j++) {

					paintCellBadge(sg, highlightCells[j]);
				}
			} 
		}


		// If the cell was is currently selected
		synchronized(selectedLock) {
			// Drawn only while the view is interactive.
			if (selectedCell != null && getView().isInteractive()) {
				paintCellIcon(sg, selectedCell);
				paintCellBadge(sg, selectedCell);
			}
		}
	}


	/**
	 * paintContent
	 * 
	 * @param g Graphics
	 */
	@Override
	public void paintContent(Graphics g) {

		if (getView().isMapOpen() == false)
			return; 

		float xScaleRatio = (float) super.getWidth()  / (float) visibleArea.width;
		float yScaleRatio = (float) super.getHeight()  / (float) visibleArea.height;

		// scale and translate the visible area onto the component
		ScaledGraphics sg = new ScaledGraphics(g);
		sg.setScale(xScaleRatio, yScaleRatio);
		sg.setOffset(-visibleArea.x, -visibleArea.y);


		synchronized(bgLock) {
			if (bgCells != null) {
				for (int i = 0; i < bgCells.length; i++) {

					// Background documents with flag four or flag two are never drawn.
					if (bgCells[i].hasFlagFour() || bgCells[i].hasFlagTwo()) {
						continue;
					}

					paintCellBadge(sg, bgCells[i]);

				}
			}
		}

		// grab the outlier docs
		synchronized(this.disclosedLock) {
			if (this.disclosedCells != null) {
				for (int i = 0; i < disclosedCells.length; i++) {

					if (disclosedCells[i].hasFlagTwo())
						continue;

					// check for preloaded icon info etc.
					if (!iconCheckPending) {
						// The first document whose data is not ready sets iconCheckPending and is
						// skipped. After that, documents are drawn only once they carry bit 12.
						if (!disclosedCells[i].observeIfMissing(12, this)) {
							iconCheckPending = true;
							continue;
						}
					} else {
						if (!disclosedCells[i].hasData(12))
							continue;
					}

					if (disclosedCells[i].getDisclosure() <= zoomLevel) {
						paintCellBadge(sg, disclosedCells[i]);
					}
				}
			}
		}

		// if there's annotation data to place in the bins, draw with the number badges on top.
		synchronized (this.annotationLock) {
			if (annotationCells != null) {

				synchronized (annotationCells) {

					// display the annotation data icons
					for (int i = 0; i < annotationCells.length; i++) {

						if (annotationCells[i].hasFlagTwo())
							continue;

						// Icons are drawn only for flags equal to 4 or the location flag. Badges
						// are drawn for every document that lacks flag two.
						if ((annotationCells[i].getFlags() == 4) || annotationCells[i].hasLocationFlag()) {
							paintCellIcon(sg, annotationCells[i]);
						}
					}

					// place the number badges on top 
					for (int i = 0; i < annotationCells.length; i++) {

						if (annotationCells[i].hasFlagTwo())
							continue;

						paintCellBadge(sg, annotationCells[i]);
					}
				}
			}
		}
	}

	/**
	 * paintCellIcon
	 * 
	 * @param g ScaledGraphics
	 * @param doc Document
	 */
	protected final void paintCellIcon(ScaledGraphics g, Document doc) {

		// check for preloaded icon info etc.
		if (!iconCheckPending) {
			if (!doc.observeIfMissing(12, this)) {
				iconCheckPending = true;
				return;
			}
		} else {
			if (!doc.hasData(12))
				return;
		}

		Point location = doc.getLocation();
		int x = g.transformX(location.x);
		int y = g.transformY(location.y);

		// Icon code: 4 by default, 6 while annotations exist, with bit 1 added for the selected
		// document. For example, the selected document with annotations gives 6|1 = 7.
		int icon = 4;
		if (annotationCells != null)
			icon = 6;

		if (selectedCell != null && selectedCell.getUid() == doc.getUid()) {
			icon |= 1; 
		} 

		ImageIcon i = iconFactory.getIcon(doc, icon);

		// Centers the image on the point. For example, a 16-wide icon at x=100 starts at 92.
		i.paintIcon(null, g.getTarget(), x - (i.getIconWidth() / 2), y - (i.getIconHeight() / 2));

	}

	/**
	 * paintCellBadge
	 * 
	 * @param g ScaledGraphics
	 * @param doc Document
	 */
	protected final void paintCellBadge(ScaledGraphics g, Document doc) {


		// check for preloaded icon info etc.
		if (!iconCheckPending) {
			if (!doc.observeIfMissing(12, this)) {
				iconCheckPending = true;
				return;
			}
		} else {
			if (!doc.hasData(12))
				return;

		}

		Point location = doc.getLocation();
		int x = g.transformX(location.x);
		int y = g.transformY(location.y);


		// Badge code: 8, or 10 with annotations, plus bit 1 when selected and bit 4 for flag two.
		// For example, an annotated flag-two badge gives 10|4 = 14.
		int icon = 8;
		if (annotationCells != null)
			icon = 10;

		if (selectedCell != null && selectedCell.getUid() == doc.getUid()) {
			icon |= 1;
		} 

		if (doc.hasFlagTwo())
			icon |= 4;

		ImageIcon i = iconFactory.getIcon(doc, icon);

		i.paintIcon(null, g.getTarget(), x - (i.getIconWidth() / 2), y - (i.getIconHeight() / 2));

	}

	private void initIconFactory() {
		iconFactory = Application.getPreferenceData().getAppearancePrefs().getColorScheme();
	}

	// collect the docs inside the box around (x, y); the nearest one goes to the front.
	// returns the smallest squared distance seen so far.
	private static int collectNearest(Document[] docs, int x, int y, int heightEpsilon, int widthEpsilon, ArrayList collectedDocs, int weakEpsilon) {

		for (int i = 0; i < docs.length; i++) {

			Document doc = docs[i];

			// Only documents with flag bit 8 can be hit.
			if (!doc.hasData(8)) { continue; }

			Point point = doc.getLocation();
			// cheap bounding box
			if (Math.abs(point.x - x) <= widthEpsilon && Math.abs(point.y - y) <= heightEpsilon) {
				// Squared distance. For example, offsets (3, 4) give 25.
				int distance = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);

				if (!collectedDocs.contains(doc)) {
					// The test is strict, so on a tie the document seen first stays in front.
					if (distance < weakEpsilon) {
						if (collectedDocs.size() == 0) {
							collectedDocs.add(doc);
						} else {
							collectedDocs.add(0, doc);
						}
						weakEpsilon = distance;
					} else {
						collectedDocs.add(doc);
					}
				}
			}
		}

		// cellsAt threads this bound through every array, so the front entry is the nearest over
		// all of them.
		return weakEpsilon;
	}

	// get the docs at the given screen position
	protected final ArrayList cellsAt(int x, int y) {

		float xScaleRatio = (float) super.getWidth() / (float) visibleArea.width;
		float yScaleRatio = (float) super.getHeight() / (float) visibleArea.height;

		// Screen to map. For example, with ratio 2.0 and visible x=100, screen x=300 gives 100 +
		// 150 = 250.
		int scaledX = visibleArea.x + (int) ((float)x / xScaleRatio);
		int scaledY = visibleArea.y + (int) ((float)y / yScaleRatio);

		// About 2 screen pixels in map units, truncated. A ratio above 2 gives 0, so only an exact
		// coordinate matches.
		int boxWidth = (int) (2.0F / xScaleRatio);
		int boxHeight = (int) (2.0F / yScaleRatio);

		// Starting bound. A document at squared distance 1000000 or more still lands in front if
		// the list is empty.
		int minWeakEps = 1000000;
		ArrayList cellList = new ArrayList();
		ArrayList selectedCells = new ArrayList();

		// no view, nothing to hit
		if (getView() == null) return selectedCells;

		// Array order decides ties: annotations, then disclosed, then background, then overlays.
		synchronized(this.annotationLock) {
			if (annotationCells != null) {
				minWeakEps = collectNearest(annotationCells, scaledX, scaledY, boxHeight, boxWidth, cellList, minWeakEps);
			}
		}

		synchronized(this.disclosedLock) {
			if (disclosedCells != null) {
				minWeakEps = collectNearest(disclosedCells, scaledX, scaledY, boxHeight, boxWidth, cellList, minWeakEps);
			}
		}

		// check the background cells
		synchronized(this.bgLock) {
			if (bgCells != null) {
				minWeakEps = collectNearest(bgCells, scaledX, scaledY, boxHeight, boxWidth, cellList, minWeakEps);
			}
		}

		// check the overlay cells
		synchronized(this.overlayLock) {
			if (overlayCells != null) {
				// The returned bound is not needed after the last array.
				collectNearest(overlayCells, scaledX, scaledY, boxHeight, boxWidth, cellList, minWeakEps);
			}
		}

		if (cellList.size() > 0) {
			selectedCells.add(cellList.get(0));
			cellList.remove(0);

			// Find cell location grouping for current set of cells
			int firstCellx = (int) (((Document)selectedCells.get(0)).getLocation().x * xScaleRatio);
			int firstCelly = (int) (((Document)selectedCells.get(0)).getLocation().y * yScaleRatio);

			for (int i = 0; i < selectedCells.size(); i++) {
				// Iterating backwards keeps remove(j) from shifting entries not yet visited.
				for (int j = cellList.size()-1; j >= 0; j--) {

					// get the loc
					Point cellloc = ((Document)cellList.get(j)).getLocation();
					int cellloc_x = (int) (cellloc.x * xScaleRatio);
					int cellloc_y = (int) (cellloc.y * yScaleRatio);

					int xdiff = Math.abs(cellloc_x - firstCellx);
					int ydiff = Math.abs(cellloc_y - firstCelly);

					// Gathers documents within 3 scaled pixels of the nearest on each axis, except
					// the corner where both differences are exactly 3. For example, (3, 2) is kept
					// and (3, 3) is not.
					if (xdiff <= 3 && ydiff <= 3  && !(xdiff == 3 && ydiff == 3)) {
						selectedCells.add(cellList.get(j));
						cellList.remove(j);
					}

				}
			}
		}

		return selectedCells;
	}
}
