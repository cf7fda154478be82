/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * The module's slots.
 */
package watchdata.pkcs.pkcs11;

public class P11SlotList {

	private final P11Slot[] m_slots;

	P11SlotList(P11Slot[] slots) {
		m_slots = slots;
	}

	public P11Slot[] getSlotArrary() {
		return m_slots;
	}

	public int getSlotCount() {
		return m_slots.length;
	}
}
