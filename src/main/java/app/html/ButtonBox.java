/*
 * A form button that submits: it listens to its own button, and each click calls submit on the
 * inherited groups.
 */
package app.html;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonBox extends ButtonInput implements ActionListener {
   ButtonBox(PageView paper, FormState tape, String name, String label) {
      super(paper, tape, name, label);
   
      button.addActionListener(this);
   }
   public final void actionPerformed(ActionEvent ev) {
      groups.submit();
   }
}
