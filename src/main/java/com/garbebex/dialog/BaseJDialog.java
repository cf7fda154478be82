/*
 * A base dialog that gives subclasses a shared setup: the icon from /res/logo.png, a fixed size
 * from the Commons defaults, modal, not resizable, and a null layout so children are placed by
 * absolute bounds. Each time it is shown or hidden it first calls the clearCache hook, which
 * subclasses override to clear earlier data, and then centers itself on the screen.
 */
package com.garbebex.dialog;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class BaseJDialog extends JDialog {
	
	private static final long serialVersionUID = 6238935025128125690L;

	private static String defaulturl = "/res/logo.png";
	
	public ResourceManager rm;

	
	public BaseJDialog(JFrame jframe){
		super(jframe);
		init();
	}
	
	public BaseJDialog(boolean modal) {
		// init sets modal to true, so setModal runs after it to let the argument take effect.
		this();// auto init
		setModal(modal);
	}

	public BaseJDialog() {
		init();
	}
	
	private void init(){
		rm = ResourceManager.getInstance();
		requestFocus(true);
		URL url = BaseJDialog.class.getResource(defaulturl);
		setIconImage(new ImageIcon(getToolkit().getImage(url)).getImage());
		this.setResizable(false);
		setModal(true);
		setFocusable(true);
		setSize(Commons.DIALOG_VIEW_WIDTH_DEFAULT, Commons.DIALOG_VIEW_HEIGHT_DEFAULT);
		setLayout(null);
	}
	
	public void setIconImage(String url){
		setIconImage(new ImageIcon(getToolkit().getImage(BaseJDialog.class.getResource(url))).getImage());
	}

	@Override
	public void setVisible(boolean visible) {
		// clearCache and centering also run when the dialog is being hidden.
		clearCache();
		setLocation();
		super.setVisible(visible);
	}
	
	@Override
	public void show() {
		clearCache();
		setLocation();
		// The hide goes through the overridden setVisible, so clearCache and centering run again
		// before it is shown.
		if (isShowing()) {
			setVisible(false);
		}
		super.show();
	}
	
	public void dismiss() {
		dispose();
	}
	
	public void clearCache() {
		// 可重写，在显示前将上一个显示数据清空
	}
	
	
	private void setLocation() {

		Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
		Dimension screenSize = kit.getScreenSize(); // 获取屏幕的尺寸

		int width = screenSize.width;
		int height = screenSize.height;
		// Centers against the full screen size; for example, a 1920x1080 screen and a 400x250
		// dialog give (760, 415).
		int x = (width - this.getWidth())/2;
		int y = (height - this.getHeight())/2;

		this.setLocation(x, y);

	}
	
	/**
	 * 测量 text 长度（最小 120）
	 * 
	 * @param fm
	 * @param msg
	 * @return
	 */
	public int measureText(FontMetrics fm, String msg) {
		// Adds up the width of each char, then returns at least 120; a text that measures 80 gives
		// 120.
		int textwidth = 0;
		for (int i = 0; i < msg.length(); i++) {
			textwidth += fm.charWidth((msg.charAt(i)));
		}
		if(textwidth < 120) return 120;
		return textwidth;
	}
	
}
