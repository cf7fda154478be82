package BelraVio;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node shown by its name and tagged with the kind of object it stands for.
 */
public class ObjectNode extends DefaultMutableTreeNode {

	public static class ObjectName {
		public static final String SLOT_LIST = "SLOT_LIST";
		public static final String SLOT_ITEM = "SLOT_ITEM";
		public static final String X509_CERT = "X509_CERT";
		public static final String SUBCERT_CERT = "SUBCERT_CERT";
	}

	private String m_strObjectNodeName;

	public ObjectNode(String name, String objectNodeName) {
		super(name);
		m_strObjectNodeName = objectNodeName;
	}

	public String getObjectNodeName() {
		return m_strObjectNodeName;
	}
}
