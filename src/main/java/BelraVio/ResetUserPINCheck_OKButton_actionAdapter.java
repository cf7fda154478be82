/*
 * Passes OK-button clicks to the dialog's package-private OKButton_actionPerformed, which runs the
 * PIN checks and the token write.
 */
package BelraVio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetUserPINCheck_OKButton_actionAdapter implements ActionListener {
  ResetUserPINCheck adaptee;

  ResetUserPINCheck_OKButton_actionAdapter(ResetUserPINCheck adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.OKButton_actionPerformed(e);
  }
}
