package com.velvalix.shared.contour;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Contour;
import com.velvalix.shared.model.CurrentSelection;
import com.velvalix.shared.model.DocGroupList;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.AppearancePrefs;
import com.velvalix.shared.settings.ColorScheme;
import com.velvalix.shared.settings.PrintPrefs;
import com.velvalix.shared.ui2.ColorUtil;
import com.velvalix.shared.ui2.IntArrayBuilder;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ScaledGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.ArrayList;

public final class ContourLayer extends BaseLayer implements RowUpdateListener
{
	private static String title = Messages.getMessages().getString("Contour_Layer");

	private boolean needsRebuild = false;
	private boolean needsImage = false;
	boolean needsRedraw = true;
	private boolean highlightPending = false;

	Image contourImage;
	private Image scaledImage;

	private boolean featherEnabled = true;

	private ImageWaiter repaintObserver;

	private Contour hoverContour;
	private Contour selectedContour;

	private static Color contourColor = new Color(0.5f, 0.5f, 0.5f);
	private static Color contourFillColor = new Color(0.6f, 0.6f, 0.6f);
	private static Color contourFaintColor = new Color(0.7f, 0.7f, 0.7f);
	private static Color highlightColor = Color.black;

	static
	{
		new Color(177, 255, 255);
		new Color(186, 255, 255);
		new Color(206, 255, 255);
		new Color(217, 255, 255);
	}

	private static Color backgroundColor = new Color(217, 255, 255);

	private Contour[] contours;
	private Object contoursLock = new Object();
	BufferedImage offscreenImage;
	private DocGroupList contourSet;
	private int srcLeft, srcRight, srcTop, srcBottom;

	private static Color[] gradientColors = new Color[]
	{
		new Color(250, 242, 242),
		new Color(250, 242, 242),
		new Color(225, 219, 219),
		new Color(225, 219, 219),
		new Color(217, 208, 200),
		new Color(217, 208, 200),
		new Color(191, 189, 172),
		new Color(181, 174, 160),
		new Color(152, 146, 131),
		new Color(205, 209, 209)
	};


/* --- Constructors --- */

	public ContourLayer(Visualization view)
	{
		super(title);
		setView(view);

		AppearancePrefs appearance = Application.getPreferenceData().getAppearancePrefs();
		appearance.addObserver(this, 2);

		PrintPrefs prefs = Application.getPreferenceData().getPrintPrefs();
		featherEnabled = prefs.isPrintShading();
		prefs.subscribe(this);

		view.getStatusTracker().addObserver(this, 2);
		view.getStatusTracker().addObserver(this, 4);
		view.getHistogram().addObserver(this, 2);
		contourSet = view.getHistogram();
		contourSet.addObserver(this, 1073741824);

		reloadColors();
	}


/* --- Static Methods --- */

	private static void reloadColors()
	{
		AppearancePrefs appearance = Application.getPreferenceData().getAppearancePrefs();
		ColorScheme scheme = appearance.getColorScheme();

		contourColor = scheme.getColor("CONTOUR_COLOR");
		contourFillColor = new Color(contourColor.getRed(), contourColor.getGreen(), contourColor.getBlue(),
				(int) (contourColor.getAlpha() * 0.80));
		contourFaintColor = new Color(contourColor.getRed(), contourColor.getGreen(), contourColor.getBlue(),
				(int) (contourColor.getAlpha() * 0.50));
		highlightColor = scheme.getColor("CONTOUR_HIGHLIGHT_COLOR");
		Color featherColor = scheme.getColor("BASE_CONTOUR_BORDER_FEATHER_COLOR");
		int alpha = featherColor.getAlpha();
		scheme.getColor("BASE_CONTOUR_BORDER_FEATHER_COLOR");
		new Color(featherColor.getRed(), featherColor.getGreen(), featherColor.getBlue(),
				(int) (alpha * 0.80));
		new Color(featherColor.getRed(), featherColor.getGreen(), featherColor.getBlue(),
				(int) (alpha * 0.60));
		new Color(featherColor.getRed(), featherColor.getGreen(), featherColor.getBlue(),
				(int) (alpha * 0.30));
		backgroundColor = scheme.getColor("MAP_BACKGROUND_COLOR");
		gradientColors = scheme.getGradient("CONTOUR_GRADIENT");
	}


/* --- BaseLayer Overrides --- */

