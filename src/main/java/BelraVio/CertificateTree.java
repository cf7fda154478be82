package BelraVio;
import java.util.Vector;
import javax.swing.JTree;
import watchdata.pkcs.pkcs11.P11Token;
public class CertificateTree extends JTree {
	public P11Token m_p11token;
	public Tool m_WatchSAFE;
	public CertificateTree(P11Token token, Tool tool) { m_p11token = token; m_WatchSAFE = tool; }
	public void SetMutex(Mutex mutex) {}
	public void reload() {}
	public Vector GetVX509() { return new Vector(); }
}
