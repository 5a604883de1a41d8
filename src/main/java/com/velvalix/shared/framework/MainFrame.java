package com.velvalix.shared.framework;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.ui.ThumbNailTool;
import com.velvalix.shared.ui.Tool;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.CellLayoutManager;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.ToolBarPanel;
import com.velvalix.shared.model.ActiveSetTracker;
import com.velvalix.shared.model.LabeledHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.image.DirectColorModel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Singleton main window. It owns the static command queue, canvas and timeout watcher, receives
 * project and settings signals in update, and forwards listener registrations to its own
 * dispatcher. The static helpers assume the one instance created by the constructor.
 */
public final class MainFrame extends JFrame implements ItemObservable, RowUpdateListener {
    private String name = null;
    LabeledHolder messages;
    private ActiveSetTracker documentStore;

    private static com.velvalix.shared.command.CommandQueue commands;

    com.velvalix.shared.settings.ToolSettings settings;

    private com.velvalix.shared.model.Visualization project;

    private Hashtable options;

    /**
     * Side panel shown in the left part of the split pane.
     */
    private NavigationBar sidePanel;

    static TileViewport canvas;
    
    /**
     * Main frame window menu bar
     */
    private JMenuBar menuBar;

    private JMenu[] menus;

    /**
     * Storage for utility panels placed within this frame
     *
     * index of 0 = South
     * index of 1 = North
     */
    private RowContainer[] panels;

    private ToolBarPanel statusBar;

    /**
     * Thumbnail overview map
     */
    ThumbNailTool overview;

    /**
     * vertical display resize button
     */
    JToggleButton eastToggle;

    /**
     * horizontal display resize button
     */
    JToggleButton southToggle;

    /**
     * <p>
     * Toggle for enabling and disabling zoom and pan Overview Map window.
     * </p>
     */
    JCheckBoxMenuItem zoomPanItem;

    /**
     * <p>
     * Indicates whether the left project-management pane is visible
     * </p>
     */
    JCheckBoxMenuItem featuresItem;

    /**
     * contains the side panel and the render panel
     */
    JSplitPane splitPane;

    /**
     * Tool elements installed in this frame
     */
    Vector views;

    /**
     * Layers represented on this frame
     */
    private Vector layers;

    // - vector of MenuSection instances
    private Vector menuGroupList;

    /**
     * Convenience pointers to groups included in various top-level menus
     */
    private MenuSection[] menuGroups;

    /**
     * <p>
     * Thread object that actually renders the layer window.
     * </p>
     */
    RefreshThread renderThread = null;

    /**
     * <p>
     * if user specified the flag "knet" on the command line this will be true
     * </p>
     */
    private boolean knetMode = false;

    /**
     * <p>
     * true if the features pane is shown
     * </p>
     */
    boolean featuresVisible;

    /**
     * <p>
     * flag used to indicate if status bar should be displayed
     * </p>
     */
    private boolean statusBarVisible = false;

    boolean repaintNeeded = false;
    boolean refreshPending = false;

    static com.velvalix.shared.model.ProgressItem currentDocument = null;

    /**
     * <p>
     * Main frame singleton
     * </p>
     */
    static MainFrame instance;

    /**
     * <p>
     * current interaction mode (0, 1 or 2)
     * </p>
     */
    private int interactionMode = 0;

    /**
     * <p>
     * Dispatches notifications to registered RowUpdateListener objects
     * </p>
     */
    private ObservableHandler toolDispatcher = new ObservableHandler();

    /**
     * <p>
     * Path of the file most recently passed to openFile
     * </p>
     */
    static String currentPath = "";

    private static boolean pendingAddNotify = false;

    private static TimeoutWatcher controller = null;

    /**
     * <p>
     * Shared mouse listener of this frame
     * </p>
     */
    MouseListener mouseHandler;

