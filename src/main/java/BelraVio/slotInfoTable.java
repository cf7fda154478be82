/*
 * A read-only Swing table that shows one PKCS#11 slot's info as five label/value rows:
 * manufacturer ID, slot description, flags, hardware version and firmware version. The constructor
 * registers the table with the shared ResourceManager and then calls add, which fills the rows and
 * stores the model in mTableModel. updateResource rebuilds the header with localized titles and
 * rewrites the first column of each row from the same resource keys. The row order in add must
 * match the switch in updateResource, or labels end up on the wrong rows.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotInfoTable extends JTable implements LanguageChangeListener{
	
	private ResourceManager rm = ResourceManager.getInstance();	
    /**
     * Assigned only in add; updateResource reads rows through it, so add must have run first.
     */
    private DefaultTableModel mTableModel;
    
    /* (non-Javadoc)
	 * @see com.garbebex.java.swing.i18n.tool.LanguageChangeListener#updateResource()
	 */
    @Override
	public void updateResource() {	
		
		// change table header
		TableColumn firstColumn = this.getTableHeader().getColumnModel().getColumn(0);
		// Both columns are fetched before either is removed, because removing the first would
		// shift the second down to index 0.
		TableColumn secondColumn = this.getTableHeader().getColumnModel().getColumn(1);
		
		this.getTableHeader().getColumnModel().removeColumn(firstColumn);
		this.getTableHeader().getColumnModel().removeColumn(secondColumn);
		
		// The model indexes 0 and 1 bind the new view columns to the same model columns, so the
		// row data stays in place.
		TableColumn TypeColumn = new TableColumn(0);
		TableColumn ValueColumn = new TableColumn(1);

		TypeColumn.setHeaderValue(rm.getString("field.type"));
		ValueColumn.setHeaderValue(rm.getString("field.value"));
		
		TableColumnModel  newColumnModel = new DefaultTableColumnModel();
		newColumnModel.addColumn(TypeColumn);
		newColumnModel.addColumn(ValueColumn);
		// Replacing the whole column model is how the new header titles take effect; the old
		// columns were already removed above.
		this.setColumnModel(newColumnModel);	
		
		// change table first column string
		int nRow = mTableModel.getRowCount();
		
		for(int j=0;j < nRow; j++){
			String strType = "";
			
			// The row index decides the label, following the fixed order used in add; a row past
			// index 4 would get an empty label.
			switch(j) {
			case 0	: strType = rm.getString("field.manufacturerid");break;
			case 1	: strType = rm.getString("field.soltdesc");		 break;
			case 2	: strType = rm.getString("field.flags");		 break;
			case 3	: strType = rm.getString("field.hv");            break;
			case 4	: strType = rm.getString("field.fv");            break;
			}		
			// Only column 0 is rewritten; the values in column 1 are left as they are.
			mTableModel.setValueAt(strType, j, 0);	
		}
		
	}
	
	public slotInfoTable (CK_SLOT_INFO slotinfo, String strType, String strValue){
		
		// The model starts with no rows and uses the two given strings as headers until
		// updateResource replaces them.
		super(new DefaultTableModel(null, new String[] {strType, strValue }));
        rm.addListener(this);
        add(slotinfo);// fill the rows
	}
	
	@Override
	public boolean isCellEditable( int row, int column ) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}
	
	/**
     * Adds the slot info rows to the table
     * 
     * @param slotinfo
     *            slot info to show in the table
     */
	
	protected void add(CK_SLOT_INFO slotinfo){
		
		Vector mV = null;
        StringBuffer bufferflags = null;
        // This is the DefaultTableModel built in the constructor, kept here so updateResource can
        // reach it later.
        mTableModel = (DefaultTableModel) super.getModel();

        mV = new Vector();
        //设置属性列显示
        mV.add(rm.getString("field.manufacturerid"));
        
        // When the ID is null the row holds only the label, and DefaultTableModel pads the value
        // cell so it shows empty.
        if(slotinfo.manufacturerID != null)
        	mV.add(Function.CharArraryToString(slotinfo.manufacturerID));
        
        mTableModel.addRow(mV);
        //插入第二行
        mV = new Vector();
        mV.add(rm.getString("field.soltdesc"));
        if(slotinfo.slotDescription != null)
        	mV.add(Function.CharArraryToString(slotinfo.slotDescription));
        mTableModel.addRow(mV);
        
        //插入第3行
        mV = new Vector();
        mV.add(rm.getString("field.flags"));
        bufferflags =new StringBuffer();
        // The flags cell shows the decoded flag text followed by the full hex value in brackets.
        bufferflags.append(Function.slotInfoFlagsToString(slotinfo.flags));
        bufferflags.append(" [");
        bufferflags.append(Function.toFullHexString(slotinfo.flags));
        bufferflags.append("]");
        mV.add(bufferflags.toString());
        mTableModel.addRow(mV);
        
        //插入第4行
        mV = new Vector();
        mV.add(rm.getString("field.hv"));
        // A null version leaves the value cell empty, the same as the null checks above.
        if(slotinfo.hardwareVersion != null)
        	mV.add(slotinfo.hardwareVersion.toString());
        mTableModel.addRow(mV);
        
        //插入第5行
        mV = new Vector();
        mV.add(rm.getString("field.fv"));
        if(slotinfo.firmwareVersion != null)
        	mV.add(slotinfo.firmwareVersion.toString());
        mTableModel.addRow(mV);
	}
	
}
