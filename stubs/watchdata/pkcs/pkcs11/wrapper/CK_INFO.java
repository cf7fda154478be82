/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The module's general information.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_INFO {
	public CK_VERSION cryptokiVersion;
	public char[] manufacturerID;
	public long flags;
	public char[] libraryDescription;
	public CK_VERSION libraryVersion;
}
