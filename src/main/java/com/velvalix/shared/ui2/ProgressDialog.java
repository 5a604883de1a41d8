/*
 * Shows a modal progress dialog for a ProgressItem. The dialog observes the item for interests 4
 * and 8. Interest 4 becomes a percentage on the bar; interest 8 detaches the observer and queues a
 * HideDialogTask for this dialog. An optional cancel command adds a Cancel button that runs the
 * command through an ActionDelegate. Every time the dialog is shown it is centred on its owner
 * frame.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.Messages;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.model.ProgressItem;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public final class ProgressDialog extends BaseDialog implements RowUpdateListener {
   private ProgressItem item;
   private JProgressBar progressBar;
   private JLabel messageLabel;
   private Frame owner;
   private boolean done = false;
   private JButton cancelButton;

   public ProgressDialog(Frame owner, ProgressItem item, String title, String message) {
      // Builds the dialog without a Cancel button.
      this(owner, item, null, title, message);
   }

   public ProgressDialog(Frame owner, ProgressItem item, Command cancelCommand, String title, String message) {
      super(owner);
      this.owner = owner;
      JPanel panel;
      (panel = new JPanel(new BorderLayout())).setBorder(new EmptyBorder(5, 5, 5, 5));
      this.getContentPane().add(panel);
      // Because the dialog is modal, setVisible(true) blocks the calling thread until the dialog
      // is hidden.
      this.setModal(true);
      this.setResizable(false);
      // The window's close box has no effect.
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.setTitle(title);
      this.item = item;
      // 12 is 4 | 8, the only two interests that update accepts.
      item.addObserver(this, 12);
      this.progressBar = new JProgressBar();
      this.progressBar.setStringPainted(true);
      this.progressBar.setMinimum(0);
      // The range 0 to 100 matches the capped percentage that update writes.
      this.progressBar.setMaximum(100);
      this.progressBar.setBorder(new BevelBorder(1));
      this.messageLabel = new JLabel(message);
      panel.add("North", this.messageLabel);
      panel.add("Center", this.progressBar);
      if (cancelCommand != null) {
         this.cancelButton = new JButton(Messages.getMessages().getString("Cancel"));
         this.cancelButton.addActionListener(new ActionDelegate(this, cancelCommand));
         JPanel buttonPanel;
         (buttonPanel = new JPanel()).add(this.cancelButton);
         buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
         panel.add("South", buttonPanel);
      }

      this.setSize(panel.getPreferredSize());
      this.pack();
   }

   public final void setIcon(Icon icon) {
      // pack resizes the dialog so the label fits with its new icon.
      this.messageLabel.setIcon(icon);
      this.pack();
   }

   public final void setItem(ProgressItem item) {
      // Detaching from the old item first means its updates no longer arrive, since the source
      // assertion in update would reject them.
      this.item.removeObserver(this);
      this.item = item;
      item.addObserver(this, 12);
      this.progressBar.setValue(0);
   }

   public final void setTitle(String title) {
      super.setTitle(title);
   }

   public final void setVisible(boolean visible) {
      if (visible) {
         // Center the dialog over its owner frame.
         Rectangle bounds = this.owner.getBounds();
         // Example: an owner at x 100 with width 800 and a dialog 300 wide gives x = 100 + 250 =
         // 350. A dialog wider than its owner gets a negative offset.
         int x = bounds.x + (int)((bounds.getWidth() - (double)this.getSize().width) / 2.0);
         int y = bounds.y + (int)((bounds.getHeight() - (double)this.getSize().height) / 2.0);
         this.setLocation(x, y);
      }

      super.setVisible(visible);
   }

   public final void setMessage(String message) {
      this.messageLabel.setText(message);
      this.pack();
   }

   public final void update(int interest, Object source) {
      Asserts.assertWithMessage(source == this.item, "Receiving update from a different progress item");
      Asserts.assertWithMessage(interest == 4 || interest == 8, "Unknown interest in update");
      if (interest == 4) {
         double progress = this.item.getProgress();
         // The cast truncates, so progress 0.457 shows 45 %. Values above 1.0 are held at 100.
         int percent = Math.min((int)(progress * 100.0D), 100);
         this.progressBar.setValue(percent);
         this.progressBar.setString(String.valueOf(percent) + " %");
      } else {
         // The observer is removed before the dialog is hidden, so no further updates reach it.
         // invokeLater runs the hide task on the Swing event thread.
         this.item.removeObserver(this);
         SwingUtilities.invokeLater(new HideDialogTask(this));
      }
   }
}
