package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table of the module's info; it registers for language changes so row labels
 * and headers follow the current locale.
 */
public class libInfoTable extends JTable implements LanguageChangeListener{

	/**
	 * The row labels, in the row order UpdateData writes the values.
	 */
	private static final String[] ROW_KEYS = {"field.manufacturerid", "field.libdesc",
											  "field.cryptokiversion", "field.libversion"};
	private ResourceManager rm = ResourceManager.getInstance();
	private DefaultTableModel mTableModel;

	@Override
	public void updateResource() {
		getColumnModel().getColumn(0).setHeaderValue(rm.getString("field.type"));
		getColumnModel().getColumn(1).setHeaderValue(rm.getString("field.value"));
		getTableHeader().repaint();
		for(int j = 0; j < ROW_KEYS.length; j++){
			mTableModel.setValueAt(rm.getString(ROW_KEYS[j]), j, 0);
		}
	}

	public libInfoTable(CK_INFO info, String strType, String strValue){
		super(new DefaultTableModel(null, new String[] {strType, strValue }));
		mTableModel = (DefaultTableModel) super.getModel();
		for(int j = 0; j < ROW_KEYS.length; j++){
			mTableModel.addRow(new Object[] {rm.getString(ROW_KEYS[j]), null});
		}
		UpdateData(info);
		rm.addListener(this);
	}

	/**
	 * No cell can be edited.
	 */
	@Override
	public boolean isCellEditable( int row, int column ) {
		return false;
	}

	/**
	 * Writes the values of info into the rows of this table, so one table can be reused.
	 */
	public void UpdateData(CK_INFO info){
		mTableModel.setValueAt(Function.CharArraryToString(info.manufacturerID), 0, 1);
		mTableModel.setValueAt(Function.CharArraryToString(info.libraryDescription), 1, 1);
		mTableModel.setValueAt(info.cryptokiVersion, 2, 1);
		mTableModel.setValueAt(info.libraryVersion, 3, 1);
	}
}
