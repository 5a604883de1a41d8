/*
 * Application subclass that builds the ThemePublisher window with its plugins and checks the
 * running JRE. The constructor works in a fixed order. It loads preferences from URLs built on the
 * code base, applies a look and feel and the preferred system font to the Swing defaults, and
 * creates the MainFrame. It then registers each view and layer, publishing a status line before
 * each so a splash can show progress. PublisherApplet.init calls checkJavaVersion first and builds
 * this class only when that returns null.
 */
package com.velvalix.publisher;

import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.labels.PublisherDocumentLayer;
import com.velvalix.publisher.messages.MessageFactory;
import com.velvalix.publisher.config.PublisherConfig;
import com.velvalix.publisher.dialogs.AttributeQueryTool;
import com.velvalix.publisher.dialogs.HelpUrlProvider;
import com.velvalix.publisher.dialogs.LabelEditorTool;
import com.velvalix.publisher.dialogs.PublishSetupTool;
import com.velvalix.publisher.dialogs.PublishTool;
import com.velvalix.publisher.dialogs.DocBrowserTool;
import com.velvalix.publisher.dialogs.ExportDocsMenu;
import com.velvalix.publisher.dialogs.UnpublishedGroupsWindow;
import com.velvalix.publisher.dialogs.TimeSliceTool;
import com.velvalix.publisher.dialogs.SelectionTool;
import com.velvalix.shared.Application;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.StatusNotifier;
import com.velvalix.shared.contour.FeaturedDocumentLayer;
import com.velvalix.shared.contour.GridLineLayer;
import com.velvalix.shared.contour.ImplicitQueryLayer;
import com.velvalix.shared.contour.LocatorLayer;
import com.velvalix.shared.contour.ContourLayer;

import com.velvalix.shared.ui.CCPTool;
import com.velvalix.shared.ui.DebugTool;
import com.velvalix.shared.ui.ExitTool;
import com.velvalix.shared.ui.SearchToolPanel;
import com.velvalix.shared.ui.FindTool;
import com.velvalix.shared.ui.PreferenceTool;
import com.velvalix.shared.ui.PrintTool;
import com.velvalix.shared.ui.PrintTool2;
import com.velvalix.shared.ui.ProgressTool;
import com.velvalix.shared.ui.SnapshotTool;
import com.velvalix.shared.ui.StatusTool;
import com.velvalix.shared.ui.TopTenTool;
import com.velvalix.shared.ui.TopicsPanel;
import com.velvalix.shared.ui.UndoTool;

import java.awt.Color;
import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.UIManager;

