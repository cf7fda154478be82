/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The token's session: logins with their tries and locks, PINs, and the objects on the token.
 */
package watchdata.pkcs.pkcs11;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11Session {

	private static final long CKR_PIN_LOCKED = 164;
	private static final long PIN_INCORRECT = 0x60000000L;
	private static final long CKO_CERTIFICATE = 1;
	private static final int NOBODY = 0, USER = 1, SO = 2;
	private static long s_lNextHandle = 1;

	private final P11Token m_token;
	private final long m_lHandle = s_lNextHandle++;
	private int m_nLogin = NOBODY;
	private List<P11Object> m_found = null;

	P11Session(P11Token token) {
		m_token = token;
	}

	public long getSessionHandle() {
		return m_lHandle;
	}

	public boolean isUserLogin() {
		return m_nLogin == USER;
	}

	public boolean isSoLogin() {
		return m_nLogin == SO;
	}

	/**
	 * Checks a PIN: 0 when right, which resets the tries; a wrong PIN costs a try and gives
	 * 0x60000000 | tries left, the last try locking the PIN; a locked PIN gives 164.
	 */
	private static long check(Properties props, boolean user, char[] pin) {
		String who = user ? "user" : "so";
		long lock = user ? P11Token.CKF_USER_PIN_LOCKED : P11Token.CKF_SO_PIN_LOCKED;
		long flags = P11Token.number(props, "flags");
		if ((flags & lock) != 0) {
			return CKR_PIN_LOCKED;
		}
		if (props.getProperty(who + "Pin").equals(new String(pin))) {
			props.setProperty(who + "Tries", props.getProperty("maxTries"));
			return 0;
		}
		long tries = P11Token.number(props, who + "Tries") - 1;
		props.setProperty(who + "Tries", Long.toString(tries));
		if (tries <= 0) {
			props.setProperty("flags", "0x" + Long.toHexString(flags | lock));
			return PIN_INCORRECT;
		}
		return PIN_INCORRECT | tries;
	}

	public long login(boolean user, char[] pin) {
		// A second login while one is already active is checked again and can switch between user
		// and SO, whereas a PKCS#11 C_Login answers CKR_USER_ALREADY_LOGGED_IN or
		// CKR_USER_ANOTHER_ALREADY_LOGGED_IN.
		try {
			Properties props = m_token.load();
			long rv = check(props, user, pin);
			m_token.store(props);
			if (rv == 0) {
				m_nLogin = user ? USER : SO;
			}
			return rv;
		} catch (PKCS11Exception ex) {
			return ex.getErrorCode();
		}
	}

	public void logout() {
		m_nLogin = NOBODY;
	}

	/** Changes the user's or the SO's PIN; the old one is checked as a login checks it. */
	public long setpin(boolean user, char[] oldPin, char[] newPin) {
		try {
			Properties props = m_token.load();
			long rv = check(props, user, oldPin);
			if (rv == 0) {
				// The new PIN's length is not checked against the 6 to 32 that token info reports,
				// whereas PKCS#11 C_SetPIN lists CKR_PIN_LEN_RANGE for a PIN of the wrong length.
				props.setProperty(user ? "userPin" : "soPin", new String(newPin));
				if (user) {
					long flags = P11Token.number(props, "flags") & ~P11Token.CKF_USER_PIN_TO_BE_CHANGED;
					props.setProperty("flags", "0x" + Long.toHexString(flags));
				}
			}
			m_token.store(props);
			return rv;
		} catch (PKCS11Exception ex) {
			return ex.getErrorCode();
		}
	}

	/** The SO sets a new user PIN, which clears its tries, lock and change flag. */
	public boolean initpin(char[] pin) {
		if (!isSoLogin()) {
			return false;
		}
		try {
			Properties props = m_token.load();
			props.setProperty("userPin", new String(pin));
			props.setProperty("userTries", props.getProperty("maxTries"));
			long flags = P11Token.number(props, "flags")
					& ~(P11Token.CKF_USER_PIN_LOCKED | P11Token.CKF_USER_PIN_TO_BE_CHANGED);
			props.setProperty("flags", "0x" + Long.toHexString(flags));
			m_token.store(props);
			return true;
		} catch (PKCS11Exception ex) {
			return false;
		}
	}

	static long usedMemory(Properties props) {
		long used = 0;
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith("obj.") && !key.endsWith(".class") && !key.endsWith(".private")) {
				used += key.endsWith(".value") ? Base64.getDecoder().decode(props.getProperty(key)).length
						: props.getProperty(key).length() / (key.endsWith(".id") ? 2 : 1);
			}
		}
		return used;
	}

	/** Finds the objects of the template's class; private ones only while the user is logged in. */
	public boolean findObjectsInit(P11Object template) {
		try {
			Properties props = m_token.load();
			m_found = new ArrayList<P11Object>();
			for (String key : props.stringPropertyNames()) {
				if (!key.startsWith("obj.") || !key.endsWith(".class")) {
					continue;
				}
				String prefix = key.substring(0, key.length() - "class".length());
				long handle = Long.parseLong(prefix.substring(4, prefix.length() - 1));
				boolean priv = Boolean.parseBoolean(props.getProperty(prefix + "private"));
				long cls = P11Token.number(props, key);
				// Only the object class is compared. The label, id and any other template
				// attribute are ignored, whereas PKCS#11 C_FindObjectsInit matches every attribute
				// in the template.
				if (cls != template.getObjectClass() || (priv && !isUserLogin())) {
					continue;
				}
				String label = props.getProperty(prefix + "label");
				byte[] id = HexFormat.of().parseHex(props.getProperty(prefix + "id"));
				byte[] value = Base64.getDecoder().decode(props.getProperty(prefix + "value"));
				P11Object object = cls == CKO_CERTIFICATE ? new X509PublicKeyCertificate(label, id, value)
						: new P11PrivateKey(label, id, value);
				object.setObjectHandle(handle);
				m_found.add(object);
			}
			m_found.sort((a, b) -> Long.compare(a.getObjectHandle(), b.getObjectHandle()));
			return true;
		} catch (PKCS11Exception ex) {
			return false;
		}
	}

	public P11Object[] findObjects(int maxCount) {
		// Without a prior findObjectsInit, m_found is null and this throws NullPointerException. A
		// PKCS#11 C_FindObjects returns CKR_OPERATION_NOT_INITIALIZED instead.
		int count = Math.min(maxCount, m_found.size());
		List<P11Object> next = m_found.subList(0, count);
		P11Object[] objects = next.toArray(new P11Object[count]);
		next.clear();
		return objects;
	}

	public void findObjectsFinal() {
		m_found = null;
	}

	/** Writes token-wide vendor attributes; a null value removes one. */
	public void setAttributeValues(CK_ATTRIBUTE[] attributes) throws PKCS11Exception {
		Properties props = m_token.load();
		for (CK_ATTRIBUTE attribute : attributes) {
			String key = "attr." + Long.toHexString(attribute.type);
			if (attribute.pValue == null) {
				props.remove(key);
			} else {
				props.setProperty(key, HexFormat.of().formatHex(attribute.getByteArrayValue()));
			}
		}
		m_token.store(props);
	}

	/** Writes an object to the token while the user is logged in; it must fit in free memory. */
	public void createObject(P11Object object) throws PKCS11Exception {
		if (!isUserLogin()) {
			throw new PKCS11Exception(PKCS11Exception.CKR_USER_NOT_LOGGED_IN);
		}
		Properties props = m_token.load();
		long handle = P11Token.number(props, "nextHandle") + 1;
		String prefix = "obj." + handle + ".";
		props.setProperty("nextHandle", Long.toString(handle));
		props.setProperty(prefix + "class", Long.toString(object.getObjectClass()));
		props.setProperty(prefix + "label", object.getLabel());
		props.setProperty(prefix + "id", HexFormat.of().formatHex(object.getId()));
		props.setProperty(prefix + "value", Base64.getEncoder().encodeToString(object.getValue().getByteArrayValue()));
		props.setProperty(prefix + "private", Boolean.toString(object.isPrivate()));
		if (usedMemory(props) > P11Token.number(props, "totalMemory")) {
			throw new PKCS11Exception(PKCS11Exception.CKR_DEVICE_MEMORY);
		}
		m_token.store(props);
		object.setObjectHandle(handle);
	}

	public void destroyObject(P11Object object) throws PKCS11Exception {
		if (!isUserLogin()) {
			throw new PKCS11Exception(PKCS11Exception.CKR_USER_NOT_LOGGED_IN);
		}
		Properties props = m_token.load();
		String prefix = "obj." + object.getObjectHandle() + ".";
		if (props.getProperty(prefix + "class") == null) {
			throw new PKCS11Exception(PKCS11Exception.CKR_OBJECT_HANDLE_INVALID);
		}
		for (String key : Arrays.asList("class", "label", "id", "value", "private")) {
			props.remove(prefix + key);
		}
		m_token.store(props);
	}
}
