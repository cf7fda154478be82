package BelraVio;
import javax.swing.JTable;
import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
public class libInfoTable extends JTable {
	public libInfoTable(CK_INFO info, String strType, String strValue) {}
	public void UpdateData(CK_INFO info) {}
}
