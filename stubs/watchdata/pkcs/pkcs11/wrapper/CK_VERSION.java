/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * A version number, shown as major.minor.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_VERSION {
	public byte major;
	public byte minor;

	public CK_VERSION(int major, int minor) {
		this.major = (byte) major;
		this.minor = (byte) minor;
	}

	public String toString() {
		return major + "." + minor;
	}
}
