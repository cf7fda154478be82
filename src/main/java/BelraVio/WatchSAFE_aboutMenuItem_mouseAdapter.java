/*
 * Mouse listener that forwards each press, not click, to aboutMenuItem_mousePressed on the Tool it
 * was built with.
 */
package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_aboutMenuItem_mouseAdapter extends MouseAdapter
{
	Tool adaptee;

  WatchSAFE_aboutMenuItem_mouseAdapter(Tool adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.aboutMenuItem_mousePressed(e);
  }
}
