package BelraVio;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * Imports a certificate file (DER or PEM), or a PKCS#12 file (.pfx, .p12) with its private key,
 * to the token. The certificate and its key share the CKA_ID: the SHA-1 of the certificate.
 * The user is logged in; the caller may hold the mutex, so it is not acquired here.
 */
public class ImportCert {
	private Tool m_tool = null;
	/** The token's certificate objects, to refuse one that is already there. */
	private Vector m_vX509 = null;
	private ResourceManager rm = ResourceManager.getInstance();

	/** The two counts are the caller's tally of m_vX509; they are not needed here. */
	public ImportCert(Tool tool, int nX509PublicCertCount, int nX509CertCount, Vector vX509) {
		m_tool = tool;
		m_vX509 = vX509;
	}

	/**
	 * Lets the user pick a file and writes its certificate (and key) to the token.
	 * @return true when a certificate was written
	 */
	public boolean DownloadCert(P11Token token) {
		String title = rm.getString("menu.import");
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		if (chooser.showOpenDialog(m_tool) != JFileChooser.APPROVE_OPTION) return false;
		File file = chooser.getSelectedFile();
		String name = file.getName().toLowerCase();

		X509Certificate cert = null;
		Key key = null;
		byte[] der = null;
		byte[] id = null;
		try (InputStream in = new FileInputStream(file)) {
			if (name.endsWith(".pfx") || name.endsWith(".p12")) {
				JPasswordField pwdField = new JPasswordField();
				if (JOptionPane.showConfirmDialog(m_tool, new Object[] {rm.getString("label.import.password"), pwdField},
						title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return false;
				char[] pwd = pwdField.getPassword();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(in, pwd);
				String alias = null;
				for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
					String a = e.nextElement();
					if (ks.isKeyEntry(a)) alias = a;
				}
				cert = (X509Certificate) ks.getCertificate(alias);
				key = ks.getKey(alias, pwd);
			} else {
				cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
			der = cert.getEncoded();
			id = MessageDigest.getInstance("SHA-1").digest(der);
		} catch (Exception ex) {
			// A wrong PKCS#12 password shows as an IOException caused by UnrecoverableKeyException.
			String msg = ex.getCause() instanceof UnrecoverableKeyException ? "err.import.password" : "err.import.file";
			JOptionPane.showMessageDialog(m_tool, rm.getString(msg), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (m_vX509 != null) {
			for (Object obj : m_vX509) {
				if (obj instanceof X509PublicKeyCertificate
						&& Arrays.equals(der, ((X509PublicKeyCertificate) obj).getValue().getByteArrayValue())) {
					JOptionPane.showMessageDialog(m_tool, rm.getString("err.import.exist"), title, JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		String label = cert.getSubjectX500Principal().getName();
		P11Session session = token.getP11Session();
		X509PublicKeyCertificate p11cert = new X509PublicKeyCertificate(label, id, der);
		try {
			session.createObject(p11cert);
			if (key != null) {
				try {
					session.createObject(new P11PrivateKey(label, id, key.getEncoded()));
				} catch (PKCS11Exception ex) {
					// No certificate is left behind without the key it came with.
					session.destroyObject(p11cert);
					throw ex;
				}
			}
		} catch (PKCS11Exception ex) {
			String msg = ex.getErrorCode() == PKCS11Exception.CKR_DEVICE_MEMORY ? "err.import.memory" : "err.import.write";
			JOptionPane.showMessageDialog(m_tool, rm.getString(msg), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