	@Override
	public final void release()
	{
		needsRebuild = true;
		needsImage = true;
		needsRedraw = true;
	}

	@Override
	public final void recompute()
	{
		if (getView() == null || !getView().isMapOpen())
		{
			return;
		}

		if (needsImage || needsRebuild)
		{
			getHost().activate();
		}

		if (needsImage)
		{
			needsImage = false;
			contourImage = getView().getScale().getImage();
			scaledImage = null;
			int srcWidth = contourImage.getWidth(null);
			int srcHeight = contourImage.getHeight(null);
			double percx = (double) srcWidth / 65536.0;
			double percy = (double) srcHeight / 65536.0;
			Rectangle bounds = getVisibleArea();
			srcLeft = (int) (bounds.x * percx);
			srcTop = (int) (bounds.y * percy);
			srcRight = (int) ((bounds.x + bounds.width - 1) * percx);
			srcBottom = (int) ((bounds.y + bounds.height - 1) * percy);
			needsRedraw = true;
		}

		if (needsRebuild)
		{
			int[] ids = getView().getHistogram().getIds();
			IntArrayBuilder builder = new IntArrayBuilder();
			ArrayList contourList = new ArrayList();
			for (int i = 0; i < ids.length; i++)
			{
				collectContours(ids[i], getHint(), builder, contourList);
			}
			ids = builder.toArray();
			contourSet.updateIds(ids, 510);

			Contour[] contours = new Contour[contourList.size()];
			contourList.toArray(contours);
			synchronized (contoursLock)
			{
				this.contours = contours;
			}
			needsRedraw = true;
			needsRebuild = false;

			getHost().activate();
		}
	}

	private void collectContours(int id, int disclosure, IntArrayBuilder builder, ArrayList contourList)
	{
		Contour contour = contourSet.getGroup(id);
		if (contour.getDisclosure() < disclosure)
		{
			builder.add(contour.getUid());
			contourList.add(contour);
		}
		int[] contourIds = contour.getChildIds();
		for (int i = 0; i < contourIds.length; i++)
		{
			collectContours(contourIds[i], disclosure, builder, contourList);
		}
	}

	@Override
	public final synchronized void activate()
	{
		needsImage = false;
		contourImage = null;
		scaledImage = null;
		needsRebuild = false;
		synchronized (contoursLock)
		{
			contours = null;
		}
		hoverContour = null;
		selectedContour = null;
		needsRedraw = true;
		getHost().activate();
	}

	@Override
	public final synchronized void setView(Visualization view)
	{
		if (getView() != null)
		{
			getView().getStatusTracker().removeObserver(this);
			getView().getHistogram().removeObserver(this);
		}
		super.setView(view);
		view.getStatusTracker().addObserver(this, 2);
		view.getStatusTracker().addObserver(this, 4);
		view.getHistogram().addObserver(this, 2);
		contourSet = view.getHistogram();
		release();
	}

	@Override
	public final synchronized void setSize(int width, int height)
	{
		super.setSize(width, height);

		if (MainFrame.getCanvas() != null && !MainFrame.getCanvas().isSelected())
		{
			if (width > 0 && height > 0 && (offscreenImage == null || offscreenImage.getWidth() != width ||
					offscreenImage.getHeight() != height))
			{
				offscreenImage =
						GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
								.createCompatibleImage(width, height);
			}
		}

		if (scaledImage != null && (scaledImage.getWidth(null) != width || scaledImage.getHeight(null) != height))
		{
			scaledImage = null;
		}

		needsRedraw = true;
		refresh();
	}


/* --- RowUpdateListener Methods --- */

