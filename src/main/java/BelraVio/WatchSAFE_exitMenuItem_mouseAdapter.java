/*
 * Mouse listener that forwards each press to exitMenuItem_mousePressed on the Tool it was built
 * with.
 */
package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_exitMenuItem_mouseAdapter extends MouseAdapter
{
	Tool adaptee;

  WatchSAFE_exitMenuItem_mouseAdapter(Tool adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.exitMenuItem_mousePressed(e);
  }
}
