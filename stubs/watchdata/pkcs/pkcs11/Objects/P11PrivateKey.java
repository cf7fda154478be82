/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * A private key object (CKO_PRIVATE_KEY), always private; with no arguments, the template.
 */
package watchdata.pkcs.pkcs11.Objects;

public class P11PrivateKey extends P11Object {

	public P11PrivateKey() {
		this(null, null, null);
	}

	public P11PrivateKey(String label, byte[] id, byte[] value) {
		super(3, label, id, value, true);
	}
}