	public final void update(int mask, Object source)
	{
		if (source instanceof CurrentSelection)
		{
			Object selectedObject = getView().getStatusTracker().getSelection();
			if (!(selectedObject instanceof Contour))
			{
				// selection is not a contour
				if (selectedContour != null)
				{
					selectedContour = null;
					refresh();
				}
				return;
			}

			Contour contour = (Contour) selectedObject;
			if (contour == selectedContour)
			{
				// no change in selection
				return;
			}

			selectedContour = contour;
			refresh();
		}
		else if (source instanceof Contour)
		{
			((Contour) source).removeObserver(this);
			highlightPending = false;
			needsRedraw = true;
			refresh();
		}
		else if (source instanceof AppearancePrefs)
		{
			reloadColors();
			needsRedraw = true;
			refresh();
		}
		else if (source instanceof PrintPrefs)
		{
			PrintPrefs prefs = (PrintPrefs) source;
			if (mask == 2)
			{
				featherEnabled = prefs.isPrintShading();
			}
		}
		else if (source instanceof DocGroupList)
		{
			contourImage = null;
			scaledImage = null;
			needsImage = true;
			needsRedraw = true;
			synchronized (contoursLock)
			{
				contours = null;
			}
			needsRebuild = true;
		}
	}


/* --- BaseLayer Overrides --- */

	@Override
	public final void setVisibleArea(Rectangle area, int hint)
	{
		if (!area.equals(getVisibleArea()))
		{
			contourImage = null;
			needsImage = true;
			needsRedraw = true;
			if (getHint() != hint)
			{
				needsRebuild = true;
			}
			super.setVisibleArea(area, hint);
		}
	}


/* --- Mouse Event Handling --- */

	private Contour findContourAt(Point point)
	{
		synchronized (contoursLock)
		{
			if (contours == null)
			{
				return null;
			}

			boolean selected = false;
			for (int i = 0; i < contours.length; i++)
			{
				Contour contour = contours[i];

				float percx = (float) getWidth() / getVisibleArea().width;
				float percy = (float) getHeight() / getVisibleArea().height;
				int offx = (int) (getVisibleArea().x * percx);
				int offy = (int) (getVisibleArea().y * percy);
hit:
				if (contour.hasData(8))
				{
					Rectangle bounds = contour.getBounds();
					int left = (int) (bounds.x * percx - offx);
					int right = (int) (left + bounds.width * percx);
					int top = (int) (bounds.y * percy - offy);
					int bottom = (int) (top + bounds.height * percy);

					if (point.x >= left - 2 && point.x <= right + 2 && point.y >= top - 2 && point.y <= bottom + 2)
					{
						Polygon coords = contour.getCoordinates();
						Point p1 = new Point((int) (coords.xpoints[0] * percx - offx),
								(int) (coords.ypoints[0] * percy - offy));
						Point p2;
						for (int j = 1; j < coords.npoints; j++)
						{
							p2 = new Point((int) (coords.xpoints[j] * percx - offx),
									(int) (coords.ypoints[j] * percy - offy));
							if (hitsSegment(p1, p2, point))
							{
								selected = true;
								break hit;
							}
							p1 = p2;
						}
						p2 = new Point((int) (coords.xpoints[0] * percx - offx), (int) (coords.ypoints[0] * percy - offy));
						if (hitsSegment(p1, p2, point))
						{
							selected = true;
						}
					}
				}
				if (selected)
				{
					return contours[i];
				}
			}
		}
		return null;
	}

