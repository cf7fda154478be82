package BelraVio;
import javax.swing.JTable;
import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
public class TokenInfoTable extends JTable {
	public TokenInfoTable(CK_TOKEN_INFO info, String strType, String strValue) {}
	public void RemoveColumnHeader() {}
}
