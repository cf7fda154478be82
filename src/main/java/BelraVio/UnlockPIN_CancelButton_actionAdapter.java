/*
 * Forwards the Cancel button's action events to UnlockPIN.CancelButton_actionPerformed, which
 * closes the dialog.
 */
package BelraVio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnlockPIN_CancelButton_actionAdapter implements ActionListener {
  UnlockPIN adaptee;

  UnlockPIN_CancelButton_actionAdapter(UnlockPIN adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}
