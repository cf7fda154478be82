/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * An X.509 certificate object; its value is the DER encoding.
 */
package watchdata.pkcs.pkcs11.Objects;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class X509PublicKeyCertificate extends P11Certificate {

	public X509PublicKeyCertificate(String label, byte[] id, byte[] value) {
		super(label, id, value);
	}

	/** The CN of the certificate's subject, or null when it has none or cannot be read. */
	public String getSubjectCN() {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(getValue().getByteArrayValue()));
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
				if (rdn.getType().equalsIgnoreCase("CN")) {
					return rdn.getValue().toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
