/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * One attribute: its type and its value.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_ATTRIBUTE {
	public long type;
	public Object pValue;

	public byte[] getByteArrayValue() {
		return (byte[]) pValue;
	}
}
