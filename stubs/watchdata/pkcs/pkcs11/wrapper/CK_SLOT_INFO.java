/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The information of one reader slot.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_SLOT_INFO {
	public char[] slotDescription;
	public char[] manufacturerID;
	public long flags;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
