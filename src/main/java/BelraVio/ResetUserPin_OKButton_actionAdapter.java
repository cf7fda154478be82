/*
 * Forwards OK-button clicks to ResetUserPin's OKButton_actionPerformed, which checks the typed
 * response code.
 */
package BelraVio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetUserPin_OKButton_actionAdapter implements ActionListener {
  ResetUserPin adaptee;

  ResetUserPin_OKButton_actionAdapter(ResetUserPin adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}
