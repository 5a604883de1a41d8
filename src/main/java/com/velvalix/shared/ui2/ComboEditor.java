/*
 * Edits a combo box's value in a hand-cursor text field. setItem shows an item's toString, getItem
 * returns the typed text, and action listeners added here go onto the text field itself.
 */
package com.velvalix.shared.ui2;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;

public final class ComboEditor implements FocusListener, ComboBoxEditor {
   private HandCursorTextField textField = new HandCursorTextField("", 9);

   public ComboEditor(ComboBox comboBox) {
      this.textField.addFocusListener(this);
   }

   public final Component getEditorComponent() {
      return this.textField;
   }

   /**
    * A null item clears the field rather than showing the text "null".
    */
   public final void setItem(Object item) {
      if (item != null) {
         this.textField.setText(item.toString());
      } else {
         this.textField.setText("");
      }

   }

   /**
    * Always a String, not the object passed to setItem, even if the text is unchanged.
    */
   public final Object getItem() {
      return this.textField.getText();
   }

   public final void selectAll() {
      this.textField.selectAll();
      // Focus is requested after selecting so the selected text can be replaced by typing at once.
      this.textField.requestFocus();
   }

   public final void focusGained(FocusEvent event) {
   }

   public final void focusLost(FocusEvent event) {
      // Losing focus fires the field's action event, so text left without pressing Enter still
      // reaches the listeners registered through addActionListener.
      this.textField.postActionEvent();
   }

   public final void addActionListener(ActionListener listener) {
      this.textField.addActionListener(listener);
   }

   public final void removeActionListener(ActionListener listener) {
      this.textField.removeActionListener(listener);
   }
}
