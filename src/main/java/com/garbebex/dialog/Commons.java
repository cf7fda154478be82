/*
 * Shared pixel sizes for dialogs, edit fields, labels, buttons and soft-keyboard keys. The fields
 * are public and not final, so any code can change them at run time and later readers see the new
 * values. BaseJDialog reads the dialog defaults and BaseSoftKeyBoard reads BUTTON_KEYBOARD_HEIGHT.
 */
package com.garbebex.dialog;

public class Commons {
	
	//Dialog
	public static int DIALOG_VIEW_WIDTH_DEFAULT = 400; 
	public static int DIALOG_VIEW_HEIGHT_DEFAULT= 250;

	//单行文本
	public static int EDIT_VIEW_WIDTH = 200; 
	public static int EDIT_VIEW_HEIGHT= 20;
	
	public static int EDIT_VIEW_WIDTH_MIN = 120;// 编辑框最小宽度

	//提示文本
	public static int LABEL_VIEW_WIDTH = 200; 
	public static int LABEL_VIEW_HEIGHT= 30;

	//按键
	public static int BUTTON_VIEW_WIDTH = 100; 
	public static int BUTTON_VIEW_HEIGHT= 26;
	
	public static int BUTTON_KEYBOARD_WIDTH = 0;
	/**
	 * BaseSoftKeyBoard sizes its panel and keys from this value, so it needs a positive value set
	 * before a keyboard is constructed.
	 */
	public static int BUTTON_KEYBOARD_HEIGHT = 0;
	
	public static int BUTTON_VIEW_MAIN_WIDTH= 120;// 主Button 宽度	
	
	public static int DIALOG_VIEW_WIDTH_PIN = 508; 
	public static int DIALOG_VIEW_HEIGHT_PIN= 250;
	
	public static int MARGIN_LR_WIDTH_DEFAULT = 15;// dialog 默认左右边距
	public static int MARGIN_TB_WIDTH_DEFAULT = 15;// dialog 默认上下边距
	public static int MARGIN_LR_WIDTH_MIN = 5;//     最小边距	

}
