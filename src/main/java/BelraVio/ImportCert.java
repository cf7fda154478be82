package BelraVio;
import java.util.Vector;
import watchdata.pkcs.pkcs11.P11Token;
public class ImportCert {
	public ImportCert(Tool tool, int nX509PublicCertCount, int nX509CertCount, Vector vX509) {}
	public boolean DownloadCert(P11Token token) { return false; }
}
