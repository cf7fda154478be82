/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The token: a java.util.Properties file that every change is written to at once.
 */
package watchdata.pkcs.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_VERSION;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11Token {

	static final long CKF_USER_PIN_LOCKED = 0x40000L;
	static final long CKF_USER_PIN_TO_BE_CHANGED = 0x80000L;
	static final long CKF_SO_PIN_LOCKED = 0x400000L;
	static final String DEFAULT_USER_PIN = "123456";

	private final P11Slot m_slot;
	private final P11Session m_session;

	P11Token(P11Slot slot) {
		m_slot = slot;
		m_session = new P11Session(this);
	}

	static char[] pad(String text, int length) {
		char[] chars = new char[length];
		Arrays.fill(chars, ' ');
		text.getChars(0, Math.min(text.length(), length), chars, 0);
		return chars;
	}

	Properties load() throws PKCS11Exception {
		File file = m_slot.getP11Module().getTokenFile();
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException ex) {
			throw new PKCS11Exception(PKCS11Exception.CKR_DEVICE_REMOVED);
		}
		return props;
	}

	void store(Properties props) throws PKCS11Exception {
		File file = m_slot.getP11Module().getTokenFile();
		if (!file.exists()) {
			throw new PKCS11Exception(PKCS11Exception.CKR_DEVICE_REMOVED);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "token");
		} catch (IOException ex) {
			throw new PKCS11Exception(PKCS11Exception.CKR_DEVICE_REMOVED);
		}
	}

	static long number(Properties props, String key) {
		return Long.decode(props.getProperty(key, "0").trim());
	}

	/** Read afresh from the file; null once the token is pulled. */
	public CK_TOKEN_INFO getTokenInfo() {
		Properties props;
		try {
			props = load();
		} catch (PKCS11Exception ex) {
			return null;
		}
		CK_TOKEN_INFO info = new CK_TOKEN_INFO();
		info.label = pad(props.getProperty("label", ""), 32);
		info.manufacturerID = pad(props.getProperty("manufacturerID", ""), 32);
		info.model = pad(props.getProperty("model", ""), 16);
		info.serialNumber = pad(props.getProperty("serialNumber", ""), 16);
		info.flags = number(props, "flags");
		// The PIN lengths and versions are fixed, and public and private memory share one total.
		// PKCS#11 C_GetTokenInfo reports the token's own values for each.
		info.ulMaxPinLen = 32;
		info.ulMinPinLen = 6;
		info.ulTotalPublicMemory = info.ulTotalPrivateMemory = number(props, "totalMemory");
		info.ulFreePublicMemory = info.ulFreePrivateMemory = info.ulTotalPrivateMemory - P11Session.usedMemory(props);
		info.hardwareVersion = new CK_VERSION(1, 0);
		info.firmwareVersion = new CK_VERSION(1, 0);
		return info;
	}

	public P11Session getP11Session() {
		return m_session;
	}

	public boolean isUserLogin() {
		return m_session.isUserLogin();
	}

	public boolean isSoLogin() {
		return m_session.isSoLogin();
	}

	public P11Module getP11Module() {
		return m_slot.getP11Module();
	}

	/**
	 * Initialises the token: its objects are wiped, the SO PIN becomes soPin and the user PIN the
	 * factory one, to be changed; the label stays. The session is logged out.
	 */
	public boolean initToken(char[] soPin) {
		// Nothing is checked against the current SO PIN, whereas PKCS#11 C_InitToken on an already
		// initialised token requires the existing SO PIN.
		try {
			Properties props = load();
			for (String key : props.stringPropertyNames()) {
				if (key.startsWith("obj.")) {
					props.remove(key);
				}
			}
			props.setProperty("soPin", new String(soPin));
			props.setProperty("userPin", DEFAULT_USER_PIN);
			props.setProperty("soTries", props.getProperty("maxTries"));
			props.setProperty("userTries", props.getProperty("maxTries"));
			long flags = number(props, "flags") & ~(CKF_USER_PIN_LOCKED | CKF_SO_PIN_LOCKED);
			props.setProperty("flags", "0x" + Long.toHexString(flags | CKF_USER_PIN_TO_BE_CHANGED));
			store(props);
			// PKCS#11 C_InitToken fails with CKR_SESSION_EXISTS while a session is open. Here the
			// session is only logged out.
			m_session.logout();
			return true;
		} catch (PKCS11Exception ex) {
			return false;
		}
	}

	/** Writes a label of at most 32 characters. */
	public boolean setLabel(String label) {
		if (label.length() > 32) {
			return false;
		}
		try {
			Properties props = load();
			props.setProperty("label", label);
			store(props);
			return true;
		} catch (PKCS11Exception ex) {
			return false;
		}
	}
}
