/*
 * Shows a small dialog asking whether the token PIN should be cached, with its check box preset
 * from a 16-byte option file on disk. initLayout loads the three cache values through
 * getCachePinParam, then builds the check box and button. Pressing the button closes this dialog
 * and opens either the cache timeout dialog or the PIN entry dialog, passing the three values
 * along. clearCache rereads the file and resets the check box to match it.
 */
package com.garbebex.dialog;

import BelraVio.mainTree;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import watchdata.pkcs.pkcs11.P11Token;

public class PinCacheDialog extends BaseJDialog {
	private static final long serialVersionUID = 8003023405967673112L;
	private JCheckBox jCheckBoxCache = null;
	private JButton jButtonNext = null;
	private InPutPINDialog inPutPINDialog = null;
	private PINCacheTimeOutDialog pinCacheTimeOutDialog = null;
	
	private int mCachePIN;
	private int mCachePINTime;
	private int mCachePINAlways;
	
	P11Token m_p11token = null;
	
	private mainTree mMainTree;
	/**
	 * 构造函数
	 */
	public PinCacheDialog(mainTree mainTree ,P11Token p11token) {
		super(mainTree.getMainFrame());
		
		this.mMainTree = mainTree;
		this.m_p11token = p11token;
		
		this.setTitle(rm.getString("title.Main"));
		this.setSize(new Dimension(320, 160));
		
		initLayout();
	}
	
	private void initLayout(){
		// Zeroed first so that a missing or unreadable file leaves the box unticked.
		mCachePIN = 0;
		mCachePINTime = 0;
		mCachePINAlways = 0;
		getCachePinParam();
		
		if(mCachePIN == 0){
			jCheckBoxCache = new JCheckBox(rm.getString("pincache.dialog.check"),false);
		}
		else{
			jCheckBoxCache = new JCheckBox(rm.getString("pincache.dialog.check"),true);
		}
		this.add(jCheckBoxCache);
		
		jButtonNext = new JButton(rm.getString("pincache.dialog.button")); 
		jButtonNext.setFocusPainted(false);
		this.add(jButtonNext);
		
		// The fixed bounds depend on the size set in the constructor before initLayout runs; with
		// 320x160 the button sits at x=(320-120)/2=100, y=(160-28)/2=66.
		int w = getWidth();  
        int h = getHeight();
		jCheckBoxCache.setBounds(15, 15, w-30, 30);  
	    jButtonNext.setBounds((w-120)/2, (h-28)/2, 120, 28);
	    
	    jButtonNext.addActionListener(new ActionListener() {
	    	/*
	    	 * (非 Javadoc)
	    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	    	 */
	    	public void actionPerformed(ActionEvent e) {
	    		PinCacheDialog.this.dismiss();
	    		
	    		if(jCheckBoxCache.isSelected()){
	    			mCachePIN = 1;
	    			// When caching is switched on and neither a time nor the always value is
	    			// stored, the timeout dialog starts from a time of 20.
	    			if((0 == mCachePINTime) && (0 == mCachePINAlways)){
	    				mCachePINTime = 20;
	    			}

	    			
	    			pinCacheTimeOutDialog = new PINCacheTimeOutDialog(mMainTree,m_p11token ,mCachePIN ,mCachePINTime ,mCachePINAlways);
	    			pinCacheTimeOutDialog.setparam(mCachePIN ,mCachePINTime ,mCachePINAlways);
	    			pinCacheTimeOutDialog.show();
	    		}else{
	    			// Unticked means all three values go to the PIN dialog as 0.
	    			mCachePIN = 0;
	    			mCachePINTime = 0;
	    			mCachePINAlways = 0;
	    			
	    			inPutPINDialog = new InPutPINDialog(mMainTree, m_p11token , mCachePIN ,mCachePINTime ,mCachePINAlways);
	    			inPutPINDialog.show(mCachePIN ,mCachePINTime ,mCachePINAlways);
	    		}
	    	}
    	});
	}
	
	public void getCachePinParam(){
		int len = -1;
		String fileName = "/usr/lib/WatchData/BelraVio/tools/option";
		File file = new File(fileName);
		byte[] buffer = new byte[16];
		
		if(file.exists()){
			FileInputStream mInput;
			try {
				mInput = new FileInputStream(file);
				
				// Each chunk read overwrites the values, so the last chunk decides. A full 16-byte
				// chunk supplies the flag from the buffer and the time and always values from
				// bytes 4-7 and 8-11. A shorter chunk resets all three to 0.
				while((len = mInput.read(buffer)) != -1){
					if(len == 16){
						mCachePIN = Converter.ConvertByteArrayToInt(buffer);
						byte[] bufferTime = new byte[4];
						System.arraycopy(buffer, 4, bufferTime, 0, 4);
						mCachePINTime = Converter.ConvertByteArrayToInt(bufferTime);						
						
						byte[] bufferAlways = new byte[4];
						System.arraycopy(buffer, 8, bufferAlways, 0, 4);
						mCachePINAlways = Converter.ConvertByteArrayToInt(bufferAlways);
						
					}else{
						mCachePIN = 0;
						mCachePINTime = 0;
						mCachePINAlways = 0;
					}
				}
				
				if(mInput != null){
					mInput.close();
				}
				
			} catch (FileNotFoundException e) {
				// Errors are only printed, so the values keep whatever was set before the failure.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			mCachePIN = 0;
			mCachePINTime = 0;
			mCachePINAlways = 0;
		}
	}
	
	@Override
	public void clearCache(){
		// Rereads the file so the box reflects the values saved on disk, not those last chosen in
		// this dialog.
		getCachePinParam();
		if(0 == mCachePIN){
			jCheckBoxCache.setSelected(false);
		}
		else{
			jCheckBoxCache.setSelected(true);
		}
	}
	
	
}
