package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Tree of the certificates on one token: the token at the root, one X509Node per certificate and
 * its details below it. No method takes the shared mutex, since callers call it while holding it.
 */
public class CertificateTree extends JTree implements LanguageChangeListener{

	public P11Token m_p11token = null;
	public Tool m_WatchSAFE = null;
	private Mutex m_mutex = null;
	/**The certificate objects read from the token
	 */
	private Vector m_vX509 = new Vector();
	private ObjectNode m_root = null;
	private ResourceManager rm = ResourceManager.getInstance();

	public CertificateTree(P11Token p11token, Tool wS){
		m_p11token = p11token;
		m_WatchSAFE = wS;
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Tool.DeleteAction casts the selection to X509Node, and deleting needs the user's login.
		addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e){
				m_WatchSAFE.deletecertBtn.setEnabled(getLastSelectedPathComponent() instanceof X509Node
													 && m_p11token.isUserLogin());
			}
		});
		reload();
		rm.addListener(this);
	}

	public void SetMutex(Mutex mutex){
		m_mutex = mutex;
	}

	public Vector GetVX509(){
		return m_vX509;
	}

	/**
	 * Reads the token again and rebuilds the tree. Private keys are found only while the user is
	 * logged in; a key belongs to the certificate with the same CKA_ID.
	 */
	public void reload(){
		m_vX509 = findObjects(new P11Certificate());
		Vector vKeys = m_p11token.isUserLogin() ? findObjects(new P11PrivateKey()) : new Vector();
		m_root = new ObjectNode(Function.CharArraryToString(m_p11token.getTokenInfo().label).trim(),
								ObjectNode.ObjectName.SLOT_ITEM);
		for(int i = 0; i < m_vX509.size(); i++){
			X509PublicKeyCertificate x509cert = (X509PublicKeyCertificate)m_vX509.get(i);
			P11PrivateKey privkey = null;
			for(int j = 0; j < vKeys.size(); j++){
				if(Arrays.equals(((P11PrivateKey)vKeys.get(j)).getId(), x509cert.getId())){
					privkey = (P11PrivateKey)vKeys.get(j);
				}
			}
			X509Node x509n = new X509Node(x509cert, privkey, privkey != null);
			addDetails(x509n);
			m_root.add(x509n);
		}
		showRoot();
	}

	/**
	 * Relabels the details of every certificate.
	 */
	public void updateResource(){
		for(int i = 0; i < m_root.getChildCount(); i++){
			X509Node x509n = (X509Node)m_root.getChildAt(i);
			x509n.removeAllChildren();
			addDetails(x509n);
		}
		showRoot();
	}

	/**
	 * Shows m_root with every row expanded; the selection is cleared.
	 */
	private void showRoot(){
		setModel(new DefaultTreeModel(m_root));
		for(int i = 0; i < getRowCount(); i++){
			expandRow(i);
		}
	}

	/**
	 * The objects of the template's class, fetched one at a time as slotListNode.scanCerts does.
	 */
	private Vector findObjects(P11Object template){
		Vector vObjects = new Vector();
		P11Session session = m_p11token.getP11Session();
		if(session.findObjectsInit(template)){
			P11Object[] p11objs = session.findObjects(1);
			while(p11objs.length > 0){
				vObjects.add(p11objs[0]);
				p11objs = session.findObjects(1);
			}
			session.findObjectsFinal();
		}
		return vObjects;
	}

	/**
	 * Adds the issuer, serial number, validity and private key state below the certificate node.
	 */
	private void addDetails(X509Node x509n){
		try {
			X509Certificate x509 = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(x509n.getX509PublicKeyCertificate().getValue().getByteArrayValue()));
			x509n.add(new subCertificateNode(rm.getString("cert.issuer") + ": " + x509.getIssuerX500Principal().getName()));
			x509n.add(new subCertificateNode(rm.getString("cert.serialnumber") + ": " + x509.getSerialNumber().toString(16).toUpperCase()));
			x509n.add(new subCertificateNode(rm.getString("cert.validfrom") + ": " + x509.getNotBefore()));
			x509n.add(new subCertificateNode(rm.getString("cert.validto") + ": " + x509.getNotAfter()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		x509n.add(new subCertificateNode(rm.getString(x509n.getPrivateKey() != null ? "cert.privkey.yes" : "cert.privkey.no")));
	}
}
