package BelraVio;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table of the module's info.
 */
public class libInfoTable extends InfoTable{

	/**
	 * The row labels, in the row order UpdateData writes the values.
	 */
	private static final String[] ROW_KEYS = {"field.manufacturerid", "field.libdesc",
											  "field.cryptokiversion", "field.libversion"};

	public libInfoTable(CK_INFO info, String strType, String strValue){
		super(ROW_KEYS, new Object[ROW_KEYS.length], strType, strValue);
		UpdateData(info);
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
