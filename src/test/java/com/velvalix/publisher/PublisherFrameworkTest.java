package com.velvalix.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvalix.shared.contour.BaseLayer;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.TileViewport;
import com.velvalix.shared.ui.Tool;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the applet as its users run it and checks what the registered tools put into the main
 * window.
 */
class PublisherFrameworkTest {

    private static MainFrame frame;

    @BeforeAll
    static void startApplet() throws Exception {
        AppletFixture.start();
        frame = PublisherFramework.getFramework();
    }

    @Test
    void menusHoldEveryRegisteredToolsItem() {
        List<String> file = items(menuBar().getMenu(0));
        List<String> edit = items(menuBar().getMenu(1));
        List<String> tools = items(menuBar().getMenu(2));
        List<String> help = items(menuBar().getMenu(3));

        // print_feature selects the printer-friendly tool; debug mode leaves out its document item
        // and File > Close.
        assertTrue(file.contains(shared("Print_Map...")), file.toString());
        assertFalse(file.contains(shared("Print_Current_Document...")), file.toString());
        assertTrue(file.contains(shared("Export...")), file.toString());
        assertTrue(file.contains(shared("Take_Snapshot...")), file.toString());
        assertTrue(file.contains(publisher("Publish_Setup...")), file.toString());
        assertTrue(file.contains(publisher("Publish...")), file.toString());
        assertTrue(file.contains(shared("Exit")), file.toString());
        assertFalse(file.contains(shared("Close")), file.toString());

        assertTrue(edit.containsAll(List.of(shared("Undo"), shared("Redo"), shared("Find..."))), edit.toString());

        assertTrue(tools.containsAll(List.of(
                shared("Show_Features_Frame"), shared("Show_Zoom/Pan_Window"),
                publisher("Topic_Search"), shared("Groups"), shared("Document_Viewer"),
                publisher("Time_Slices"), publisher("Navigation_Mode"),
                publisher("Simple_Selection_Mode"), publisher("Free_Selection_Mode"),
                publisher("Edit_Label"), shared("Options"))), tools.toString());
        // search_feature adds the webapp search to the Tools menu.
        assertTrue(tools.stream().anyMatch(t -> t.contains("Publisher")), tools.toString());

        assertEquals(List.of(shared("View_Help_Document")), help);

        // The debug tool's menu stays hidden.
        assertFalse(menuBar().getMenu(4).isVisible());
    }

    @Test
    void everyToolIsRegisteredUnderItsName() {
        List<String> names = new ArrayList<>();
        for (Enumeration e = frame.getViews(); e.hasMoreElements();) {
            names.add(((Tool) e.nextElement()).getName());
        }
        for (String name : List.of("HelpTool", "FindTool", "ExitTool", "UndoTool", "CCPTool", "SnapshotTool",
                "ExplicitQueryTool", "StatusTool", "ProgressTool", "PreferenceTool", "DebugTool",
                "LabelEditorTool", "DocBrowserTool", "GroupTool", "AttributeQueryTool")) {
            assertTrue(names.contains(name), name + " in " + names);
        }
        // The topic index page is looked up by its title, as the side panel does.
        assertTrue(frame.findView(shared("Topics")) != null, names.toString());
    }

    @Test
    void statusMessagesShowInTheStatusPanel() throws Exception {
        MainFrame.openFile("Loading the demo map");
        // openFile queues the update, and the label is set in a second queued task.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(find(frame.getContentPane(), JLabel.class, "Loading the demo map") != null);
    }

    @Test
    void labelEditModeSelectsItsMenuItemAndButton() throws Exception {
        frame.setInteractionMode(2);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        JMenuItem item = menuItem(menuBar(), publisher("Edit_Label"));
        assertTrue(item.isSelected());
        AbstractButton button = find(frame.getContentPane(), AbstractButton.class, null, publisher("Edit_Label"));
        assertTrue(button != null && button.isSelected());

        frame.setInteractionMode(0);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(item.isSelected());
    }

    /** The frame carries its menu bar in the content pane, above the tool bar. */
    private static JMenuBar menuBar() {
        return first(frame.getContentPane(), JMenuBar.class);
    }

    private static <T extends Component> T first(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container && first((Container) c, type) != null) {
                return first((Container) c, type);
            }
        }
        return null;
    }

    @Test
    void pointerMovesOverTheMapReachTheLayersHoverHandler() throws Exception {
        List<String> calls = new ArrayList<>();
        BaseLayer layer = new BaseLayer("Recorder") {
            public void recompute() {
            }

            public void release() {
            }

            // The layers' hover handler (see LabelEditTool and ImplicitQueryLayer).
            public boolean onMouseReleased(MouseEvent e) {
                calls.add("hover " + e.getX() + "," + e.getY());
                return true;
            }

            // The layers' exit handler.
            public boolean onMouseClicked(MouseEvent e) {
                calls.add("exit");
                return true;
            }
        };
        frame.addLayer(layer, 100, 100);
        TileViewport canvas = MainFrame.getCanvas();
        // The map-opened event enables the canvas's mouse handling.
        canvas.update(Integer.MIN_VALUE, MainFrame.getProject());
        canvas.setSize(400, 300);
        SwingUtilities.invokeAndWait(() -> {
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_ENTERED, 0, 0, 20, 20, 0, false));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 50, 40, 0, false));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_EXITED, 0, 0, 50, 40, 0, false));
        });
        frame.removeLayer(layer);

        // Points reach the layer inside the canvas's 7-pixel border; entering alone does not hover.
        assertEquals(List.of("hover 43,33", "exit"), calls);
    }

    private static String shared(String key) {
        return com.velvalix.shared.Messages.getMessages().getString(key);
    }

    private static String publisher(String key) {
        return Messages.getMessages().getString(key);
    }

    private static List<String> items(JMenu menu) {
        List<String> texts = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        return texts;
    }

    private static JMenuItem menuItem(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        return null;
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        return find(root, type, text, null);
    }

    /** Depth-first search for a component of the type with the given text or tool tip. */
    private static <T extends Component> T find(Container root, Class<T> type, String text, String tip) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                String own = c instanceof JLabel ? ((JLabel) c).getText()
                        : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
                String ownTip = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getToolTipText() : null;
                if ((text != null && text.equals(own)) || (tip != null && tip.equals(ownTip))) {
                    return type.cast(c);
                }
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text, tip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
