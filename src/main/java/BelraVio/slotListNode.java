/*
 * A tree node that lists the slots of one PKCS#11 module, adding a slotNode child for each slot
 * whose token reports token info and naming it by the token label. The constructor builds the
 * children, warns when a token's free private memory is at or below 5 KB, and scans each token's
 * certificates for ones that have expired or expire within 60 days. UpdateData rebuilds the
 * children only when it is given a different module object and the slot count differs from the
 * recorded one. The sn array is indexed by slot position, so slots that are skipped leave null
 * entries, which finalize passes over.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.P11SlotList;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotListNode extends ObjectNode{
	
	protected slotNode[] sn = null;
	protected P11Module m_p11module = null;
	/**
	 * Starts at 0 and is set only in UpdateData, not in the constructor.
	 */
	private long m_lOrgSlotCount = 0;
	private ResourceManager rm = ResourceManager.getInstance();
	public void UpdateData(P11Module p11module){
		
		// This is a reference comparison, so passing the same module object does nothing even if
		// its slots have changed.
		if (m_p11module != p11module){
			
			m_p11module = p11module;
			P11SlotList sl = p11module.getSlotList();
			P11Slot[] ps = sl.getSlotArrary(); 
			if(m_lOrgSlotCount != sl.getSlotCount()){
				
				m_lOrgSlotCount = sl.getSlotCount();
				// Releases the old slot nodes' slots before the children are dropped and the array
				// is replaced.
				finalize();
				removeAllChildren();
				sn = new slotNode[sl.getSlotCount()];
				
				for(int i = 0; i<sl.getSlotCount(); i++){
					if (ps[i].getP11Token() == null || ps[i].getP11Token().getTokenInfo() == null) {
						// A skipped slot leaves sn[i] null.
						continue;
					}
					String strname = null;
					if (Locale.getDefault().getLanguage().compareTo("zh") == 0){
						try {
							// Under a Chinese default locale, each char of the label is narrowed
							// to one byte through ISO-8859-1 and the bytes are decoded as GB2312.
							// If the charset is unsupported, strname stays null.
							strname = new String(Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label).getBytes("ISO-8859-1"),"gb2312");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
						}
					}else{
						strname = Function.CharArraryToString(ps[i].getP11Token().getTokenInfo().label);
					}
					// Unlike the constructor, this path shows no memory warning and does no
					// certificate scan.
					slotNode sn = new slotNode(ps[i],strname );
					insert(sn, getChildCount());
					// The local variable sn hides the field, so the field is reached through this.
					this.sn[i] = sn;
				}			
			}			
		}
	}
	
	public slotListNode(P11Module p11module){
		// The node text is the module's manufacturer ID.
		super(Function.CharArraryToString(p11module.getModuleInfo().manufacturerID), ObjectNode.ObjectName.SLOT_LIST);
		P11SlotList sl = p11module.getSlotList();
		P11Slot[] ps = sl.getSlotArrary();
		sn = new slotNode[sl.getSlotCount()];
		
		for(int i = 0; i<sl.getSlotCount(); i++){
			//获取当前插槽的秘钥管理器列表
			if (ps[i].getP11Token() != null) {
				if (ps[i].getP11Token().getTokenInfo() != null) {
					// 5 * 1024 = 5120, compared in whatever unit the token info reports. A
					// blocking warning dialog is shown for each such token.
					if (ps[i].getP11Token().getTokenInfo().ulFreePrivateMemory <= 5 * 1024) {
						String mess = rm.getString("warning.dialog.content.nospace");
						JOptionPane.showMessageDialog(null, mess, rm
								.getString("warning.dialog.title"),
								JOptionPane.WARNING_MESSAGE);
					}
					String strname = null;
					if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
						try {
							strname = new String(Function.CharArraryToString(
									ps[i].getP11Token().getTokenInfo().label)
									.getBytes("ISO-8859-1"), "gb2312");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
						}
					} else {
						strname = Function.CharArraryToString(ps[i]
								.getP11Token().getTokenInfo().label);
					}
					slotNode sn = new slotNode(ps[i], strname);
					insert(sn, getChildCount());
					this.sn[i] = sn;
					scanCerts(ps[i].getP11Token());// List cert
				}
			}
		}
			
		
		// Recording the module last means a later UpdateData with the same module returns at once.
		m_p11module = p11module;
	}

	private void scanCerts(P11Token p11Token) {
		P11Session session;
		P11Object[] p11Cert;
		boolean rc = false;

		// The do/while(false) lets a failure break straight to the end; when there is no session
		// or the search init fails, findObjectsFinal is not called.
		do {

			session = p11Token.getP11Session();
			if (session == null) {
				rc = false;
				break;
			}
			// A handle of -1 is treated as no open session.
			if (session.getSessionHandle() == -1) {
				rc = false;
				break;
			}

			// prepare a template
			rc = session.findObjectsInit(new P11Certificate());
			if (!rc) {
				break;
			}

			// Objects are fetched one at a time until an empty array comes back.
			p11Cert = session.findObjects(1);
			while (p11Cert.length > 0) {
				P11Object p11object = p11Cert[0];

				if (p11object instanceof X509PublicKeyCertificate) {
					rc = checkCertNotAfter(p11Token,
							(X509PublicKeyCertificate) p11object);
					if(!rc){
						// Stops at the first certificate that triggers a warning or fails to
						// parse, so each token shows at most one expiry warning; findObjectsFinal
						// still runs because this break leaves only the while loop.
						break;
					}
				}
				
				p11Cert = session.findObjects(1);
			}
			
			session.findObjectsFinal();// retrieve ended

		} while (false);

		
	}
	
	private boolean checkCertNotAfter(P11Token p11Token,X509PublicKeyCertificate x509cert){
		
		X509Certificate x509 = null;
		try {
			// Any failure while reading or parsing the encoded certificate leaves x509 null, and
			// the method then returns false.
			byte[] encodedCertificate = x509cert.getValue().getByteArrayValue();
			CertificateFactory x509CertificateFactory = CertificateFactory
					.getInstance("X.509");
			
			x509 = (X509Certificate) x509CertificateFactory
					.generateCertificate(new ByteArrayInputStream(
							encodedCertificate));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(x509 == null)
			return false;
		
		Date notAft = x509.getNotAfter();
		Date now = new Date();
		long qc = notAft.getTime() - now.getTime();
		String mess;
		if(qc < 0){
			 mess = rm.getString("warning.dialog.content.certexpired.expired");
		}else{
			// Integer division truncates, so 60 days and 23 hours gives 60, which is not over 60
			// and still warns, while 61 days returns true with no dialog.
			qc = qc/1000/60/60/24; //to days
			
			if(qc > 60){
				return true;
			}

			mess = rm.getString("warning.dialog.content.certexpired");
			// Puts the day count in place of the first "XXXX" in the localized message.
			mess = mess.replaceFirst("XXXX", Long.toString(qc));
		}
		
		JOptionPane.showMessageDialog(null, mess,
				rm.getString("warning.dialog.title"),
				JOptionPane.WARNING_MESSAGE);
		// false means a warning was shown, and it stops the scan in scanCerts.
		return false;
	}
	
	public P11Module getP11Module(){
		return m_p11module;
	}
	
	/**
	 * Called explicitly before the children are rebuilt; it forwards to each non-null slotNode.
	 */
	public void finalize(){
		
		if(sn != null){
			for(int i = 0; i < sn.length; i++){
				if(sn[i] != null){
					sn[i].finalize();
				}
			}	
		}
		
	}
}
