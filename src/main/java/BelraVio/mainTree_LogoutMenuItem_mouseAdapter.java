package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards a mouse press on the Logout item to mainTree.
 */
class mainTree_LogoutMenuItem_mouseAdapter extends MouseAdapter
{
	mainTree adaptee;

  mainTree_LogoutMenuItem_mouseAdapter(mainTree adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.LogoutMenuItem_mousePressed(e);
  }
}
