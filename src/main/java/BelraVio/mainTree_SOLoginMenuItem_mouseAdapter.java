package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards a mouse press on the SOLogin item to mainTree.
 */
class mainTree_SOLoginMenuItem_mouseAdapter extends MouseAdapter
{
	mainTree adaptee;

  mainTree_SOLoginMenuItem_mouseAdapter(mainTree adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.SOLoginMenuItem_mousePressed(e);
  }
}
