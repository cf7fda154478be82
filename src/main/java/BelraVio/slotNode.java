/*
 * A tree node that wraps one P11Slot under a display name, exposes the slot, and forwards finalize
 * to it.
 */
package BelraVio;

import java.util.Vector;

import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotNode extends ObjectNode{
	
	protected P11Slot m_ps = null;
	protected  Vector m_vector = new Vector();
	
	public slotNode(P11Slot ps,String name){
		
		super(name, ObjectNode.ObjectName.SLOT_ITEM);
		m_ps = ps;
	}
	
	private String getLabel(P11Slot ps){
		
		String label = "UNKNOW";
		
		if(ps.isPresent())
			Function.CharArraryToString(ps.getP11Token().getTokenInfo().label);
		else
			label = Function.CharArraryToString(ps.getSlotInfo().slotDescription);
		
		return label;
	}
	
	public P11Slot getP11Slot(){
		return m_ps;
	}
	
	/**
	 * slotListNode calls this on each stored node before it rebuilds its children, which passes
	 * finalize on to the wrapped slot.
	 */
	public void finalize(){
		
		if(m_ps != null){
			
			m_ps.finalize();
		}
	}
	
}