	private static boolean hitsSegment(Point p1, Point p2, Point point)
	{
		if (Math.abs(p2.x - point.x) < 2 && Math.abs(p2.y - point.y) < 2 ||
				Math.abs(p1.x - point.x) < 2 && Math.abs(p1.y - point.y) < 2)
		{
			// too close to an end point, must be considered a hit
			return true;
		}
		if (Math.abs((p2.y - p1.y) * (point.x - p1.x) - (point.y - p1.y) * (p2.x - p1.x)) >=
				2 * Math.max(Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y)))
		{
			// line too far from point, not considered a hit
			return false;
		}
		else if (((p2.x <= p1.x && p2.x - 2 < point.x && point.x < p1.x + 2) ||
				(p2.x >= p1.x && p2.x + 2 > point.x && point.x > p1.x - 2)) &&
				((p2.y <= p1.y && p2.y - 2 < point.y && point.y < p1.y + 2) ||
				(p2.y >= p1.y && p2.y + 2 > point.y && point.y > p1.y - 2)))
		{
			// point less than 2 pixels from line segment, must be a hit
			return true;
		}
		else
		{
			// line too far from point, not considered a hit
			return false;
		}
	}

	@Override
	public final boolean onMousePressed(MouseEvent e)
	{
		if (e.getClickCount() == 1)
		{
			Contour contour = findContourAt(e.getPoint());
			if (contour == null)
			{
				return false;
			}
			else
			{
				DelayedPostThread selector = new DelayedPostThread(this, contour);
				selector.start();
			}
		}
		else if (e.getClickCount() == 2)
		{
			Contour contourToReveal = hoverContour != null ? hoverContour : findContourAt(e.getPoint());
			if (contourToReveal == null)
			{
				return false;
			}

			Rectangle bounds = new Rectangle(contourToReveal.getBounds());
			bounds.grow(100, 100);
			int squeeze = MainFrame.getProject().getOpenDisclosure();
			MainFrame.getProject();
			int area = (int) Math.sqrt(Visualization.disclosureToArea(squeeze));

			if (bounds.width < area)
			{
				bounds.grow((area - bounds.width) / 2, 0);
			}
			if (bounds.height < area)
			{
				bounds.grow(0, (area - bounds.height) / 2);
			}
			if (bounds.x < 0)
			{
				bounds.x = 0;
			}
			else if (bounds.x > 65536)
			{
				bounds.x = 65536;
			}
			if (bounds.y < 0)
			{
				bounds.y = 0;
			}
			else if (bounds.y > 65536)
			{
				bounds.y = 65536;
			}
			if (bounds.width > 65536)
			{
				bounds.width = 65536;
			}
			if (bounds.height > 65536)
			{
				bounds.height = 65536;
			}
			CommandQueue.getInstance().submit(new ResizeViewportCommand(bounds, getHost()));
		}

		return true;
	}

	@Override
	public final boolean onMouseReleased(MouseEvent e)
	{
		Point point = e.getPoint();
		hoverContour = findContourAt(point);
		if (hoverContour != null)
		{
			if (hoverContour.hasData(128))
			{
				MainFrame.getCanvas().onTileRequested(hoverContour.getLabel(), null, point.x, point.y);
			}
			getHost().repaint();
			return true;
		}
		return false;
	}

	@Override
	public final boolean onMouseClicked(MouseEvent e)
	{
		if (hoverContour != null)
		{
			hoverContour = null;
			MainFrame.getCanvas().onBufferReset();
			getHost().repaint();
			return true;
		}
		return false;
	}


