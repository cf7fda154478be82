package BelraVio;

import java.awt.Container;

import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table of one token's info.
 */
public class TokenInfoTable extends InfoTable{

	/**
	 * The row labels, in the row order the constructor writes the values.
	 */
	private static final String[] ROW_KEYS = {"field.label", "field.manufacturerid", "field.model",
											  "field.serialnumber", "field.flags", "field.totalpubmem",
											  "field.freepubmem", "field.totalprivmem", "field.freeprivmem",
											  "field.hv", "field.fv"};

	public TokenInfoTable(CK_TOKEN_INFO tokeninfo, String strType, String strValue){
		// The flags cell reads as the flag names followed by the full hex value in square
		// brackets, as in slotInfoTable.
		super(ROW_KEYS, new Object[] {Function.CharArraryToString(tokeninfo.label),
						   Function.CharArraryToString(tokeninfo.manufacturerID),
						   Function.CharArraryToString(tokeninfo.model),
						   Function.CharArraryToString(tokeninfo.serialNumber),
						   Function.tokenInfoFlagsToString(tokeninfo.flags) + " [" + Function.toFullHexString(tokeninfo.flags) + "]",
						   tokeninfo.ulTotalPublicMemory, tokeninfo.ulFreePublicMemory,
						   tokeninfo.ulTotalPrivateMemory, tokeninfo.ulFreePrivateMemory,
						   tokeninfo.hardwareVersion, tokeninfo.firmwareVersion}, strType, strValue);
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
