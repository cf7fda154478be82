/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * Helpers that turn PKCS#11 fields into text.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class Function {

	private static final String[] SLOT_FLAGS = {"CKF_TOKEN_PRESENT", "CKF_REMOVABLE_DEVICE", "CKF_HW_SLOT"};
	/**
	 * Only seven of the token flags that PKCS#11 defines are named. Any other set bit is left out
	 * of the text.
	 */
	private static final long[] TOKEN_FLAG_BITS = {0x1L, 0x4L, 0x8L, 0x400L, 0x40000L, 0x80000L, 0x400000L};
	private static final String[] TOKEN_FLAGS = {"CKF_RNG", "CKF_LOGIN_REQUIRED", "CKF_USER_PIN_INITIALIZED",
		"CKF_TOKEN_INITIALIZED", "CKF_USER_PIN_LOCKED", "CKF_USER_PIN_TO_BE_CHANGED", "CKF_SO_PIN_LOCKED"};

	public static String CharArraryToString(char[] chars) {
		return chars == null ? null : new String(chars);
	}

	public static String toFullHexString(long value) {
		return String.format("0x%016X", value);
	}

	public static String slotInfoFlagsToString(long flags) {
		return names(flags, new long[] {0x1L, 0x2L, 0x4L}, SLOT_FLAGS);
	}

	public static String tokenInfoFlagsToString(long flags) {
		return names(flags, TOKEN_FLAG_BITS, TOKEN_FLAGS);
	}

	private static String names(long flags, long[] bits, String[] names) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bits.length; i++) {
			if ((flags & bits[i]) != 0) {
				buffer.append(buffer.length() == 0 ? "" : " | ").append(names[i]);
			}
		}
		return buffer.toString();
	}
}
