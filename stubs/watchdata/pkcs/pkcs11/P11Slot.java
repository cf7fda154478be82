/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The one reader slot; it holds the token that was in it when the module last looked.
 */
package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_VERSION;

public class P11Slot {

	private final P11Module m_module;
	private P11Token m_token = null;

	P11Slot(P11Module module) {
		m_module = module;
		update();
	}

	void update() {
		if (!isPresent()) {
			m_token = null;
		} else if (m_token == null) {
			m_token = new P11Token(this);
		}
	}

	public boolean isPresent() {
		return m_module.getTokenFile().exists();
	}

	public CK_SLOT_INFO getSlotInfo() {
		CK_SLOT_INFO info = new CK_SLOT_INFO();
		info.slotDescription = P11Token.pad("Token File Reader", 64);
		info.manufacturerID = P11Token.pad("Token Stand-in", 32);
		info.flags = 0x2L | 0x4L | (isPresent() ? 0x1L : 0L);
		info.hardwareVersion = new CK_VERSION(1, 0);
		info.firmwareVersion = new CK_VERSION(1, 0);
		return info;
	}

	public P11Token getP11Token() {
		return m_token;
	}

	public P11Module getP11Module() {
		return m_module;
	}

	/** The stand-in holds no native resources, so there is nothing to release. */
	public void finalize() {
	}
}
