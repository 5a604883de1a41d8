/*
 * Shows the hovered label's text in a framed white box and, in interaction mode 2, lets a press on
 * a label edit its text. The edit dialog shows the label's lines joined by ":". The typed text is
 * merged back into the original lines and applied through an EditLabelCommand; if a line is too
 * long, an error is shown and the dialog opens again. A release over a label makes it the hover
 * label, and a click clears it. hoverLabel is the state shared by the mouse handlers,
 * setEditCursor, activate and paintBackground.
 */
package com.velvalix.publisher.labels;

import com.velvalix.publisher.Messages;
import com.velvalix.publisher.command.EditLabelCommand;
import com.velvalix.shared.contour.AnnotatedBounds;
import com.velvalix.shared.contour.LabelLayer;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Label2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class LabelEditTool extends LabelLayer {

  /**
   * Label drawn by paintBackground; null means no box is drawn.
   */
  private Label2 hoverLabel = null;

  /**
   * Passed as the line limit to splitLines for both texts in mergeLabelLines, while formatLines
   * and paintBackground use getMaxLines().
   */
  private static final int
    MAX_CHANGE = 10;

  public LabelEditTool(MainFrame framework) {
  }

  @Override
  public final synchronized void activate() {
    super.activate();
    // Drops any hover left from before, so no stale box is drawn after reactivation.
    hoverLabel = null;
  }

  /**
   * With true, only the text cursor is set; with false, the cursor is left as it is and only a
   * shown hover label is dropped and repainted.
   */
  public final void setEditCursor(boolean editVisible) {
    if(editVisible) {
      getHost().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    } else {
      if(hoverLabel != null) {
        hoverLabel = null;
        getHost().repaint();
      }
    }
  }

  @Override
  public final boolean onMousePressed(MouseEvent event) {
    boolean
      runPending = false;
    String
      labelText,
      hint,
      input,
      merged;

    // Outside mode 2 nothing happens and false is returned.
    if(MainFrame.getInstance().getInteractionMode() == 2) {
      Label2
        selected = labelAt(event.getX(), event.getY());
      if(selected != null) {
        labelText = selected.getText();
        hint = formatLines(labelText, getMaxLines());
        // Repeats until the dialog is cancelled (null) or a merge succeeds. After each rejected
        // attempt, the rejected input becomes the dialog's initial value, so the user's typing is
        // kept.
        do {
          if((input = (String)
              JOptionPane.showInputDialog(
                getHost(),
                Messages.getMessages().getString("New_Label"),
                Messages.getMessages().getString("Edit_Label"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                hint)) == null) {
            break;
          }
          if((merged = mergeLabelLines(
              labelText, input)) != null) {
            MainFrame.runCommand(
              new EditLabelCommand(selected, merged));
            break;
          }
          JOptionPane.showMessageDialog(
            null,
            new String[] { Messages.getMessages().getString("One_of_the_label_lines"),
                MessageFormat.format(Messages.getMessages().getString("is_longer_than_n_symbols"), 64),
              " ",
              Messages.getMessages().getString("Please_fix_the_problem_and_try_again")},
            Messages.getMessages().getString("Label_is_too_long"),
            JOptionPane.ERROR_MESSAGE);
          hint = input;
        } while(true);
      }
      // In mode 2, true is returned whether or not a label was hit.
      runPending = true;
    }
    return runPending;
  }

  @Override
  public final boolean onMouseDragged(MouseEvent event) {
    return false;
  }

  @Override
  public final boolean onMouseReleased(MouseEvent event) {
    boolean runPending = false;
    Label2 selected;
    if(MainFrame.getInstance().getInteractionMode() == 2) {
      if((selected = labelAt(event.getX(), event.getY())) != null) {
        // Repaints only when the hover label actually changes.
        if(hoverLabel == null || !selected.equals(hoverLabel)) {
          hoverLabel = selected;
          getHost().repaint();
        }
      }
      runPending = true;
    }
    return runPending;
  }

  @Override
  public final boolean onMouseClicked(MouseEvent event) {
    boolean runPending = false;
    if(MainFrame.getInstance().getInteractionMode() == 2) {
      if(hoverLabel != null) {
        hoverLabel = null;
        getHost().repaint();
      }
      runPending = true;
    }
    return runPending;
  }

  /** Draws the text of the hovered label in a framed box. */
  @Override
  public final void paintBackground(Graphics graphics) {
    //Don't paint unless there is a Map Open
    if(!getView().isMapOpen()){return;}
 
    int[] xPoints;
    Font font;
    Color color;
    Vector lines;
    Point mapPoint;
    int
      toAnnotate,
      xAdjust,
      yAdjust;
    Label2 selected;
    AnnotatedBounds
      bounds;
    // Map-to-pixel factors: a component 800 wide over a visibleArea 400 wide gives xMul 2.0.
    float
      xMul =
        ((float) getWidth()) / visibleArea.width,
      yMul =
        ((float) getHeight()) / visibleArea.height;

    xAdjust = (int) (visibleArea.x * xMul);
    yAdjust = (int) (visibleArea.y * yMul);
    // Shifts the origin by the visible area's scaled corner, e.g. visibleArea.x 100 with xMul 2
    // gives -200. It is undone at the end together with the saved font and color.
    graphics.translate(-xAdjust, -yAdjust);
    font = graphics.getFont();
    color = graphics.getColor();
    // Drawn only if the label hasData(8), its location lies strictly inside the visible area
    // (points on the edge are excluded), and its disclosure is not above getHint().
    if(((selected = hoverLabel) != null) &&
        selected.hasData(8) &&
        ((mapPoint = selected.getLocation()).x > visibleArea.x) &&
        (mapPoint.y > visibleArea.y) &&
        (mapPoint.x <
            (visibleArea.x + visibleArea.width)) &&
        (mapPoint.y <
            (visibleArea.y + visibleArea.height)) &&
        (selected.getDisclosure() <= getHint())) {
      graphics.setFont(fontFor(selected));
      FontMetrics metrics = graphics.getFontMetrics();
      lines = splitLines(selected.getText(), getMaxLines(), false);
      toAnnotate = lines.size();
      // placeLabel receives this array, and afterwards each entry is used as that line's x offset
      // from bounds.x.
      xPoints = new int[toAnnotate];
      if((bounds = 
          placeLabel(
            graphics,
            selected,
            xAdjust, yAdjust,
            xMul, yMul,
            xPoints)) != null) {
        graphics.setColor(Color.white);
        // The box extends 4 px past the text on each side, starts leading pixels above bounds.y
        // and reaches descent pixels below the bounds' bottom; the black outline uses the same
        // rectangle.
        graphics.fillRect(
          bounds.x - 4, 
          bounds.y - metrics.getLeading(), 
          bounds.width + 8, 
          bounds.height + 
            metrics.getLeading() + 
            metrics.getDescent());
        graphics.setColor(Color.black);
        graphics.drawRect(
          bounds.x - 4, 
          bounds.y - metrics.getLeading(), 
          bounds.width + 8, 
          bounds.height + 
            metrics.getLeading() + 
            metrics.getDescent());
        for(int cx = 0; cx < toAnnotate; cx++) {
          // Baselines are evenly spaced by integer division: bounds.height 30 with 3 lines gives
          // yOffset 10 and baselines at y+10, y+20, y+30.
          int yOffset = bounds.height / toAnnotate;

          graphics.drawString(
            (String) lines.elementAt(cx),
            bounds.x + xPoints[cx],
            (int)(bounds.y + yOffset * (cx + 1)));
        }
      }
    }
    graphics.translate(xAdjust, yAdjust);
    graphics.setColor(color);
    graphics.setFont(font);
  }

  /** Joins the label's lines with ":" for editing. */
  private String formatLines(String label, int maxLines) {
    // Lines from splitLines with flag true are joined with ":", e.g. "A" and "B" give "A:B"; an
    // empty list gives "".
    String
      formatted = new String();
    Vector
      lines = splitLines(label, maxLines, true);

    for(int cx = 0; cx < lines.size(); cx++) {
      if(cx > 0) {
        formatted += ":";
      }
      formatted += (String) lines.elementAt(cx);
    }
    return formatted;
  }

  /** Merges the edited lines into the original label; returns
      null when an edited line is too long. */
  private String mergeLabelLines(String originalLabel, String newLabel) {
    String
      upshot = new String();
    Vector
      originals = splitLines(originalLabel, MAX_CHANGE, true),
      edits = splitLines(newLabel, MAX_CHANGE, true);

    // Runs over the longer of the two line lists, with ":" before every entry after the first.
    for(int cx = 0; cx < originals.size() || cx < edits.size(); cx++) {
      if(cx > 0) {
        upshot += ":";
      }
      if(cx < edits.size()) {
        String
          one = (String) edits.elementAt(cx);

        // A line over 64 chars is rejected if its index is below getMaxLines() or it has no
        // original line. Otherwise it is accepted only if it is no longer than the original line
        // at the same index.
        if(one.length() > 64) {
          if(cx < getMaxLines() || cx >= originals.size()) {
            return null;
          } else {
            String two = (String) originals.elementAt(cx);
            if(one.length() > two.length()) {
              return null;
            }
          }
        }
        upshot += one;
      } else {
        // Where the edit has fewer lines, original lines at indices from getMaxLines() up are kept
        // and lower ones are left empty. With originals "A:B:C", edit "X" and getMaxLines() 2, the
        // result is "X::C".
        if(cx >= getMaxLines()) {
          String one = (String) originals.elementAt(cx);
          upshot += one;
        }
      }
    }
    return upshot;
  }
}