/* --- Painting Methods --- */

	@Override
	public final synchronized void paintContent(Graphics canvas)
	{
		if (!getView().isMapOpen())
		{
			return;
		}

		if (offscreenImage != null)
		{
			Graphics g = offscreenImage.createGraphics();
			if (needsRedraw)
			{
				needsRedraw = false;
				paintContourLayer(g, true);
			}
			if (canvas.drawImage(offscreenImage, 0, 0, repaintObserver))
			{
				if (repaintObserver != null)
				{
					repaintObserver.notifyLoaded();
				}
			}
			g.dispose();
		}
		else
		{
			paintContourLayer((Graphics2D) canvas, false);
		}
	}

	@Override
	public final synchronized void paintForeground(Graphics canvas)
	{
		boolean dirty = needsRedraw;
		needsRedraw = true;

		// put partial rendering on screen immediately.
		repaintObserver = new ImageWaiter(this);
		paintContent(canvas);

		// repaint again as soon as the image has finished loading.
		repaintObserver.awaitLoaded();
		paintContent(canvas);

		repaintObserver = null;
		needsRedraw = dirty;
	}

	@Override
	public final void paint(Graphics canvas)
	{
		paintContourLayer(canvas, false);
	}

	@Override
	public final void paintBackground(Graphics canvas)
	{
		if (selectedContour == null && hoverContour == null)
		{
			return;
		}

		if (canvas instanceof Graphics2D)
		{
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		Color saveColor = canvas.getColor();
		Rectangle bounds = getVisibleArea();

		ScaledGraphics scaledGraphics = new ScaledGraphics(canvas);
		scaledGraphics.setScale((float) getWidth() / bounds.width, (float) getHeight() / bounds.height);
		scaledGraphics.setOffset(-bounds.x, -bounds.y);

		if (hoverContour != null)
		{
			scaledGraphics.setColor(highlightColor);
			scaledGraphics.drawPolygon(hoverContour.getCoordinates());
		}

		if (selectedContour != null)
		{
			scaledGraphics.setColor(highlightColor);
			scaledGraphics.drawPolygon(selectedContour.getCoordinates());
		}

		canvas.setColor(saveColor);
		if (canvas instanceof Graphics2D)
		{
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
	}

	private void paintContourLayer(Graphics canvas, boolean fixRendering)
	{
		if (canvas instanceof Graphics2D)
		{
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		Color saveColor = canvas.getColor();
		Rectangle bounds = getVisibleArea();

		canvas.setColor(backgroundColor);
		canvas.fillRect(0, 0, getWidth(), getHeight());

		ScaledGraphics scaledGraphics = new ScaledGraphics(canvas);
		scaledGraphics.setScale((float) getWidth() / bounds.width, (float) getHeight() / bounds.height);
		scaledGraphics.setOffset(-bounds.x, -bounds.y);

		synchronized (contoursLock)
		{
			if (contours != null)
			{
				Rectangle view = getVisibleArea();
				for (int i = 0; i < contours.length; i++)
				{
					if (!contours[i].observeIfMissing(284, this))
					{
						contours[i].requestFields(510);
						continue;
					}
					if (!view.intersects(contours[i].getBounds()))
					{
						continue;
					}

					Contour contour = contours[i];
					Color fill;
					short elevation = contour.getElevation();
					int listIdx;
					if (elevation < 25)
					{
						listIdx = 0;
					}
					else if (elevation < 51)
					{
						listIdx = 1;
					}
					else if (elevation < 76)
					{
						listIdx = 2;
					}
					else if (elevation < 102)
					{
						listIdx = 3;
					}
					else if (elevation < 127)
					{
						listIdx = 4;
					}
					else if (elevation < 153)
					{
						listIdx = 5;
					}
					else if (elevation < 178)
					{
						listIdx = 6;
					}
					else if (elevation < 204)
					{
						listIdx = 7;
					}
					else if (elevation < 229)
					{
						listIdx = 8;
					}
					else
					{
						listIdx = 9;
					}

					if (!contour.getSlope())
					{
						if (listIdx == 0)
						{
							fill = backgroundColor;
						}
						else
						{
							fill = gradientColors[listIdx - 1];
						}
					}
					else
					{
						fill = gradientColors[listIdx];
					}

					Color stroke = null;
					if (contour.getDisclosure() > 10)
					{
						stroke = contourFillColor;
					}
					else
					{
						stroke = contourColor;
					}

					if (MainFrame.getCanvas().isSelected())
					{
						fill = ColorUtil.toOpaque(fill);
						stroke = ColorUtil.toOpaque(stroke);
					}

					Polygon poly = contour.getCoordinates();
					scaledGraphics.fillAndOutlinePolygon(poly.xpoints, poly.ypoints, poly.npoints, fill, stroke);
				}

				if (fixRendering && canvas instanceof Graphics2D)
				{
					((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				}
				Graphics2D g2 = (Graphics2D) canvas;
				AffineTransform saveTransform = g2.getTransform();
				if (contourImage != null && canvas instanceof Graphics2D)
				{
					try
					{
						if (!MainFrame.getCanvas().isSelected())
						{
							canvas.drawImage(contourImage, 0, 0, getWidth(), getHeight(), srcLeft, srcTop, srcRight, srcBottom, null);
						}
						else if (featherEnabled)
						{
							if (scaledImage == null)
							{
								Image croppedImage = Toolkit.getDefaultToolkit().createImage(
										new FilteredImageSource(contourImage.getSource(),
												new CropImageFilter(srcLeft, srcTop, Math.abs(srcRight - srcLeft),
														Math.abs(srcBottom - srcTop))));
								scaledImage = Toolkit.getDefaultToolkit().createImage(
										new FilteredImageSource(croppedImage.getSource(),
												new AreaAveragingScaleFilter(getWidth(), getHeight())));
							}
							canvas.drawImage(scaledImage, 0, 0, null);
						}
					}
					catch (Throwable e)
					{
						//intentionally empty
					}
				}
				g2.setTransform(saveTransform);
			}
		}
	}

}
