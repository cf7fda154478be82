package BelraVio;
import java.awt.Frame;
import javax.swing.JDialog;
import watchdata.pkcs.pkcs11.P11Token;
public class SetPin extends JDialog {
	public SetPin(Frame owner, boolean mustChange, P11Token token, boolean user) {}
	public boolean Successed() { return false; }
	public String getSO() { return null; }
}
