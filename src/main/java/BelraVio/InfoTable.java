package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only two-column table with one row a resource key; it registers for language changes so
 * row labels and headers follow the current locale.
 */
class InfoTable extends JTable implements LanguageChangeListener{

	private final String[] m_rowKeys;
	protected ResourceManager rm = ResourceManager.getInstance();
	protected DefaultTableModel mTableModel;

	@Override
	public void updateResource() {
		getColumnModel().getColumn(0).setHeaderValue(rm.getString("field.type"));
		getColumnModel().getColumn(1).setHeaderValue(rm.getString("field.value"));
		getTableHeader().repaint();
		for(int j = 0; j < m_rowKeys.length; j++){
			mTableModel.setValueAt(rm.getString(m_rowKeys[j]), j, 0);
		}
	}

	/**
	 * One row a key, labelled by it, with the value of the same index.
	 */
	InfoTable(String[] rowKeys, Object[] values, String strType, String strValue){
		super(new DefaultTableModel(null, new String[] {strType, strValue }));
		m_rowKeys = rowKeys;
		mTableModel = (DefaultTableModel) super.getModel();
		for(int j = 0; j < rowKeys.length; j++){
			mTableModel.addRow(new Object[] {rm.getString(rowKeys[j]), values[j]});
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
}