    /**
     * Creates and initializes a new framework to coordinate document
     * events as well as functional and display aspects of the
     * application's main frame window.
     *
     * @param app
     *            Main application object for this framework
     * @param title
     *            Title of the frame window
     * @param project
     *            project whose map events are tracked
     * @param args
     *            command line arguments array
     * @param status
     *            status notifier to send intermediate status steps
     */
    @SuppressWarnings( "unchecked" )
    public MainFrame(final Application app, final String title, final com.velvalix.shared.model.Visualization project,
        final String[] args, final StatusNotifier status) {
    	this.mouseHandler = new GlassPaneLogger(this);

        Asserts.assertCondition(app != null);
    	
        /**
         * Warn about 24-bit color models that are incompatible with this release
         * code
         */
        if (!Application.isDebug() && Toolkit.getDefaultToolkit().getColorModel().getPixelSize() == 24
            && !(Toolkit.getDefaultToolkit().getColorModel() instanceof DirectColorModel)) {
            // Outside debug mode, a 24-bit screen whose color model is not a DirectColorModel ends
            // the program with status 1 before the singleton is set.
            JOptionPane.showMessageDialog(
                null,
                new String[] {
                    Messages.getMessages().getString(
                        "This_release_does_not_support_your_current_color_palette"),
                    Messages.getMessages().getString("Please_change_your_color_palette_setting") },
                Messages.getMessages().getString("Unsupported_Color_Palette"), JOptionPane.ERROR_MESSAGE);
            Application.exit(1);
        }
        controller = new TimeoutWatcher(this); 
        
        // set name of this frame
        this.name = title;

        this.project = project;

        // Only one frame may be created. instance is set right after this check and cleared only
        // by shutdown.
        Asserts.assertWithMessage(instance == null, "Framework singleton violated");

        // set singleton instance for this class
        instance = this;

        // status is optional; every progress message is skipped when it is null.
        if (status != null) {
            status.publish(Messages.getMessages().getString("Processing_parameters..."));
        }
        // Process command-line arguments
        parseArgs(args);

        // Set main root font for this user
        setFont(Application.getPreferenceData().getSystemPreferences().getSystemFont());

        getContentPane();
        new CellLayoutManager();

        // initialize view and layer vectors
        views = new Vector();
        layers = new Vector();

        // initialize vector of menu groups
        this.menuGroupList = new Vector();

        // initialize array of convenience pointers to groups
        // and set all the pointers to null
        this.menuGroups = new MenuSection[5];

        // initialize message header
        if (status != null) {
            status.publish(Messages.getMessages().getString("Initializing_management_objects_&_application_data..."));
        }
        // The command queue is static and shared by runCommand and getCommands; shutdown destroys
        // it.
        MainFrame.commands = new com.velvalix.shared.command.CommandQueue();

        messages = new LabeledHolder();
        this.documentStore = new ActiveSetTracker();

        new LicenseManager(this);

        this.settings = Application.getPreferenceData().getToolSettings();
        // The initial pane state comes from the settings, and later changes arrive as signal 4 in
        // update.
        this.featuresVisible = settings.isFeatureColumns();
        // signal 4: program settings changed
        this.settings.addObserver(this, 4);

        // signals for map opened and map closed
        this.project.addObserver(this, Integer.MIN_VALUE);
        // Integer.MIN_VALUE and this value must equal the constants update compares against, or
        // map opened and closed events are ignored.
        this.project.addObserver(this, 1073741824);

        if (status != null) {
            status.publish(Messages.getMessages().getString("Creating_UI_areas..."));
        }
        this.menuBar = createMenuBar();

        ToolBarPanel statusbar = new ToolBarPanel();
        // The status bar starts hidden; showStatusBar makes it visible.
        statusbar.setVisible(this.statusBarVisible);
        this.statusBar = statusbar;

        NavigationBar sidepanel = new NavigationBar();
        this.sidePanel = sidepanel;
        this.eastToggle = createToggleButton();
        this.southToggle = createToggleButton();

        ThumbNailTool thumb = new ThumbNailTool(this.project);
        // The overview and the tooltip overlay use the same 65536 by 65536 view area.
        thumb.setViewRectangle( new Rectangle( 0, 0, 65536, 65536 ) );
        this.overview = thumb;

        // The overview is installed as a view here but gets its canvas only after the overlay
        // below exists.
        this.addView( this.overview );

        TooltipOverlay tipOverlay = new TooltipOverlay(this.project);
        tipOverlay.setViewArea( new Rectangle( 0, 0, 65536, 65536 ) );
        // canvas is static, so getCanvas, addLayer and removeLayer all reach this overlay.
        this.canvas = tipOverlay;

        this.panels = createPanels();

        // layout on frame pane
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );
        JPanel topPanel = new JPanel();
        topPanel.setLayout( new BorderLayout() );
        topPanel.add( "North", this.menuBar );
        topPanel.add( "South", this.statusBar );
        contentPane.add( "North", topPanel );

        // A minimum width of 0 lets the divider collapse the side pane completely; the preferred
        // width of 200 matches the open divider location.
        this.sidePanel.setMinimumSize( new Dimension( 0, Integer.MAX_VALUE ) );
        this.sidePanel.setPreferredSize( new Dimension( 200, Integer.MAX_VALUE ) );

        JPanel leftLow = new JPanel();

        leftLow.setLayout( new BorderLayout() );
        leftLow.add( "North", this.panels[1] );
        leftLow.add( "South", this.panels[0] );

        contentPane.add( "South", leftLow );
        JPanel rightHigh = new JPanel();
        CellLayoutManager renderLayout = new CellLayoutManager();
        rightHigh.setLayout( renderLayout );
        this.eastToggle.setOpaque( true );
        this.eastToggle.setFocusPainted( false );
        this.southToggle.setOpaque( true );
        this.southToggle.setFocusPainted( false );
        this.overview.setVisible( false );
        this.overview.setOpaque( true );
        this.overview.setViewport(canvas);
        // The toggles are 7 pixels thick and as long as the overview's preferred height or width.
        this.eastToggle.setPreferredSize( new Dimension( 7, this.overview.getPreferredSize().height ) );
        this.southToggle.setPreferredSize( new Dimension( this.overview.getPreferredSize().width, 7 ) );
        rightHigh.add( this.eastToggle );
        rightHigh.add( this.southToggle );
        renderLayout.addSideComponent( "South", this.eastToggle, 0, "South", rightHigh );
        renderLayout.addSideComponent( "East", this.eastToggle, 0, "East", rightHigh );
        renderLayout.addSideComponent( "South", this.southToggle, 0, "South", rightHigh );
        renderLayout.addSideComponent( "East", this.southToggle, 0, "East", rightHigh );

        rightHigh.add( this.overview );
        renderLayout.addSideComponent( "South", this.overview, 0, "North", this.southToggle );
        renderLayout.addSideComponent( "East", this.overview, 0, "West", this.eastToggle );

        rightHigh.add(canvas);
        renderLayout.addSideComponent( "West", canvas, 0, "West", rightHigh );
        renderLayout.addSideComponent( "East", rightHigh, 0, "East", canvas );
        renderLayout.addSideComponent( "North", canvas, 0, "North", rightHigh );
        renderLayout.addSideComponent( "South", rightHigh, 0, "South", canvas );

        splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, this.sidePanel, rightHigh );
        // Location 1 is the collapsed state that setFeaturesVisible also uses.
        splitPane.setDividerLocation( featuresVisible ? 200 : 1 );

        splitPane.setOneTouchExpandable( true );

        contentPane.add( "Center", splitPane );

        this.sidePanel.addComponentListener( new DividerListener(this) );

        if (status != null) {
            status.publish(Messages.getMessages().getString("Setting_up_framework_options..."));
        }

        // Add framework-level menu options

        // group display-specific menu items together
        this.featuresItem = new JCheckBoxMenuItem( Messages.getMessages().getString(
            "Show_Features_Frame"), this.featuresVisible );
        this.featuresItem.setMnemonic( 'F' );
        // Group 2 is the Tools menu. Both check boxes share the DISPLAY_TOGGLES section.
        addMenuItem( this.featuresItem, 2, "DISPLAY_TOGGLES" );
        this.featuresItem.addActionListener(new ModeToggleListener(this));

        this.zoomPanItem = new JCheckBoxMenuItem( Messages.getMessages().getString(
            "Show_Zoom/Pan_Window") );

        this.zoomPanItem.setMnemonic( 'Z' );
        // Ctrl+M toggles the zoom/pan window; Z is only its mnemonic inside the menu.
        this.zoomPanItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, InputEvent.CTRL_MASK ) );

        addMenuItem( this.zoomPanItem, 2, "DISPLAY_TOGGLES" );
        this.zoomPanItem.addChangeListener(new SelectionSync(this));

        String knetOption = (String) this.getOption("knet");
        // Reference comparison, matching the interned "true" literal stored by parseArgs. knetMode
        // is fixed for the life of the frame.
        if ("true".equals(knetOption)) {
            this.knetMode = true;
        }
        else {
            this.knetMode = false;
        }
        this.getOption("aurigin");

        // set default frame icon
        setIconImage( Toolkit.getDefaultToolkit().getImage(
            this.getClass().getResource( Application.getAppResourceDir() + "app.gif" ) ) );

        addWindowListener( new WindowResizeAdapter(this) );

        Point bounds = Application.getPreferenceData().getSystemPreferences().getFramePosition();
        Dimension dims = Application.getPreferenceData().getSystemPreferences().getFrameSize();

        // Saved bounds are used only when both a location and a size were stored.
        if (bounds != null && dims != null) {
            this.setBounds( bounds.x, bounds.y, dims.width, dims.height );
        }
        else {
            // get the maximum possible size for this window
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Otherwise the window takes 80% of the screen, capped at 800 by 600, and is centered.
            // On a 1280 by 720 screen that gives 800 by 576 at (240, 72).
            int width = Math.min( (int) (screenSize.width * 0.8f), 800 );
            int height = Math.min( (int) (screenSize.height * 0.8f), 600 );

            setBounds( (screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height );
        }
    }

    /**
     * Uninstalls the minimum number of listeners necessary to insure that the
     * frame does not refer to other objects in the system.
     */
    @Override
    public final void dispose() {
        // uninstall views
        if (views != null) {
            // enumerate a copy, since elements are removed from the list
            Enumeration elements = ((Vector) views.clone()).elements();
            while (elements.hasMoreElements()) {
                Tool tool = (Tool) elements.nextElement();

                Asserts.assertWithMessage(tool != null, null);

                // remove from views list
                views.removeElement( tool );

                // disconnect any connections this view may have with this main frame
                tool.uninstall();
            }
            // The lists are nulled, so a second dispose skips these parts. Afterwards any method
            // that walks views or layers throws NullPointerException.
            views = null;
        } // fi

        // de-activate layers
        if (layers != null) {
            // enumerate a copy, since removeLayer changes the list
            Enumeration elements = ((Vector) layers.clone()).elements();
            while (elements.hasMoreElements()) {
                // removeLayer also takes each layer off the shared canvas.
                removeLayer( (com.velvalix.shared.contour.BaseLayer) elements.nextElement() );
            }
            layers = null;
        } // fi

        // The listener registrations made in the constructor are undone here, and nulling the
        // fields makes a repeat call skip them.
        if (settings != null) {
            settings.removeObserver( this );
            settings = null;
        }

        if (project != null) {
            project.removeObserver( this );
            project = null;
        }

        super.dispose();
    } // dispose

    /**
     * Tears down in order: the frame, the timeout watcher, then the command queue. Each static is
     * nulled, so a repeated call does nothing more; afterwards getProject and getMessages fail
     * their assertions.
     */
    public static void shutdown() {
        System.out.println("Destroying framework...");

        if (MainFrame.instance != null) {
            if (MainFrame.instance.project != null) { // remove connection if there was a map open
                // closeMap has to run before dispose, because dispose clears project.
                MainFrame.instance.project.closeMap();
            }
            System.out.println("Disposing main window...");
            MainFrame.instance.dispose();
            MainFrame.instance = null;
        }

        if (MainFrame.controller != null) { // terminate watcher
            MainFrame.controller.stop();
            MainFrame.controller = null;
        }

        System.out.println("Disposing command dispatcher...");
        // shutdown main command dispatcher
        if (MainFrame.commands != null) {
            MainFrame.commands.destroy();
            MainFrame.commands = null;
        }
    }

    public final void unloadViews() {
        // Canvas tiles are disposed before the tools unload, and the tools stay in views.
        canvas.disposeTiles();
        
        // de-activate map-based product objects
        Enumeration elements = views.elements();
        while (elements.hasMoreElements()) {
            final Tool tool = (Tool) elements.nextElement();
            tool.release();
        }
    }

    /**
     * Forces the next render invocation to update the display.
     */
    public final void markDirty() {
        this.repaintNeeded = true;
    }

    public static void loadDocument() {
        // Requires an existing frame. The new item replaces the current document without
        // completing the previous one, unlike setDocument.
        MainFrame.currentDocument = MainFrame.instance.documentStore.addItem();
    }

    /**
     * Returns the current document tracking item.
     */
    public static com.velvalix.shared.model.ProgressItem getDocument() {
        return MainFrame.currentDocument;
    }

    /**
     * Changes the framework's active document object to indicate a new active
     * layer set by the user.
     *
     * @param doc
     *            ProgressItem instance representing the affected layers
     */
    public final void setDocument(final com.velvalix.shared.model.ProgressItem doc) {
        // The outgoing document is completed before it is replaced.
        if (MainFrame.currentDocument != null) {
            MainFrame.currentDocument.complete();
        }
        MainFrame.currentDocument = doc;
        this.repaintNeeded = true;
    }

    /**
     * Notifies that repaint requests can resume operation and cancels a
     * render that is still running.
     *
     * @param resize
     *            not used
     */
    public final synchronized void resumeRendering(final boolean resize) {
        this.refreshPending = false;
        // This runs under the frame's lock, so render and pauseRendering calls from other threads
        // wait until the cancelled thread has stopped.
        if (this.renderThread != null && !this.renderThread.isFinished()) {
            this.renderThread.cancelAndWait();
        }
    }

    /**
     * Processes a request to update the project render panel. Calls to this
     * method return quickly and the update runs on a background thread.
     */
    public final synchronized void render() {
        // No render work is started once the application is destroying.
        if (Application.isDestroying()) {
            return;
        }

        // At most one render thread is kept. An absent or finished thread is replaced by a new
        // one, and a running one is asked to refresh again, with the verbose flag carrying the
        // pending repaint request.
        if (this.renderThread == null || this.renderThread.isFinished()) {

            /** initializes and launches the repaint thread **/
            this.renderThread = new RefreshThread(this, this.repaintNeeded);
            this.renderThread.start();
        }
        else {
            this.renderThread.setVerbose( this.repaintNeeded );
            this.renderThread.requestRefresh();
        }
        // The repaint request is consumed by this call on either path.
        this.repaintNeeded = false;
    }

    /** Waits for the render thread unless the application is shutting down. **/
    public final synchronized void pauseRendering() {
        // During shutdown this returns without waiting for the render thread.
        if (this.renderThread != null && !Application.isDestroying()) {
            this.renderThread.awaitFinish();
        }
    }

    /**
     * Returns the Framework singleton object.
     *
     * @return main framework object instance
     */
    public static MainFrame getInstance() {
        return MainFrame.instance;
    }

    public static com.velvalix.shared.command.CommandQueue getCommands() {
        return MainFrame.commands;
    }

    /**
     * Runs or appends the specified command to the global command dispatcher.
     *
     * @param command
     *            Command instance that can be executed by commands object
     */
    public static void runCommand(final com.velvalix.shared.command.Command command) {
        Asserts.assertWithMessage(command != null, null);
        Asserts.assertWithMessage(MainFrame.instance != null, "No framework exists yet");
        // Each submitted command gets its own fresh tracking item from the document store.
        command.setTracker(MainFrame.instance.documentStore.addItem());

        MainFrame.commands.submit(command);
    }

    /**
     * Returns the Project object, which encapsulates all map information
     * available
     *
     * @return current project instance
     */
    public static com.velvalix.shared.model.Visualization getProject() {
        Asserts.assertWithMessage(MainFrame.instance != null, "No framework exists yet");
        return MainFrame.instance.project;
    }

    /**
     * Returns central map view control.
     */
    public static TileViewport getCanvas() {
        return MainFrame.canvas;
    }

    /**
     * Returns a reference to the central message log.
     *
     * @return main message log instance
     */
    public static LabeledHolder getMessages() {
        Asserts.assertWithMessage(MainFrame.instance != null, "No framework exists yet");
        return MainFrame.instance.messages;
    }

    public final LabeledHolder getMessageLog() {
        return this.messages;
    }

    /**
     * Adds the specified message text to the main application message log.
     *
     * @param text
     *            message text to add
     */
    public static void logMessage(final String text) {
        // Requires an existing frame; unlike getMessages, there is no assertion here.
        MainFrame.instance.messages.setLabel( text );
    }

    public static void logCurrentPath() {
        MainFrame.instance.messages.setLabel( MainFrame.currentPath );
    }

    /**
     * Restarts the timeout watcher with the current path as its text.
     */
    public static void closeFramework() {
        // The watcher is restarted: a running one is stopped first, given the current path as its
        // text, then started again.
        if (controller.isRunning()) { // disable the timer
            controller.stop();
        }
        controller.setText( MainFrame.currentPath );
        controller.start();

    }

    /**
     * Records the given file as the current path, stops the timeout watcher
     * and queues a status update for the file.
     */
    public static void openFile(final String filename) {
        Asserts.assertWithMessage(filename != null, null);
        if (MainFrame.instance == null) {
            return;
        }

        // Returns without effect until a frame exists. The status update runs later on the event
        // thread.
        MainFrame.currentPath = filename;
        controller.stop();
        SwingUtilities.invokeLater( new StatusUpdateTask(filename) );
    }

    /**
     * Returns a reference to the main application window, so it can be used
     * to parent modal dialogs or as a reference point for placing other
     * dialog windows.
     *
     * @return parent component for the active window
     */
    public static Component getActiveWindow() {
        // Falls back to the applet in debug mode and to null otherwise. JOptionPane treats a null
        // parent as the default frame and centers the dialog on screen.
        if (MainFrame.instance != null && MainFrame.instance.isVisible()) {
            return MainFrame.instance;
        }
        if (Application.isDebug()) {
            return Application.getApplet();
        }
        return null;
    }

    /**
     * Shows an error message dialog on the event thread.
     *
     * @param context
     *            Message component or runnable object, if applicable
     * @param id
     *            Message identifier
     */
    public static void showError(final Object context, final String id) {
        SwingUtilities.invokeLater( new MessageDialogTask(context, id) );
    }

    /**
     * showFatalError
     *
     * @param context
     *            Object
     * @param id
     *            String
     */
    public static void showFatalError(final Object context, final String id) {
        // Background threads are shut down first; the dialog runs later on the event thread.
        InterruptibleThread.shutdown("Fatal Application Error");
        SwingUtilities.invokeLater( new ErrorDialogAndExitTask(context, id) );
    }

    /** return document tracking data structure **/
    public final ActiveSetTracker getDocumentStore() {
        return this.documentStore;
    }

    /**
     * Installs a new view instance among the views available to the user.
     *
     * @param tool
     *            Tool instance to add to view pool
     */
    public final void addView(final Tool tool) {
        Asserts.assertWithMessage(tool != null, null);

        // add new view to the views list
        this.views.addElement( tool );

        tool.install();
    }

    /**
     * Installs a new layer object into the map rendering queue.
     *
     * @param layer
     *            Layer instance to add to rendering queue
     */
    public final void addLayer(final com.velvalix.shared.contour.BaseLayer layer, final int comp, final int zorder) {
        Asserts.assertWithMessage(layer != null, null);

        // The layer list and the canvas are updated together, and removeLayer undoes both.
        this.layers.addElement( layer );
        
        canvas.addTile( layer, comp, zorder );
    }

    /**
     * Removes a layer from the map rendering queue.
     *
     * @param layer
     *            Layer instance to remove from rendering queue
     */
    public final void removeLayer(final com.velvalix.shared.contour.BaseLayer layer) {
        Asserts.assertWithMessage(layer != null, null);

        this.layers.removeElement(layer);
        
        canvas.removeTile(layer);
    }

    /**
     * Returns the specified Tool object installed in this frame.
     *
     * @param name
     *            String identifier of Tool object
     * @return Tool instance identified by the provided name/key
     */
    public final Tool findView(final String name) {
        Asserts.assertWithMessage(name != null, null);
        Tool current;

        Enumeration available = this.views.elements();
        while (available.hasMoreElements()) {
            current = (Tool) available.nextElement();
            // The first match wins. A tool with a null name never matches, since equals is called
            // on the argument.
            if (name.equals( current.getName() )) {
                return current;
            }
        }
        return null;
    }

    /**
     * Gets an enumeration object representing the available views in this main
     * frame.
     *
     * @return Enumeration object for traversing view objects
     */
    public final Enumeration getViews() {
        return this.views.elements();
    }

    /**
     * Returns the specified layer installed on this frame.
     *
     * @param name
     *            String identifier of BaseLayer object
     * @return BaseLayer instance, if any is identified
     */
    public final com.velvalix.shared.contour.BaseLayer findLayer(final String name) {
        Asserts.assertWithMessage(name != null, null);

        Enumeration available = this.layers.elements();
        while (available.hasMoreElements()) {
            com.velvalix.shared.contour.BaseLayer current = (com.velvalix.shared.contour.BaseLayer) available.nextElement();
            if (name.equals( current.getName() )) {
                return current;
            }
        }
        return null;
    }

    /**
     * Shows or hides the status bar in the frame layout.
     *
     */
    public final void showStatusBar(final boolean visible) {
        this.statusBarVisible = visible;
        this.statusBar.setVisible( visible );
    }

    /**
     * Attaches a new utility component to the status bar at the frame top.
     *
     * @param comp
     *            Component instance to add
     * @param startTray
     *            1 or 0, selecting how the component is placed on the bar
     */
    public final void addToStatusBar(final Component comp, final int startTray) {
        // 1 goes through addItem and 0 through appendItem; any other value fails the assertion.
        if (startTray == 1) {
            this.statusBar.addItem( comp );
        }
        else if (startTray == 0) {
            this.statusBar.appendItem( comp );
        }
        else {
            Asserts.assertCondition( false );
        }

        // Layout is refreshed right away only while the frame is on screen.
        if (isShowing()) {
            doLayout();
        }
    }

    public final void removeFromStatusBar(final Component comp) {
        this.statusBar.remove( comp );

        if (isShowing()) {
            doLayout();
        }
    }

    /**
     * Adds a new component to the north row panel, preceded by a separator.
     *
     * @param comp
     *            Component object to add
     */
    public final void addToSidePanel(final Component comp) {
        // Places the component into zone 1, the north row panel, always with a separator.
        addToPanelAt( comp, true, 1 );
    }

    /**
     * Adds the specified component to the north row panel.
     *
     * @param comp
     *            Component object to add
     * @param addSeparator
     *            if true, this method adds a new grooved component separator
     *            between the existing component list and the new addition if
     *            there is currently content in the panel
     */
    public final void addToPanel(final Component comp, final boolean addSeparator) {
        addToPanelAt( comp, addSeparator, 1 );
    }

    /**
     * Alternate method for placing a component on a row panel.
     *
     * @param comp
     * @param addSeparator
     * @param zone
     *            0 for the south panel, 1 for the north panel
     */
    public final void addToPanelAt(final Component comp, final boolean addSeparator, final int zone) {
        Asserts.assertWithMessage(comp != null, null);

        // A separator or a 2-pixel strut goes only between components, never before the first one.
        if (this.panels[zone].getComponentCount() > 0) {
            if (addSeparator) {
                this.panels[zone].add( new GrooveSeparator(this.panels[zone], 6) );
            }
            else {
                Asserts.assertWithMessage(true, null);

                this.panels[zone].add( Box.createHorizontalStrut( 2 ) );
            } // fi
        }

        this.panels[zone].add( comp );

        if (isShowing()) {
            doLayout();
        }
        else {
            // While the frame is not showing, layout is deferred and setVisible forces addNotify
            // first.
            MainFrame.pendingAddNotify = true;
        }
    }

    @Override
    public final void setVisible(final boolean show) {
        // Components added by addToPanelAt while the frame was not showing set this flag, so
        // addNotify is forced once before the frame is shown. The flag is static.
        if (MainFrame.pendingAddNotify) {
            addNotify();
            MainFrame.pendingAddNotify = false;
        }
        // Hiding always goes through, while showing is suppressed when the "hide" option is set.
        // The != compares references, and it matches because parseArgs stores the interned literal
        // "true".
        if (!show || !"true".equals(getOption("hide"))) {
            super.setVisible( show );
        }
    }

    public final void removeFromSidePanel(final Component comp) {
        Asserts.assertWithMessage(comp != null, null);
        this.panels[0].remove( comp );
        this.panels[1].remove( comp );

        if (isShowing()) {
            doLayout();
        }
    }

    /**
     * Adds a named item to the specified menu group. If the menu group of the
     * specified name does not exist, it is created and inserted into the menu.
     *
     * @param item
     *            MenuItem to add
     * @param group
     *            index of the menu to add the item to
     * @param title
     *            grouping name to classify the menu item into
     */
    public final void addMenuItem(final JMenuItem item, final int group, final String title) {
        Asserts.assertWithMessage(item != null, null);
        Asserts.assertWithMessage(group >= 0 && group < 5, null);
        Asserts.assertWithMessage(true, null);

        // Sections are found by title across all menus. A title already used in another menu
        // reuses that section, and group matters only when a new section is made.
        MenuSection linker = findMenuGroup(title);
        if (linker == null) { // initialize temporary link object
            // A new section is linked to the previous section of this menu, and menuGroups[group]
            // then points at the newest one.
            linker = new MenuSection( title, this.menus[group],
                    this.menuGroups[group] );
            this.menuGroups[group] = linker;
            this.menuGroupList.addElement(linker);
        }

        // add item
        linker.addItem( item );

        // ensure menu is enabled
        if (this.menus[group].isEnabled() == false) {
            this.menus[group].setEnabled( true );
        }
    }

    /**
     * removeMenuItem
     *
     * @param item
     *            JMenuItem
     * @param group
     *            int
     * @param title
     *            String
     */
    public final void removeMenuItem(final JMenuItem item, final int group, final String title) {
        Asserts.assertWithMessage(item != null, null);
        Asserts.assertWithMessage(group >= 0 && group < 5, null);
        Asserts.assertWithMessage(title != null, null);

        MenuSection linker = findMenuGroup(title);
        if (linker != null) {
            linker.removeItem( item );
            // Only the newest section of this menu decides whether the menu is disabled again.
            if (this.menuGroups[group].getItemCount() == 0) {
                this.menus[group].setEnabled( false );
            }
        }
    }

    /**
     * Changes frame mode on the event thread.
     *
     * @param busy
     *            busy state passed to the toggle task
     */
    public final void setBusy(final boolean busy) {
        // The change runs later on the event thread, so it has not taken effect when this returns.
        SwingUtilities.invokeLater( new GlassPaneToggleTask(this,busy) );
    }

    /**
     * Determines the system-wide mode setting for mouse/keyboard interaction.
     */
    public final int getInteractionMode() {
        return this.interactionMode;
    }

    /**
     * Updates the interaction mode if it is a valid setting.
     *
     * @param newMode
     *            0, 1 or 2
     */
    public final void setInteractionMode(final int newMode) {
        Asserts.assertWithMessage((newMode == 0) || (newMode == 1)
            || (newMode == 2), "Invalid Interaction Mode");

        // Signal 4 goes out only on an actual change; setting the same mode again sends nothing.
        if (newMode != this.interactionMode) { // update state with new value
            this.interactionMode = newMode;

            // propagate user interface mode change to interested library tools
            notifyTools( 4, this );
        }
    }

    /**
     * Returns the container responsible for managing utility items in the frame
     * window.
     */
    public final NavigationBar getSidePanelObject() {
        return this.sidePanel;
    }

    /**
     * Determines if the application is currently displaying its project
     * browsing pane to the user.
     *
     * @return true if the project browser pane is visible, false if it is in
     *         minimized state
     */
    public final boolean isFeaturesVisible() {
        return this.featuresVisible;
    }

    /**
     * Distributes update notification events to tools and layers.
     *
     * @param signal
     *            signifies the type of change that occurred
     * @param arg0
     *            reference to the object that forced the change notification
     */
    public final void update(final int signal, final Object arg0) {
        // Branches on the sender first: signals from the project are map events, and anything else
        // must be signal 4 from the settings. An unknown project signal is ignored, while an
        // unknown signal from any other sender fails the assertion.
        if (arg0 == this.project) {
            if (signal == Integer.MIN_VALUE) { // map opened

                // notify all tools that a new map instance is present
                final com.velvalix.shared.model.MapInfo info = this.project.getMapInfo();

                Module current;
                Enumeration targets;

                targets = this.views.elements();
                while (targets.hasMoreElements()) {
                    // Every view and every layer must also be a Module, or these casts throw
                    // ClassCastException.
                    current = (Module) targets.nextElement();

                    current.attach( info );
                }

                targets = this.layers.elements();
                while (targets.hasMoreElements()) {
                    current = (Module) targets.nextElement();

                    current.attach( info );
                }
                // set window title to current map name
                String paramProjectName = Application.getAppletParameter("map_name");
                setTitle( this.name + " - " + (paramProjectName != null ? paramProjectName :  info.getName()));
            }
            else if (signal == 1073741824) { // map closed
                Module current;
                Enumeration targets;

                targets = this.views.elements();
                while (targets.hasMoreElements()) {
                    current = (Module) targets.nextElement();

                    current.activate();
                }

                targets = this.layers.elements();
                while (targets.hasMoreElements()) {
                    current = (Module) targets.nextElement();

                    current.activate();
                }
                setTitle( this.name );
            }
        }
        else if (signal == 4) { // reflect changes in the program settings
            // Acts only when the setting differs from the current pane state, and then brings the
            // check box in line with it.
            if (this.featuresVisible != this.settings.isFeatureColumns()) {
                setFeaturesVisible( this.settings.isFeatureColumns() );
                this.featuresItem.setState( this.featuresVisible );
            }
        }
        else {
            Asserts.assertCondition( false );
        }
    }

    /**
     * Gets the value of the specified parameter name if it was set at startup,
     * returns null if there is no such parameter available.
     */
    public final Object getOption(final String key) {
        // options exists only after parseArgs has run in the constructor. Flags that carry no
        // value of their own are stored as the literal "true".
        return this.options.get( key );
    }

    /**
     * Implements the addObserver handler for RowUpdateListener objects.
     *
     * @param tool
     *            RowUpdateListener element to add to the tool group
     * @param signal
     *            notification tag for the last object event
     */

    public final void addObserver(final RowUpdateListener tool, final int signal) {
        // Registrations go to toolDispatcher, the same dispatcher notifyTools sends signals 2 and
        // 4 through.
        this.toolDispatcher.addObserver( tool, signal );
    }

    /**
     * Implements the removeObserver handler for RowUpdateListener objects.
     *
     * @param tool
     *            RowUpdateListener element to remove from the tool group
     */

    public final void removeObserver(final RowUpdateListener tool) {
        this.toolDispatcher.removeObserver( tool );
    }

    /**
     * Clears the given signals of a RowUpdateListener; it is removed once it has none left.
     *
     * @param tool
     *            RowUpdateListener element
     */
    public final void removeObserver(final RowUpdateListener tool, final int signal) {
        this.toolDispatcher.removeObserver( tool, signal );
    }

    /**
     * Distributes information about a system level change, allowing interested
     * library objects to respond to mode changes, object modifications, etc.
     *
     * @param signal
     *            integer constant flagging the type of event
     * @param carrier
     *            the object that was affected; the frame itself if nothing
     *            else is specified
     */

    private void notifyTools(final int signal, final Object carrier) {
        this.toolDispatcher.dispatch( signal, carrier );
    }

    /**
     * Stores the recognized command-line arguments as options.
     *
     * @param args
     *            string vector of commandline arguments
     */

    @SuppressWarnings( "unchecked" )
    private void parseArgs(final String[] args) {
        // parse optional arguments
        this.options = new Hashtable();

        // Tests run in order and match by prefix. "-desc" and "-templateDir" must stay ahead of
        // "-d", which catches every other argument starting with "-d" (for example "-debug") and
        // sets debugMode. Arguments that match no test are ignored.
        for (int i = 0; i < args.length; ++i) {
            // For -f and -m the value attached to the flag wins ("-fa.map" gives "a.map"). Only a
            // bare flag takes the next argument, which ++i then skips. A next argument starting
            // with "-" is never taken as a value, so a bare flag followed by one stores nothing.
            if (args[i].startsWith( "-f" )) {
                if (args[i].length() > 2) {
                    options.put( "file", args[i].substring(2) );
                } else {
                    if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                        options.put("file", args[i + 1]);
                        ++i;
                    }
                }
            } else if (args[i].startsWith( "-m" )) {
                if (args[i].length() > 2) {
                    options.put( "mapURL", args[i].substring(2) );
                } else if (i+1 < args.length && !args[i + 1].startsWith("-")) {
                    options.put("mapURL", args[i + 1]);
                    ++i;
                }
            } else if (args[i].startsWith("-desc")) {
                // Unlike -f and -m, these flags prefer the following argument: "-descX y" stores
                // "y" and drops "X". The attached form is used only when no value follows, cut at
                // the flag length (5 for "-desc").
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("desc", args[i+1]);
                    i++;
                } else if (args[i].length() > 5) {
                    options.put("desc", args[i].substring(5));
                }
            } else if (args[i].startsWith("-templateDir")) {
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("templateDir", args[i+1]);
                    i++;
                } else if (args[i].length() > 12) {
                    // 12 is the length of "-templateDir", so "-templateDir/t" stores "/t".
                    options.put("templateDir", args[i].substring(12));
                }
            } else if (args[i].startsWith("-d")) {
                options.put("debugMode", "true");
            } else if (args[i].startsWith("-hide")) {
                options.put("hide", "true");
            } else if (args[i].startsWith("-user")) {
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("username", args[i+1]);
                    i++;
                } else if (args[i].length() > 5) {
                    options.put("username", args[i].substring(5));
                }
            } else if (args[i].startsWith("-pass")) {
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("password", args[i+1]);
                    i++;
                } else if (args[i].length() > 5) {
                    options.put("password", args[i].substring(5));
                }
            } else if (args[i].startsWith("-pubPath")) {
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("pubPath", args[i+1]);
                    i++;
                } else if (args[i].length() > 8) {
                    // 8 is the length of both "-pubPath" and "-pubName".
                    options.put("pubPath", args[i].substring(8));
                }
            } else if (args[i].startsWith("-pubName")) {
                if (i+1 < args.length && !args[i+1].startsWith("-")) {
                    options.put("pubName", args[i+1]);
                    i++;
                } else if (args[i].length() > 8) {
                    options.put("pubName", args[i].substring(8));
                }
            } else if (args[i].startsWith("-l")) {
                // -l sets a static flag directly and puts nothing into options.
                com.velvalix.shared.message.ServerConnection.logToFile = true;
            } else if (args[i].startsWith("-knet")) {
                options.put("knet", "true");
            } else if (args[i].startsWith("-aurigin")) {
                options.put("aurigin", "true");
            } else if (args[i].startsWith("-nocreate")) {
                options.put("nocreate", "true");
            }
        }
    }

    /**
     * Builds the menu bar with its File, Edit, Tools, Help and Debug menus.
     */
    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();

        bar.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );

        final String[] labels = new String[5];
        final char[] mnemonics = new char[5];

        labels[0] = Messages.getMessages().getString( "File_menu" );
        mnemonics[0] = 'F';

        labels[1] = Messages.getMessages().getString( "Edit_menu" );
        mnemonics[1] = 'E';

        labels[2] = Messages.getMessages().getString( "Tools_menu" );
        mnemonics[2] = 'T';

        labels[3] = Messages.getMessages().getString( "Help_menu" );
        mnemonics[3] = 'H';

        labels[4] = "Debug";
        mnemonics[4] = 'D';

        this.menus = new JMenu[5];
        // This index is the group number used by addMenuItem: 0 File, 1 Edit, 2 Tools, 3 Help, 4
        // Debug.
        for (int index = 0; index < 5; ++index) {
            this.menus[index] = new JMenu( labels[index] );

            this.menus[index].setUI( new CustomMenuUI(this) );

            this.menus[index].setMnemonic( mnemonics[index] );
            this.menus[index].setEnabled( false ); // disabled until items are added

            bar.add( this.menus[index] );
        }

        this.menus[4].setVisible(false); // hide the debug menu until it is needed

        return bar;
    }

    /**
     * Toggles debugging menu availability.
     *
     * @param show
     *            true if debugging menu should be visible
     */
    public final void setDebugMenuVisible(boolean show) {
    	this.menus[4].setVisible( show );
    }
    /**
     * <p>
     * Returns if application is in "KNET" mode.
     * </p>
     */
    public final boolean isKnetMode() {
        return this.knetMode;
    }

    /**
     * Generates one of the toggle buttons located on the edge of the frame's
     * main display region.
     *
     * @return JToggleButton instance set up for standard button display features
     */
    private JToggleButton createToggleButton() {
        JToggleButton button = new JToggleButton();

        button.addChangeListener( new SelectionSync(this) );

        return button;
    }

    /**
     * Selects or deselects the vertical toggle button.
     *
     */
    public final void selectVerticalToggle(final boolean selected) {
        this.eastToggle.setSelected( selected );
    }

    /**
     * Constructs the row panels housed in the south of the frame.
     *
     * @return panel array; index 0 is the south panel, index 1 the north panel
     */
    private RowContainer[] createPanels() {
        // Index 0 is placed at the south edge and index 1 above it; the zone argument of
        // addToPanelAt indexes this array.
        RowContainer[] panels = new RowContainer[2];

        for (int i = 0; i < panels.length; ++i) {
            panels[i] = new RowContainer();

            // only the first panel gets an empty border instead of a groove
            if (i != 0) {
                GrooveBorder bord = new GrooveBorder(this);

                panels[i].setBorder(bord);
            }
            else {
                panels[i].setBorder( new EmptyBorder( 3, 3, 0, 0 ) );
            }
        }

        return panels;
    }

    /**
     * Shows or retracts the project browsing pane.
     *
     * @param display
     *            true if the pane should be made visible, false if it should be
     *            retracted to the edge in a minimized state
     */
    void setFeaturesVisible(final boolean display) {
        this.featuresVisible = display;

        // Divider location 1 is the collapsed state. Reopening restores 200 pixels only from that
        // state, so a width set by dragging the divider is kept.
        if (!this.featuresVisible) {
            this.splitPane.setDividerLocation( 1 );
        }
        else if (this.splitPane.getDividerLocation() <= 1) {
            this.splitPane.setDividerLocation( 200 );
        }

        // propagate user interface mode change to interested library tools
        notifyTools( 2, this );

        // allow render panel to re-display
        render();
    }

    /**
     * Returns the specified MenuSection currently active in any frame menu.
     *
     * @param name
     *            unique string identifier standing in for the menu group
     * @return MenuSection instance identified
     */
    private MenuSection findMenuGroup(final String name) {
        MenuSection linker;
        // Linear search in creation order; the first section with the given title is returned.
        for (int index = 0; index < this.menuGroupList.size(); ++index) {
            linker = (MenuSection) this.menuGroupList.elementAt(index);

            if (name.equals( linker.getName() )) {
                return linker;
            }
        }

        return null;
    }

    @Override
    public final String getName() {
    	return this.name;
    }
}
