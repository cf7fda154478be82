/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README): no registry
 * serves that library. The error of a PKCS#11 call, its message being the CKR name.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class PKCS11Exception extends Exception {

	public static final long CKR_ATTRIBUTE_TYPE_INVALID = 0x12;
	public static final long CKR_DEVICE_MEMORY = 0x31;
	public static final long CKR_DEVICE_REMOVED = 0x32;
	public static final long CKR_OBJECT_HANDLE_INVALID = 0x82;
	public static final long CKR_USER_NOT_LOGGED_IN = 0x101;
	public static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x190;

	private final long m_lErrorCode;

	public PKCS11Exception(long errorCode) {
		super(name(errorCode));
		m_lErrorCode = errorCode;
	}

	public long getErrorCode() {
		return m_lErrorCode;
	}

	private static String name(long code) {
		if (code == CKR_ATTRIBUTE_TYPE_INVALID) return "CKR_ATTRIBUTE_TYPE_INVALID";
		if (code == CKR_DEVICE_MEMORY) return "CKR_DEVICE_MEMORY";
		if (code == CKR_DEVICE_REMOVED) return "CKR_DEVICE_REMOVED";
		if (code == CKR_OBJECT_HANDLE_INVALID) return "CKR_OBJECT_HANDLE_INVALID";
		if (code == CKR_USER_NOT_LOGGED_IN) return "CKR_USER_NOT_LOGGED_IN";
		if (code == CKR_CRYPTOKI_NOT_INITIALIZED) return "CKR_CRYPTOKI_NOT_INITIALIZED";
		return "0x" + Long.toHexString(code);
	}
}
