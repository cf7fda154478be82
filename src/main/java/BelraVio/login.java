package BelraVio;
import javax.swing.JDialog;
import watchdata.pkcs.pkcs11.P11Token;
public class login extends JDialog {
	public login(String title, boolean user) {}
	public boolean Login(P11Token token, boolean user) { return false; }
	public boolean IsLogined() { return false; }
	public String GetSO() { return null; }
}
