/*
 * Mouse listener that forwards each press to updateMenuItem_mousePressed on the Tool it was built
 * with.
 */
package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_updateMenuItem_mouseAdapter extends MouseAdapter
{
	Tool adaptee;

  WatchSAFE_updateMenuItem_mouseAdapter(Tool adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.updateMenuItem_mousePressed(e);
  }
}
