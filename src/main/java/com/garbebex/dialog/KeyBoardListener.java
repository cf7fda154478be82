/*
 * Button action listener bound to one key string; each click forwards that string to the adaptee's
 * onKeyAction.
 */
package com.garbebex.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyBoardListener implements ActionListener {
    BaseSoftKeyBoard adaptee;
    String key;

    KeyBoardListener(BaseSoftKeyBoard adaptee, String key) {
        this.adaptee = adaptee;
        this.key = key;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.onKeyAction(key);
    }
}
