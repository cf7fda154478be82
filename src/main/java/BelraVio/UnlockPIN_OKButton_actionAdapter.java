/*
 * Forwards the OK button's action events to UnlockPIN.OKButton_actionPerformed, which runs PIN
 * validation and the reset.
 */
package BelraVio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnlockPIN_OKButton_actionAdapter implements ActionListener {
  UnlockPIN adaptee;

  UnlockPIN_OKButton_actionAdapter(UnlockPIN adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}
