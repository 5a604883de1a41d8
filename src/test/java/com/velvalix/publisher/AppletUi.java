package com.velvalix.publisher;

import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * What a user finds on the screen of the running applet and does there: menu items, windows,
 * dialogs and their buttons, the status line; waits for outcomes. A file dialog is answered by
 * setting the chosen directory and name on it and closing it, which is what its OK button leaves behind.
 */
final class AppletUi {
   private AppletUi() {
   }

   static String shared(String key) {
      return com.velvalix.shared.Messages.getMessages().getString(key);
   }

   static String publisher(String key) {
      return Messages.getMessages().getString(key);
   }

   /** Depth-first search, root and menus included, for a component of the type that matches. */
   static <T> T find(Component root, Class<T> type, Predicate<? super T> test) {
      if (type.isInstance(root) && test.test(type.cast(root))) {
         return type.cast(root);
      }
      Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
            : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
      for (Component child : children) {
         T found = find(child, type, test);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /** Matches a button or menu item (not a menu) with this text or tool tip. */
   static Predicate<AbstractButton> labelled(String text) {
      return b -> !(b instanceof JMenu) && (text.equals(b.getText()) || text.equals(b.getToolTipText()));
   }

   /** The button with this text in the container. */
   static AbstractButton button(Container c, String text) {
      AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
      if (b == null) {
         throw new AssertionError("no button " + text);
      }
      return b;
   }

   /** The main window's menu item with this text. */
   static JMenuItem menuItem(String text) {
      JMenuItem item = find(MainFrame.getInstance(), JMenuItem.class, i -> text.equals(i.getText()));
      if (item != null) {
         return item;
      }
      StringBuilder all = new StringBuilder();
      find(MainFrame.getInstance(), JMenuItem.class, i -> {
         all.append(i.getText()).append("|");
         return false;
      });
      throw new AssertionError("no menu item " + text + " in " + all);
   }

   /** The main window's menu item with this text, waiting for a label that changes. */
   static JMenuItem awaitMenuItem(String text) throws InterruptedException {
      waitFor(() -> find(MainFrame.getInstance(), JMenuItem.class, i -> text.equals(i.getText())) != null);
      return menuItem(text);
   }

   /** Clicks the main window's menu item or button with this text or tool tip, on the event thread, and waits for the commands it queues. */
   static void clickMenuItem(String text) throws Exception {
      AbstractButton item = find(MainFrame.getInstance().getContentPane(), AbstractButton.class, labelled(text));
      if (item == null) {
         throw new AssertionError("no menu item " + text);
      }
      click(item);
      AppletFixture.awaitQueue();
   }

   static void click(AbstractButton button) throws Exception {
      SwingUtilities.invokeAndWait(button::doClick);
   }

   /** Clicks on the event thread without waiting, since the click may open a modal dialog. */
   static void clickLater(AbstractButton button) {
      SwingUtilities.invokeLater(button::doClick);
   }

   /** The first showing window of the type that matches, waiting for it to appear. */
   static <T extends Window> T window(Class<T> type, Predicate<? super T> test) throws InterruptedException {
      Window[] found = new Window[1];
      if (waitFor(() -> {
         for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
               found[0] = w;
               return true;
            }
         }
         return false;
      })) {
         return type.cast(found[0]);
      }
      StringBuilder all = new StringBuilder();
      for (Window w : Window.getWindows()) {
         all.append(w.getClass().getSimpleName()).append(w instanceof Dialog ? ":" + ((Dialog) w).getTitle() : "").append(w.isShowing() ? "+" : "-").append(" ");
      }
      throw new AssertionError("no " + type.getSimpleName() + " showing among " + all);
   }

   /** Presses the button of the question that a showing option pane asks. */
   static void answer(String button) throws Exception {
      JOptionPane[] pane = new JOptionPane[1];
      window(Window.class, w -> (pane[0] = find(w, JOptionPane.class, p -> true)) != null);
      click(find(pane[0], JButton.class, b -> button.equals(b.getText())));
   }

   /** Answers the next file dialog with this file. */
   static void chooseFile(File file) throws Exception {
      FileDialog dialog = window(FileDialog.class, d -> true);
      SwingUtilities.invokeAndWait(() -> {
         dialog.setDirectory(file.getParent() + File.separator);
         dialog.setFile(file.getName());
         dialog.setVisible(false);
      });
   }

   /** The active group of the map with this name, or null. */
   static DocGroup activeGroup(String name) {
      for (Enumeration e = MainFrame.getProject().getDataSource().getElements(); e.hasMoreElements();) {
         DocGroup g = (DocGroup) e.nextElement();
         if (g.isActive() && name.equals(g.getName())) {
            return g;
         }
      }
      return null;
   }

   /** Waits up to 20 s for the condition; whether it held (it is not asked again once it does). */
   static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 200; i++) {
         if (condition.getAsBoolean()) {
            return true;
         }
         Thread.sleep(100);
      }
      return condition.getAsBoolean();
   }

   /** Waits up to 20 s for the condition, failing if it does not come. */
   static void await(String what, BooleanSupplier condition) throws InterruptedException {
      if (!waitFor(condition)) {
         throw new AssertionError("timed out: " + what);
      }
   }

   /** Waits until the status line shows this text. */
   static void awaitStatus(String text) throws InterruptedException {
      if (!waitFor(() -> text.equals(MainFrame.getMessages().getLabel()))) {
         throw new AssertionError("status is \"" + MainFrame.getMessages().getLabel() + "\", not \"" + text + "\"");
      }
   }

   /** The row of the table whose name column (the third) holds this text, or -1. */
   static int row(JTable table, String name) {
      for (int i = 0; i < table.getRowCount(); i++) {
         if (name.equals(table.getValueAt(i, 2))) {
            return i;
         }
      }
      return -1;
   }

   /** The user clicks the check box in the first column of the named row. */
   static void clickCheckBox(JTable table, String name) throws Exception {
      onEdt(() -> {
         Rectangle cell = table.getCellRect(row(table, name), 0, true);
         for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0,
                  cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
         }
         return null;
      });
   }

   /** Waits until the component is enabled. */
   static void awaitEnabled(Component c) throws InterruptedException {
      await(c + " stays disabled", c::isEnabled);
   }

   static <T> T onEdt(Callable<T> call) throws Exception {
      Object[] result = new Object[1];
      SwingUtilities.invokeAndWait(() -> {
         try {
            result[0] = call.call();
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      return (T) result[0];
   }

   /** Lets the event thread run everything queued so far (tasks often queue a second task). */
   static void flushEvents() throws Exception {
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> { });
   }
}
