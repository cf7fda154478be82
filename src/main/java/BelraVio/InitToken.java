package BelraVio;
import javax.swing.JDialog;
import javax.swing.JFrame;
import watchdata.pkcs.pkcs11.P11Token;
public class InitToken extends JDialog {
	public InitToken(JFrame owner, P11Token token, String soPin) {}
	public boolean IsSuccessed() { return false; }
}
