package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table of one token's info; it registers for language changes so row labels
 * and headers follow the current locale.
 */
public class TokenInfoTable extends JTable implements LanguageChangeListener{

	/**
	 * The row labels, in the row order the constructor writes the values.
	 */
	private static final String[] ROW_KEYS = {"field.label", "field.manufacturerid", "field.model",
											  "field.serialnumber", "field.flags", "field.totalpubmem",
											  "field.freepubmem", "field.totalprivmem", "field.freeprivmem",
											  "field.hv", "field.fv"};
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

	public TokenInfoTable(CK_TOKEN_INFO tokeninfo, String strType, String strValue){
		super(new DefaultTableModel(null, new String[] {strType, strValue }));
		mTableModel = (DefaultTableModel) super.getModel();
		// The flags cell reads as the flag names followed by the full hex value in square
		// brackets, as in slotInfoTable.
		Object[] values = {Function.CharArraryToString(tokeninfo.label),
						   Function.CharArraryToString(tokeninfo.manufacturerID),
						   Function.CharArraryToString(tokeninfo.model),
						   Function.CharArraryToString(tokeninfo.serialNumber),
						   Function.tokenInfoFlagsToString(tokeninfo.flags) + " [" + Function.toFullHexString(tokeninfo.flags) + "]",
						   tokeninfo.ulTotalPublicMemory, tokeninfo.ulFreePublicMemory,
						   tokeninfo.ulTotalPrivateMemory, tokeninfo.ulFreePrivateMemory,
						   tokeninfo.hardwareVersion, tokeninfo.firmwareVersion};
		for(int j = 0; j < ROW_KEYS.length; j++){
			mTableModel.addRow(new Object[] {rm.getString(ROW_KEYS[j]), values[j]});
		}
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
	 * Takes the header out of the scroll pane the table was shown in. Removing the table from the
	 * pane's viewport leaves its header in the pane's column header.
	 */
	public void RemoveColumnHeader(){
		Container headerport = getTableHeader().getParent();
		if(headerport != null){
			headerport.remove(getTableHeader());
			headerport.repaint();
		}
	}
}
