package BelraVio;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * Deletes a certificate and its private key from the token while holding the shared mutex, then
 * reloads the certificate tree on the event thread.
 */
public class processThread extends Thread {

	private Tool m_WatchSAFE = null;
	private X509Node m_x509n = null;
	private P11Session m_session = null;
	/**The certificate tree shown when the deletion was asked for
	 */
	private CertificateTree m_certTree = null;
	private ResourceManager rm = ResourceManager.getInstance();

	public processThread(Tool wS, X509Node x509n, P11Session session) {
		m_WatchSAFE = wS;
		m_x509n = x509n;
		m_session = session;
		m_certTree = wS.m_mainTree.m_certTree;
	}

	public void run() {
		boolean bDeleted = true;
		try {
			m_WatchSAFE.GetMutex().acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			m_session.destroyObject(m_x509n.getX509PublicKeyCertificate());
			if(m_x509n.getPrivateKey() != null){
				m_session.destroyObject(m_x509n.getPrivateKey());
			}
		} catch (PKCS11Exception ex) {
			ex.printStackTrace();
			bDeleted = false;
		}
		m_WatchSAFE.GetMutex().release();
		final boolean bOK = bDeleted;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_certTree.reload();
				if(!bOK){
					JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.deletecert"),
							rm.getString("title.errmsg"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
