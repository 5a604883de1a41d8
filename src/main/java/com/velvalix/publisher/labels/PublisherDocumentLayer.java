/*
 * A document layer that draws badges for the documents of the view's SelectionTracker. While the
 * framework's interaction mode is 1, it raises its priority to 89 and turns presses into
 * DocumentSelectionCommands. update gets mode changes from MainFrame (interest 4) and tracker
 * changes (1 marks a refresh, 2 drops labels); recompute reloads labels from getCells() when
 * needsRefresh is set. labels and selectedLabel each have their own lock object, and the paint
 * methods read them under those locks. A release over a document shows a hover popup and opens a
 * file named from the document's title.
 */
package com.velvalix.publisher.labels;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.DocumentSelectionCommand;
import com.velvalix.publisher.selection.MapPublisher;
import com.velvalix.publisher.selection.SelectionTracker;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.GroupCollection;
import com.velvalix.shared.model.Visualization;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.ScaledGraphics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

/** Shows the documents of the current selection on the map.
    In label-editing mode a document can be selected by
    clicking on it. */

public final class PublisherDocumentLayer
extends com.velvalix.shared.contour.DocumentLayer {

  /* "labels" is never changed in place, only replaced. */
  private Document[] labels = null;
  /**
   * Guards reading and replacing labels; paintContent copies the reference under it.
   */
  private Object labelsLock = new Object();

  /**
   * The document drawn with an icon in label mode. It is set on a release over a document and
   * cleared by a click after such a release, by leaving the mode, and by activate.
   */
  private Document selectedLabel = null;
  private Object selectionLock = new Object();

  /**
   * Set by tracker interest 1, by group changes while labels are shown, by release and by
   * setVisibleArea; cleared by recompute after reloading. No lock guards it.
   */
  private boolean
    needsRefresh = false;
  /**
   * Tracker of the current view, set in setView; recompute reads it.
   */
  private SelectionTracker
    document = null;
  private MainFrame
    framework = null;
  /**
   * Priority before label mode started, restored when the mode ends.
   */
  private int
    savedMode = -1;
  private boolean
    labelMode = false;

  /** @param framework The shared framework; this layer listens
      to its interaction mode. */
  public PublisherDocumentLayer(MainFrame framework) {
    super();
    // Interest 4 is the one handled for MainFrame in update; any other interest from it trips the
    // assertion.
    framework.addObserver(this, 4);
    this.framework = framework;
  }

  /** Reacts to changes of the interaction mode, the selection
      and the groups. */
  @Override
  public final synchronized void update(int interest, Object reference) {
    if(reference instanceof MainFrame) {
      switch(interest) {
        case 4:
          if(framework.getInteractionMode() == 1) {
            savedMode = this.getPriority();
            this.setPriority(89);
            labelMode = true;
            getHost().invalidate();
          } else if(labelMode) {
            this.setPriority(savedMode);
            labelMode = false;
            synchronized(selectionLock) {
              selectedLabel = null;
            }
            getHost().invalidate();
            getHost().activate();
          }
          break;
        default:
          Asserts.assertWithMessage(
            false, 
            "Unknown interest in PublisherDocumentLayer.update()");
      }
    } else if(reference instanceof SelectionTracker) {
      switch(interest) {
        // Interest 1 only marks the labels stale; the reload waits for recompute.
        case 1:
          needsRefresh = true;
          break;
        case 2:
          // Interest 2 drops the labels at once, so nothing is drawn until the next refresh.
          synchronized(labelsLock) {
            labels = null;
            getHost().activate();
          }
          break;
        default:
          Asserts.assertWithMessage(
            false, 
            "Unknown interest in PublisherDocumentLayer.update()");
      }
    } else if(reference instanceof GroupCollection) {
      // Group changes mark a refresh only while labels are shown; the superclass always receives
      // them.
      synchronized(labelsLock) {
        if(labels != null) {
          needsRefresh = true;
        }
      }
      super.update(interest, reference);
    } else {
      super.update(interest, reference);
    }
  }

  /** Makes sure remembered labels are cleared. */
  @Override
  public final void activate() {
    synchronized(labelsLock) {
      labels = null;
    }
    synchronized(selectionLock) {
      selectedLabel = null;
    }
    super.activate();
  }

  /** Marks the labels for refresh. */
  @Override
  public final void release() {
    needsRefresh = true;
    super.release();
  }

  /** Reloads the selected labels when they are marked
      for refresh. */
  @Override
  public final void recompute() {
    if(getView() != null) {
      if(needsRefresh) {
        PublisherDocumentLayer
          layer = this;
        Document[]
          pointer = document.getCells();
        synchronized(layer.labelsLock) {
          // An empty result is stored as null so paintContent draws nothing.
          if(pointer.length > 0) {
            layer.labels = pointer;
          } else {
            layer.labels = null;
          }
        }
        layer.needsRefresh = false;
        layer.getHost().activate();
      }
      super.recompute();
    }
  }

  @Override
  public final void setView(Visualization view) {

    // Detaches from the old tracker before the view changes. The cast means any view given must be
    // a MapPublisher.
    if(getView() != null) {
      document.removeObserver(this);
    }
    super.setView(view);
    document = ((MapPublisher) view).getSelection2();
    // Interests 1 and 2 are the ones handled for SelectionTracker in update.
    document.addObserver(this, 1);
    document.addObserver(this, 2);
  }

  /** Sets scaling and extent, and marks the labels
      for refresh. */
  @Override
  public final void setVisibleArea(Rectangle area, int vScale) {
    super.setVisibleArea(area, vScale);
    needsRefresh = true;
  }

  /** Shows a popup for the document under the mouse. */
  @Override
  public final boolean onMouseReleased(MouseEvent event) {
    ArrayList below;
    boolean pending = false;

    // Only the first document returned by cellsAt is used.
    if((below = cellsAt(event.getX(), event.getY())).size() != 0) {
      Document cell = (Document) below.get(0);
      float xMul =
        ((float) super.getWidth()) / visibleArea.width;
      float yMul =
        ((float) super.getHeight()) / visibleArea.height;
      // Map location to pixels: location.x 150, visibleArea.x 100 and xMul 2 give x 100, and the
      // popup opens at (101, y).
      int x =
        (int) ((cell.getLocation().x - visibleArea.x) * xMul);
      int y =
        (int) ((cell.getLocation().y - visibleArea.y) * yMul);

      getHost().onTileHover(
        new Point(x + 1, y),
        cell.getTitle(),
        cell.getSnippet());
      getHost().repaint();
      if(labelMode) {
        synchronized(selectionLock) {
          selectedLabel = cell;
        }
      }

      MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString("Document_title"), ((Document)below.get(0)).getTitle()));

      pending = true;
      // Lets the following click clear selectedLabel.
      hasClickedCell = true;
    } else {
      if(labelMode) {
        pending = true;
      }
    }
    return pending;
  }

  @Override
  public final boolean onMouseClicked(MouseEvent event) {
    if(hasClickedCell) {
      synchronized(selectionLock) {
        selectedLabel = null;
      }
    }
    return super.onMouseClicked(event);
  }

  /** In label-editing mode, selects the document under the
      mouse; shift and alt change how the selection is
      combined. */
  @Override
  public final boolean onMousePressed(MouseEvent e) {
    boolean runPending = false;
    ArrayList below;
    Command command;
    // Plain press: exclusive and clear are both true. Shift: exclusive false, clear true. Alt:
    // both false.
    boolean
      exclusive = 
        !(e.isShiftDown() || e.isAltDown()),
      clear = 
        !e.isAltDown();

    if(labelMode) {
      below = cellsAt(e.getX(), e.getY());
      if(below.size() > 0) {
        ArrayList singleItem = new ArrayList();
        singleItem.add(new Integer(((Document) below.get(0)).getUid()));
        command = 
          new DocumentSelectionCommand(
            singleItem,
            exclusive,
            clear);
        MainFrame.runCommand(command);
      } else if(exclusive) {
        command = 
          new DocumentSelectionCommand(
            null,
            true,
            false);
        MainFrame.runCommand(command);
      }
      runPending = true;
    } else {
      runPending = super.onMousePressed(e);
    }
    return runPending;
  }

  /** Adds drawing of the selected labels. */
  @Override
  public final void paintContent(Graphics graphics) {
    super.paintContent(graphics);

    //Don't paint unless there is a Map Open
    if(!getView().isMapOpen()){return;}
 
    ScaledGraphics scaled;
    float
      xMul =
        ((float) super.getWidth()) / visibleArea.width,
      yMul =
        ((float) super.getHeight()) / visibleArea.height;
    scaled = new ScaledGraphics(graphics);
    scaled.setScale(xMul, yMul);
    scaled.setOffset(-visibleArea.x, -visibleArea.y);

    PublisherDocumentLayer layer = this;
    Document[] shown;
    // The array is copied under labelsLock and then locked itself while badges are drawn, so the
    // array is never iterated under labelsLock.
    synchronized(layer.labelsLock) {
      shown = layer.labels;
    }
    if(shown != null) {
      synchronized(shown) {
        for(int cx = 0; cx < shown.length; cx++) {
          layer.paintCellBadge(scaled, shown[cx]);
        }
      }
    }
  }

  /** Draws the label selected in label-editing mode. */
  @Override
  public final void paintBackground(Graphics graphics) {
    super.paintBackground(graphics);

    if(labelMode) {
      ScaledGraphics scaled;
      float 
        xMul =
          ((float) super.getWidth()) / visibleArea.width, 
        yMul =
          ((float) super.getHeight()) / visibleArea.height;
      scaled = new ScaledGraphics(graphics);
      scaled.setScale(xMul, yMul);
      scaled.setOffset(-visibleArea.x, -visibleArea.y);

      // Held while painting, so selectedLabel can't be cleared midway.
      synchronized(selectionLock) {
        if(selectedLabel != null) {
          paintCellIcon(scaled, selectedLabel);
        }
      }
    }
  }
}
