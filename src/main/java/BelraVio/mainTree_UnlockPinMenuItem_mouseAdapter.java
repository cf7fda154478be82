package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards a mouse press on the UnlockPin item to mainTree.
 */
class mainTree_UnlockPinMenuItem_mouseAdapter extends MouseAdapter
{
	mainTree adaptee;

  mainTree_UnlockPinMenuItem_mouseAdapter(mainTree adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.UnlockPinMenuItem_mousePressed(e);
  }
}
