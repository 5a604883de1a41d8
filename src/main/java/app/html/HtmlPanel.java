/*
 * Hosts a PageView in the centre of a border layout, with a horizontal bar below it and a vertical
 * bar to its right. It keeps the view's scroll offset in step with both bars: bar moves, arrow and
 * page keys, and scrollTo all end in view.setScroll. The view's content size reaches the bars
 * through updateScrollBars and adjustScrollBars. adjustScrollBars also shows or hides bars, jumps
 * to a pending URL anchor, and sets laidOut so a thread blocked in layout(true) can go on.
 * doLayout clears laidOut again, so each wait covers a fresh layout pass.
 */
package app.html;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Reader;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public final class HtmlPanel
  extends JPanel
  implements AdjustmentListener, FocusListener, KeyListener, MouseListener
{
  private boolean busy = false;
  /**
   * Set by markRepaint and cleared once a scroll-bar update has rescrolled or repainted the view.
   */
  private boolean repaintPending = false;
  private boolean laidOut = false;
  private int skipCount = 0;
  /**
   * In mode 1 the horizontal bar starts visible, and in mode 2 both bars start hidden. Only in
   * mode 0 does adjustScrollBars show or hide bars by content size.
   */
  private int scrollMode = 0;
  private Point pendingScroll;
  /**
   * URL whose fragment names an anchor to scroll to once layout settles.
   */
  private URL pendingTarget;
  private HtmlFrame renderer;
  private PageView view;
  private ScrollPane scrollPane = null;
  private JScrollBar hScrollBar;
  private JScrollBar vScrollBar;
  
  HtmlPanel(HtmlFrame browser, int mode)
  {
    setOpaque(true);
    
    this.renderer = browser;
    this.scrollMode = mode;
    
    setLayout(new BorderLayout());
    this.scrollPane = null;
    this.view = new PageView(browser, this);
    add("Center", this.view);
    
    // Before layout the panel's size is zero, so the range is clamped to 1 to give the bar a valid
    // maximum and visible amount. Real ranges are set later from the content size.
    JScrollBar hBar = new JScrollBar(0);
    int width;
    if ((width = getSize().width) < 1) {
      width = 1;
    }
    hBar.setMaximum(width);
    hBar.setVisibleAmount(width);
    hBar.setMinimum(0);
    hBar.setValue(0);
    hBar.setUnitIncrement(20);
    
    hBar.addAdjustmentListener(this);
    if (this.hScrollBar != null)
    {
      int value = this.hScrollBar.getValue();
      remove(this.hScrollBar);
      if (this.vScrollBar != null) {
        this.view.setScroll(value, this.vScrollBar.getValue());
      }
    }
    this.hScrollBar = hBar;
    add("South", this.hScrollBar);
    if (this.scrollMode != 1) {
      this.hScrollBar.setVisible(false);
    }
    
    JScrollBar vBar = new JScrollBar(1);
    int height;
    if ((height = getSize().height) < 1) {
      height = 1;
    }
    vBar.setMaximum(height);
    vBar.setVisibleAmount(height);
    vBar.setMinimum(0);
    vBar.setValue(0);
    vBar.setUnitIncrement(20);
    
    vBar.addAdjustmentListener(this);
    if (this.vScrollBar != null)
    {
      int value = this.vScrollBar.getValue();
      remove(this.vScrollBar);
      if (this.hScrollBar != null) {
        this.view.setScroll(this.hScrollBar.getValue(), value);
      }
    }
    this.vScrollBar = vBar;
    add("East", this.vScrollBar);
    if (this.scrollMode == 2) {
      this.vScrollBar.setVisible(false);
    }
    // Listeners sit on both the panel and the view, so keys and focus are handled whichever has
    // focus. A mouse press on the view pulls focus to the panel.
    addKeyListener(this);
    addFocusListener(this);
    this.view.addKeyListener(this);
    this.view.addFocusListener(this);
    this.view.addMouseListener(this);
  }
  
  public final Insets getInsets()
  {
    return new Insets(1, 1, 1, 1);
  }
  
  final void reset()
  {
    this.view.reset();
    this.hScrollBar.setValue(0);
    this.vScrollBar.setValue(0);
  }
  
  final void refresh()
  {
    this.view.stop();
  }
  
  /**
   * With wait true this returns only after adjustScrollBars finishes a pass in which no bar
   * changed visibility, the only branch that sets laidOut. Interrupts are ignored and the 100 ms
   * wait repeats.
   */
  final void layout(boolean wait)
  {
    this.view.waitUntilReady(wait);
    if (wait) {
      while (!this.laidOut) {
        synchronized (this)
        {
          try
          {
            wait(100L);
          }
          catch (InterruptedException ignored) {}
        }
      }
    }
  }
  
  final void loadContent(Reader reader, String contentType, int mode)
  {
    this.view.loadReader(reader, contentType, mode);
  }
  
  /**
   * The load runs asynchronously. The URL is kept only if it has a fragment, so adjustScrollBars
   * can scroll to that anchor later.
   */
  final void loadPage(URL url, String contentType)
  {
    this.view.loadUrlAsync(url, contentType);
    setTarget(url);
  }
  
  final void setTarget(URL url)
  {
    if ((url != null) && (url.getRef() != null)) {
      this.pendingTarget = url;
    }
  }
  
  public final void adjustmentValueChanged(AdjustmentEvent event)
  {
    this.view.setScroll(this.hScrollBar.getValue(), this.vScrollBar.getValue());
  }
  
  public final void mouseReleased(MouseEvent event) {}
  
  public final void mousePressed(MouseEvent event)
  {
    requestFocus();
  }
  
  public final void mouseClicked(MouseEvent event) {}
  
  public final void mouseEntered(MouseEvent event) {}
  
  public final void mouseExited(MouseEvent event) {}
  
  public final void keyTyped(KeyEvent event) {}
  
  public final void keyReleased(KeyEvent event) {}
  
  /**
   * Codes follow KeyEvent. The arrow keys move 20 pixels, page up moves one view height up, and
   * page down and space move one down. Ctrl+C and Ctrl+X both copy the selected text to the system
   * clipboard without removing it.
   */
  public final void keyPressed(KeyEvent event)
  {
    int keyCode = event.getKeyCode();
    Point position = this.view.getScrollPosition();
    switch (keyCode)
    {
    case 37: 
      scrollTo(position.x - 20, position.y);
      break;
    case 39: 
      scrollTo(position.x + 20, position.y);
      break;
    case 38: 
      scrollTo(position.x, position.y - 20);
      break;
    case 40: 
      scrollTo(position.x, position.y + 20);
      break;
    case 33: 
      scrollTo(position.x, position.y - this.view.getSize().height);
      break;
    case 32: 
    case 34: 
      scrollTo(position.x, position.y + this.view.getSize().height);
      break;
    case 67: 
    case 88: 
      if (event.isControlDown())
      {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String selectedText = this.view.getSelectedText();
        StringSelection selection = new StringSelection(selectedText);
        clipboard.setContents(selection, selection);
      }
      break;
    }
  }
  
  public final void focusGained(FocusEvent event) {}
  
  public final void focusLost(FocusEvent event) {}
  
  public final boolean isFocusTraversable()
  {
    return true;
  }
  
  public final void doLayout()
  {
    this.laidOut = false;
    super.doLayout();
  }
  
  final Dimension getContentSize()
  {
    return this.view.getContentSize();
  }
  
  final Dimension getViewSize()
  {
    return this.view.getSize();
  }
  
  final Point getViewPosition()
  {
    return this.view.getScrollPosition();
  }
  
  /**
   * The bars clamp their value to between the minimum and the maximum minus the visible amount,
   * and the view receives the clamped values. Example: maximum 1000, visible 300, asking for 900
   * scrolls to 700.
   */
  final void scrollTo(int x, int y)
  {
    this.hScrollBar.setValue(x);
    this.vScrollBar.setValue(y);
    this.view.setScroll(this.hScrollBar.getValue(), this.vScrollBar.getValue());
  }
  
  final void markRepaint()
  {
    this.repaintPending = true;
  }
  
  final void updateScrollBars(int contentWidth, int contentHeight)
  {
    // Only every 101st call actually updates the scroll bars.
    if (this.skipCount > 0)
    {
      this.skipCount -= 1;
      return;
    }
    this.skipCount = 100;
    Dimension viewSize = this.view.getSize();
    Point position = this.view.getScrollPosition();
    
    this.hScrollBar.setMaximum(contentWidth);
    this.hScrollBar.setVisibleAmount(viewSize.width);
    this.hScrollBar.setBlockIncrement(viewSize.width);
    this.hScrollBar.setValue(position.x);
    
    this.vScrollBar.setMaximum(contentHeight);
    this.vScrollBar.setVisibleAmount(viewSize.height);
    this.vScrollBar.setBlockIncrement(viewSize.height);
    this.vScrollBar.setValue(position.y);
    // A pending repaint waits until the content reaches the bottom of the visible area. Example:
    // at y 200 with a 400-pixel view, content 500 high keeps waiting, while 600 repaints.
    if ((contentHeight >= position.y + viewSize.height) && 
      (this.repaintPending))
    {
      this.repaintPending = false;
      this.view.repaint();
    }
  }
  
  /**
   * In mode 0 each bar is hidden when content fits and shown when it overflows. The space a bar
   * frees or takes is credited to viewSize before the next check, so hiding the horizontal bar can
   * make the vertical one unneeded. Example: a 490-pixel view gains a 16-pixel bar's height, so
   * 500-high content now fits.
   */
  final void adjustScrollBars(boolean force)
  {
    Dimension contentSize = this.view.getContentSize();
    Dimension viewSize = this.view.getSize();
    boolean hChanged = false;
    if (this.scrollMode == 0) {
      if (contentSize.width <= viewSize.width)
      {
        if (this.hScrollBar.isVisible())
        {
          this.hScrollBar.setValue(0);
          viewSize.height += this.hScrollBar.getSize().height;
          this.hScrollBar.setVisible(false);
          hChanged = true;
        }
      }
      else if (!this.hScrollBar.isVisible())
      {
        this.hScrollBar.setVisible(true);
        viewSize.height -= this.hScrollBar.getSize().height;
        hChanged = true;
      }
    }
    boolean vChanged = false;
    if (this.scrollMode == 0) {
      if (contentSize.height <= viewSize.height)
      {
        if (this.vScrollBar.isVisible())
        {
          this.vScrollBar.setValue(0);
          viewSize.width += this.vScrollBar.getSize().width;
          this.vScrollBar.setVisible(false);
          
          vChanged = true;
        }
      }
      else if (!this.vScrollBar.isVisible())
      {
        this.vScrollBar.setVisible(true);
        viewSize.width -= this.vScrollBar.getSize().width;
        
        vChanged = true;
      }
    }
    // Ranges are set only when no bar changed. Otherwise revalidate schedules another layout with
    // the new set of bars, and laidOut stays false.
    if ((!hChanged) && (!vChanged))
    {
      Point position = this.view.getScrollPosition();
      
      this.hScrollBar.setMaximum(contentSize.width);
      this.hScrollBar.setValue(position.x);
      this.hScrollBar.setBlockIncrement(viewSize.width);
      this.hScrollBar.setVisibleAmount(viewSize.width);
      
      this.vScrollBar.setMaximum(contentSize.height);
      this.vScrollBar.setValue(position.y);
      this.vScrollBar.setBlockIncrement(viewSize.height);
      this.vScrollBar.setVisibleAmount(viewSize.height);
      
      // An explicit pending scroll position wins over an anchor and discards it. An anchor the
      // view cannot find is dropped without scrolling.
      if (this.pendingScroll != null)
      {
        this.vScrollBar.setValue(this.pendingScroll.y);
        this.pendingScroll = null;
        this.pendingTarget = null;
      }
      if (this.pendingTarget != null)
      {
        Point anchor;
        if ((anchor = this.view.getAnchorPoint(this.pendingTarget)) != null) {
          this.vScrollBar.setValue(anchor.y);
        }
        this.pendingTarget = null;
      }
      this.hScrollBar.setUnitIncrement(20);
      this.vScrollBar.setUnitIncrement(20);
      // The view is rescrolled when the bar values now differ from its position (after clamping or
      // an anchor jump) or when forced with a repaint pending. Otherwise a pending repaint is done
      // plainly below.
      if (((force) && (this.repaintPending)) || (vChanged) || (hChanged) || (position.x != this.hScrollBar.getValue()) || (position.y != this.vScrollBar.getValue()))
      {
        this.view.applyScroll(this.hScrollBar.getValue(), this.vScrollBar.getValue());
        this.repaintPending = false;
      }
      if (this.repaintPending)
      {
        this.view.repaint();
        this.repaintPending = false;
      }
      // Wakes threads polling in layout(true).
      synchronized (this)
      {
        this.laidOut = true;
        notifyAll();
      }
    }
    else
    {
      revalidate();
    }
  }
  
  final boolean isLoaded()
  {
    return this.view.isFinished();
  }
  
  public final PageView getView()
  {
    return this.view;
  }
}
