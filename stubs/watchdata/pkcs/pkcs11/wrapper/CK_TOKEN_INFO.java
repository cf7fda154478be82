/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The information of the token in the slot.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {
	public char[] label;
	public char[] manufacturerID;
	public char[] model;
	public char[] serialNumber;
	public long flags;
	public long ulMaxPinLen;
	public long ulMinPinLen;
	public long ulTotalPublicMemory;
	public long ulFreePublicMemory;
	public long ulTotalPrivateMemory;
	public long ulFreePrivateMemory;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
