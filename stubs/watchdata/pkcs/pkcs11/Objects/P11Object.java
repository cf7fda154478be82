/*
 * Stand-in for the token maker's PKCS#11 library and its USB token (see README).
 * An object on the token with its attributes: class, label, id, value and private flag.
 */
package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

public class P11Object {

	private final long m_lClass;
	private final String m_label;
	private final byte[] m_id;
	private final byte[] m_value;
	private final boolean m_bPrivate;
	private long m_lHandle = 0;

	protected P11Object(long objectClass, String label, byte[] id, byte[] value, boolean isPrivate) {
		m_lClass = objectClass;
		m_label = label;
		m_id = id;
		m_value = value;
		m_bPrivate = isPrivate;
	}

	public long getObjectClass() {
		return m_lClass;
	}

	public String getLabel() {
		return m_label;
	}

	public byte[] getId() {
		return m_id;
	}

	/** CKA_VALUE */
	public CK_ATTRIBUTE getValue() {
		CK_ATTRIBUTE value = new CK_ATTRIBUTE();
		value.type = 0x11;
		value.pValue = m_value;
		return value;
	}

	public boolean isPrivate() {
		return m_bPrivate;
	}

	public long getObjectHandle() {
		return m_lHandle;
	}

	public void setObjectHandle(long handle) {
		m_lHandle = handle;
	}
}