public final class PublisherFramework
  extends Application
{
  /**
   * Created once per instance and returned by getResources, so every caller shares the same
   * factory.
   */
  private MessageFactory messageFactory = new MessageFactory();
  /**
   * Expects a non-null statusNotifier, since only the first publish is guarded against null. args
   * holds the flags built by the applet and goes unchanged to the MainFrame.
   */
  public PublisherFramework(String[] args, StatusNotifier statusNotifier) {
    setAppResourceDir("/com/velvalix/publisher/resources/");
    StatusNotifier notifier = statusNotifier;
    if (statusNotifier != null) {
      notifier.publish(Messages.getMessages().getString("Loading_user_preferences"));
    }
    try {
      // The load and save URLs are the load_prefs_method and save_prefs_method parameters resolved
      // against the code base. If either is malformed, the trace is printed and no preference data
      // is set here.
      String save_pref_file = "/com/velvalix/publisher/resources/data/publisher.ini";
      String load_pref_method = getAppletParameter("load_prefs_method");
      String save_pref_method = getAppletParameter("save_prefs_method");
      URL load_pref_url = new URL(getCodeBase(), load_pref_method);
      URL save_pref_url = new URL(getCodeBase(), save_pref_method);
      setPreferenceData(new PublisherConfig(save_pref_file, load_pref_url, save_pref_url));
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    } 

    
    StatusNotifier notifier2 = statusNotifier;
    try {
      // If the Windows look and feel cannot be loaded, for example on another platform, the error
      // is printed and the current look and feel stays.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception e) {
      System.out.println("Error: exception=" + e);
    } 
    Font f = getPreferenceData().getSystemPreferences().getSystemFont();
    // Alternating key and value pairs, as putDefaults expects, so each listed component font
    // becomes the preferred system font f.
    Object fonts[] = { "Button.font", f, "ComboBox.font", f, "EditorPane.font", f, "Label.font", f, "List.font", f, "Menu.font", f, "MenuBar.font", f, "MenuItem.font", f, "CheckBoxMenuItem.font", f, "RadioButtonMenuItem.font", f, "CheckBox.font", f, "RadioButton.font", f, "OptionPane.font", f, "Panel.font", f, "PasswordField.font", f, "PopupMenu.font", f, "ProgressBar.font", f, "ScrollPane.font", f, "TabbedPane.font", f, "TextArea.font", f, "TextField.font", f, "TextPane.font", f, "TitledBorder.font", f, "ToggleButton.font", f, "ToolBar.font", f, "ToolTip.font", f };
    notifier2.publish(Messages.getMessages().getString("Initializing_look_&_feel"));
    UIManager.getDefaults().putDefaults(fonts);
    statusNotifier.publish(Messages.getMessages().getString("Creating_Framework..."));
    
    // Views and layers added below attach to this main frame through getFramework, so it must
    // exist before any of them.
    setFramework(new MainFrame(this, "ThemePublisher", new MapPublisher(), args, statusNotifier));
    getFramework().setBackground(Color.lightGray);
    getFramework().setTitle(Messages.getMessages().getString("ThemePublisher_Applet"));
    StatusNotifier notifier3 = statusNotifier;
    getFramework().showStatusBar(true);
    // Each status line is this localized prefix plus a plugin name, such as the prefix followed by
    // HelpTool.
    String initBase = Messages.getMessages().getString("Initializing_plugins");
    notifier3.publish(initBase + "HelpTool");
    getFramework().addView(new HelpUrlProvider(getFramework()));
    notifier3.publish(initBase + "TopTenTool");
    getFramework().addView(new TopTenTool(getFramework()));
    notifier3.publish(initBase + "TopicIndexPanel");
    TopicsPanel topicsPanel = new TopicsPanel(getFramework());
    getFramework().addView(topicsPanel);
    // Registered as a view, then shown as the side panel's current page.
    topicsPanel.close();

    
    // print_feature defaults to false; true adds PrintTool2 and otherwise PrintTool is added, so
    // exactly one print view exists.
    if (getAppletBooleanParameter("print_feature", false)) {
      
      notifier3.publish(initBase + "PrinterFriendlyTool");
      getFramework().addView(new PrintTool2(getFramework()));
    } else {
      
      notifier3.publish(initBase + "PrintTool");
      getFramework().addView(new PrintTool(getFramework()));
    } 
    
    notifier3.publish(initBase + "PublisherExportTool");
    getFramework().addView(new ExportDocsMenu(getFramework()));

    
    notifier3.publish(initBase + "SnapshotTool");
    getFramework().addView(new SnapshotTool(getFramework()));
    // Both publishing views are added only when publish_feature is true; a missing parameter
    // counts as false.
    if (getAppletBooleanParameter("publish_feature", false)) {
      
      notifier3.publish(initBase + "PublishSetupTool");
      getFramework().addView(new PublishSetupTool(getFramework()));
      notifier3.publish(initBase + "PublishTool");
      getFramework().addView(new PublishTool(getFramework()));
    } 
    notifier3.publish(initBase + "ExitTool");
    getFramework().addView(new ExitTool(getFramework()));
    notifier3.publish(initBase + "UndoTool");
    getFramework().addView(new UndoTool(getFramework()));
    notifier3.publish(initBase + "CCPTool");
    getFramework().addView(new CCPTool(getFramework()));
    notifier3.publish(initBase + "FindTool");
    getFramework().addView(new FindTool(getFramework()));
    notifier3.publish(initBase + "ExplicitQueryTool");
    getFramework().addView(new SearchToolPanel(getFramework()));
    notifier3.publish(initBase + "PublisherDocBrowserTool");
    getFramework().addView(new DocBrowserTool(getFramework()));
    notifier3.publish(initBase + "AttributeQueryTool");
    getFramework().addView(new AttributeQueryTool(getFramework()));
    notifier3.publish(initBase + "PublisherGroupTool");
    getFramework().addView(new UnpublishedGroupsWindow(getFramework()));
    notifier3.publish(initBase + "PublisherTimeSliceTool");
    getFramework().addView(new TimeSliceTool(getFramework()));
    notifier3.publish(initBase + "StatusTool");
    getFramework().addView(new StatusTool(getFramework()));
    notifier3.publish(initBase + "ProgressTool");
    getFramework().addView(new ProgressTool(getFramework()));
    notifier3.publish(initBase + "PreferenceTool");
    getFramework().addView(new PreferenceTool(getFramework()));
    notifier3.publish(initBase + "DebugTool");
    getFramework().addView(new DebugTool(getFramework()));
    notifier3.publish(initBase + "SelectionTool");
    getFramework().addView(new SelectionTool(getFramework()));
    notifier3.publish(initBase + "LabelEditorTool");
    getFramework().addView(new LabelEditorTool(getFramework()));
    notifier3.publish(initBase + "VisualizationLayer");
    // Layers are added after all views, each with two integers passed to addLayer as given; the
    // contour layer is bound to the current project.
    getFramework().addLayer(
        new ContourLayer(MainFrame.getProject()), 9, 30);
    notifier3.publish(initBase + "PublisherDocumentLayer");
    getFramework().addLayer(
        new PublisherDocumentLayer(getFramework()), 40, 50);
    notifier3.publish(initBase + "ImplicitQueryLayer");
    getFramework().addLayer(
        new ImplicitQueryLayer(), 50, 80);
    notifier3.publish(initBase + "GridLineLayer");
    getFramework().addLayer(new GridLineLayer(), 20, 0);
    
    notifier3.publish(initBase + "FeaturedDocumentLayer");
    getFramework().addLayer(new FeaturedDocumentLayer(
          getFramework()), 60, 60);
    notifier3.publish(initBase + "LocatorLineLayer");
    getFramework().addLayer(new LocatorLayer(
          getFramework()), 90, 0);
  }
  
  /**
   * Splits java.version on dots and underscores and compares numbers from left to right. A major
   * above 1 passes at once, major 1 needs a minor of at least 4, and 1.4 needs a patch of at least
   * 2. For example, 1.4.1_02 fails on patch 1, while 1.4.2, 1.8.0_292 and 11.0.2 all pass.
   */
  public static Object checkJavaVersion() {
    String version = System.getProperty("java.version");
    StringTokenizer tok = new StringTokenizer(version, "._");
    try {
      int major = Integer.parseInt(tok.nextToken());
      // Every rejection lands in the catch below: a low number, a token that is not a number such
      // as 2-ea, or a missing token as in 1.4.
      if (major < 1)
        throw new Exception(); 
      if (major <= 1) {
        int minor = Integer.parseInt(tok.nextToken());
        if (minor < 4)
          throw new Exception(); 
        if (minor <= 4) {
          int patch = Integer.parseInt(tok.nextToken());
          if (patch < 2)
            throw new Exception(); 
        } 
      } 
    } catch (Exception e) {
      String minVersion = "1.4.2";
      System.out.println("Unsupported JRE version: " + version + ". Minimal supprted: " + minVersion);
      // The three localized lines name the running version, the minimum 1.4.2, and a request to
      // install a newer runtime; JOptionPane shows an array as separate lines.
      return new String[] { MessageFormat.format(Messages.getMessages().getString("Unsupported_Java_Runtime_version"), new Object[] { version }), MessageFormat.format(Messages.getMessages().getString("Minimal_supported_version"), new Object[] { minVersion }), Messages.getMessages().getString("Please_download_and_install_a_newer_version") };
    } 

    
    // null tells the caller the runtime is new enough.
    return null;
  }

  
  @Override
  public final int getDefaultExitCode() {
    return 4;
  }


  
  @Override
  public final com.velvalix.shared.message.MessageFactory getResources() {
    return this.messageFactory;
  }
}
