package BelraVio;
import javax.swing.JDialog;
import watchdata.pkcs.pkcs11.P11Token;
public class Rename extends JDialog {
	public Rename(P11Token token, Tool tool) {}
	public boolean IsSuccessed() { return false; }
}
