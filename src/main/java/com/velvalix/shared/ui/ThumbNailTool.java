package com.velvalix.shared.ui;

import com.velvalix.shared.Application;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.ResizeViewportCommand;
import com.velvalix.shared.contour.ContourLayer;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.model.MapInfo;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.settings.ToolSettings;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * The tool that manages the thumbnail and zooming information within
 * the main frame. It creates a thumb nail view and zoom controls.
 */

public final class ThumbNailTool extends JComponent
        implements Tool, RowUpdateListener {

    JSlider			    zoomSlider;
    JButton			    zoomBaseButton;
    JButton			    zoomMaxButton;
    
    OverviewPanel overview;

    /**
     * This mirrors ToolSettings.isThumbnail and is refetched whenever update gets a settings
     * event.
     */
    private boolean thumbnailEnabled = false;
    /**
     * This is set by release and by viewport event 2, and cleared by refresh once the refresh
     * is done.
     */
    private boolean needsRefresh;

    Visualization visualization;
    TileViewport viewport;

    public ThumbNailTool(Visualization visualization) {
        this.visualization = visualization;
        setLayout(new BorderLayout());
	}


    /**
     * This method is called to set the map viewport tool for
     * determining view area information for the thumbnail view. The
     * method is called when the tool is installed on the side of the
     * main frame and the map view is constructed.
     *
     * @param viewport The map viewport tool for determing the
     *			view area information.
     */
    public synchronized void setViewport(TileViewport viewport) {
        Asserts.assertWithMessage(viewport != null, "ThumbNailTool.setMapViewport: no viewport");

        this.viewport = viewport;
        // The overview is created in install, so setViewport must be called after install.
        overview.owner = viewport;
        // Registers for viewport event 2, which update turns into a pending refresh.
        this.viewport.addObserver(this, 2);
    }

    /**
     * This method installs the tool. The tool creates a thumb nail
     * view and zoom controls. The former shows an overview map with
     * rectangle showing the viewed area and the latter provides
     * controls for zooming in and out of the document view.
     */

    public synchronized void install() {

        // create thumb nail view controls (zoom in, out and base)
        // and set them accordingly into the BorderLayout.

        Visualization visualization = this.visualization;
        ThumbNailTool self = this;

        // create border area
        CompoundBorder border1 = new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white, 5));
        // The border is 1 black, 5 white and 1 black pixel, 7 in total, which is the 7 pixel inset
        // used in setBounds.
        self.setBorder(new CompoundBorder(border1, new LineBorder(Color.black)));
	
        // create zoom controls
        self.zoomBaseButton = new JButton(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(Application.getResourcePath() + "zoom_base.gif"))));
        self.zoomBaseButton.addActionListener(new SliderButtonListener(self, self.zoomBaseButton));
        self.zoomBaseButton.setOpaque(true);
        self.zoomBaseButton.setMargin(new Insets(0, 0, 0, 0));
        // Zoom controls start disabled; activate disables them again later.
        self.zoomBaseButton.setEnabled(false);
        self.add(self.zoomBaseButton);
	
        // create zoom controls
        self.zoomMaxButton = new JButton(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(Application.getResourcePath() + "zoom_max.gif"))));
        self.zoomMaxButton.addActionListener(new SliderButtonListener(self, self.zoomMaxButton));
        self.zoomMaxButton.setOpaque(true);
        self.zoomMaxButton.setMargin(new Insets(0, 0, 0, 0));
        self.zoomMaxButton.setEnabled(false);
        self.add(self.zoomMaxButton);
	
        // The slider's values are view widths in map units, up to the whole map's 65536.
        self.zoomSlider = new JSlider(0, 65536);
        self.zoomSlider.setValue(0);
        // The slider is inverted, so the maximum sits at the left end of a horizontal slider.
        self.zoomSlider.setInverted(true);
        self.zoomSlider.addChangeListener(new ZoomSliderListener(self));
        self.zoomSlider.addMouseListener(new SliderReleaseListener(self));
        // The slider's minimum, maximum and preferred heights are pinned to the button height, so
        // the bottom row lines up.
        self.zoomSlider.setMinimumSize(new Dimension(self.zoomSlider.getMinimumSize().width, self.zoomMaxButton.getPreferredSize().height));
        self.zoomSlider.setMaximumSize(new Dimension(self.zoomSlider.getMaximumSize().width, self.zoomMaxButton.getPreferredSize().height));
        self.zoomSlider.setPreferredSize(new Dimension(self.zoomSlider.getPreferredSize().width, self.zoomMaxButton.getPreferredSize().height));
        self.zoomSlider.setEnabled(false);
        self.add(self.zoomSlider);

        overview = new OverviewPanel(visualization);
        self.add(overview);
        // This is the starting view rectangle until setViewport or refresh supplies the real
        // view area.
        overview.setViewArea(new Rectangle(0, 0, 65536, 65536));
        overview.addTile(new ContourLayer(visualization), 50, 50);

        // Registers for tool settings changes, so thumbnailEnabled stays current.
        Application.getPreferenceData().getToolSettings().addObserver(this, 2);
        thumbnailEnabled = Application.getPreferenceData().getToolSettings().isThumbnail();

        // layout all of the objects in the view
        GridBagLayout layout = new GridBagLayout();
        // Components were added under the constructor's BorderLayout. Each gets explicit GridBag
        // constraints below, so those apply once this layout takes over.
        setLayout(layout);

        // create default constraints and modify as needed
        GridBagConstraints constraints = new GridBagConstraints();

        // The grid has the overview across all three columns of row 0, and base button, slider and
        // max button in columns 0 to 2 of row 1.
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
    
        layout.setConstraints(zoomBaseButton, constraints);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
	
        layout.setConstraints(zoomMaxButton, constraints);
	
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
    
        // Only the slider takes spare width (weightx 1, horizontal fill); the buttons keep their
        // natural size.
        layout.setConstraints(zoomSlider, constraints);

        constraints.gridheight = 1;
        constraints.gridwidth = 3;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 100.0;
        constraints.weighty = 100.0;

        // The overview's large weights give it all spare space in both directions.
        layout.setConstraints(overview, constraints);
        layout.invalidateLayout(this);
    }

    
    /**
     * This method uninstalls the tool. Nothing needs to be done.
     */

    synchronized public void uninstall() { }

    public void setActive(boolean active) {}

    public synchronized void attach(MapInfo mapInfo) {
        // Enabling is handed to the event thread instead of touching Swing here.
        SwingUtilities.invokeLater(new ControlEnableTask(this));
    }

    public synchronized void activate() {
        ThumbNailTool self = this;
        // Disabling is deferred to the event thread as well.
        SwingHelper.setAllEnabledLater(
            new Component[] { self.zoomSlider, self.zoomMaxButton, self.zoomBaseButton },
            false);
    }

    public void release() {
        // mark the view for refresh on the next activation
        needsRefresh = true;

        overview.disposeTiles();
    }


    public void refresh() {
        // refresh only the needed amount
        if (!needsRefresh)
            return;
        needsRefresh = false;

        Rectangle r = viewport.getViewArea();
        Dimension viewDim = new Dimension(r.width, r.height);

        // use the view width as the slider limit
        int limit = viewDim.width;
        if (zoomSlider.getValue() > limit && thumbnailEnabled) {
            MainFrame.getInstance().selectVerticalToggle(true);
	    }

        // set the slider to the default for this document & viewer
        SwingUtilities.invokeLater(new SetValueTask(this, limit));

        // set the overview dimensions
        overview.setViewArea(r);
        overview.refresh();
    }

    @Override
    public String getName() {
        return "Thumb Nail";
    }
    
    
    @Override
    public Dimension getPreferredSize() {
        // fixed 139 pixel overview area plus the slider button height
        int bh = zoomBaseButton.getPreferredSize().height;
        // The size is a fixed 139 pixel square plus the button row. For example, a 20 pixel button
        // gives 139 by 159.
        return new Dimension(139, 139 + bh);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        // overview panel has 7 pixel border around it
        overview.setBounds(7, 7, w-14, h-14-zoomBaseButton.getSize().height);

	    // set the bounds for this object
	    super.setBounds(x, y, w, h);
	}

    public void setViewRectangle(Rectangle rect) {
        // The overview is null before install, and then the call is ignored.
        if (overview != null)
            overview.setViewArea(rect);
    }

    static Dimension squareDimension(int s) {
        return new Dimension(s, s);
    }

    // resize the viewport's view area to a square of the given size,
    //	keeping it centred
    void zoomTo(int size) {
        Dimension dimension = squareDimension(size);
        Rectangle rect = new Rectangle(viewport.getViewArea());
        // No zoom command is issued when the view is already that size.
        if (dimension.width != rect.width || dimension.height != rect.height) {
            // Half the difference goes on each side, keeping the centre. For example, 400 by 300
            // to 500 grows by 50 and 100, and a negative difference shrinks instead. With an odd
            // difference, integer division leaves the result one pixel short.
            rect.grow((dimension.width - rect.width) / 2, (dimension.height - rect.height) / 2);
            CommandQueue.getInstance().submit(new ResizeViewportCommand(rect, viewport));
        }
    }

    public void update(int eventid, Object source) {
        // A viewport change only marks the view stale; the actual refresh waits for refresh.
        if (source instanceof com.velvalix.shared.framework.TileViewport) {
            if (eventid == 2) {
                // should only update from its own tile viewport
                com.velvalix.shared.framework.TileViewport vp = (com.velvalix.shared.framework.TileViewport) source;
                Asserts.assertWithMessage(vp == viewport,
                    "ThumbNailTool.update: Update from unexpected viewport");

                needsRefresh = true;
	        }

        } else if (source instanceof ToolSettings) {
            // refetch the preference data
            thumbnailEnabled = Application.getPreferenceData().getToolSettings().isThumbnail();
	    }
    }

}
