/*
 * A tree node that carries only a label and the SUBCERT_CERT kind.
 */
package BelraVio;

public class subCertificateNode extends ObjectNode{

	public subCertificateNode(String label) {
		super(label, ObjectNode.ObjectName.SUBCERT_CERT);
	}   
}
