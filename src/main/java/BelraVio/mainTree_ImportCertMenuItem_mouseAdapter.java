package BelraVio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards a mouse press on the ImportCert item to mainTree.
 */
class mainTree_ImportCertMenuItem_mouseAdapter extends MouseAdapter
{
	mainTree adaptee;

  mainTree_ImportCertMenuItem_mouseAdapter(mainTree adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent e)
  {
    adaptee.ImportCertMenuItem_mousePressed(e);
  }
}
