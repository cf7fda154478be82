/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README): no registry
 * serves that library, and the token is a device. The "library" path names the token's file.
 */
package watchdata.pkcs.pkcs11;

import java.io.File;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_VERSION;
import watchdata.pkcs.pkcs11.wrapper.PKCS11;

public class P11Module {

	private final File m_file;
	private final PKCS11 m_pkcs11;
	private final P11Slot m_slot;

	public P11Module(String path) {
		m_file = new File(path);
		m_pkcs11 = new PKCS11(m_file);
		m_slot = new P11Slot(this);
	}

	File getTokenFile() {
		return m_file;
	}

	public CK_INFO getModuleInfo() {
		CK_INFO info = new CK_INFO();
		info.cryptokiVersion = new CK_VERSION(2, 20);
		info.manufacturerID = P11Token.pad("Token Stand-in", 32);
		info.libraryDescription = P11Token.pad("PKCS#11 token file module", 32);
		info.libraryVersion = new CK_VERSION(1, 0);
		return info;
	}

	public P11SlotList getSlotList() {
		return new P11SlotList(new P11Slot[] {m_slot});
	}

	public PKCS11 getP11Instance() {
		return m_pkcs11;
	}

	/** Looks again whether a token is in the slot. */
	public void updateslots() {
		m_slot.update();
	}
}
