/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * A certificate object (CKO_CERTIFICATE); with no arguments, the template that finds them all.
 */
package watchdata.pkcs.pkcs11.Objects;

public class P11Certificate extends P11Object {

	public P11Certificate() {
		this(null, null, null);
	}

	protected P11Certificate(String label, byte[] id, byte[] value) {
		super(1, label, id, value, false);
	}
}
