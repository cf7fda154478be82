/*
 * Dialog that collects a PIN-cache timeout or an "always" choice, then passes the values to a new
 * InPutPINDialog. The checkbox listener switches the text field between a disabled "0" and an
 * editable default of "20". OK accepts one to three digits and rejects 0 unless the checkbox is
 * selected. After that it sets the always flag, closes this dialog and shows the PIN dialog.
 * setparam stores new values, and clearCache rebuilds the display from them.
 */
package com.garbebex.dialog;

import BelraVio.mainTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import sun.font.FontDesignMetrics;

import watchdata.pkcs.pkcs11.P11Token;

/**
 * 
 * ClassName: PINCacheTimeOutDialog <br/>
 * Function: PIN码缓时设置- - 超时时间设置. <br/>
 * 
 */
public class PINCacheTimeOutDialog extends BaseJDialog {

	private static final long serialVersionUID = -403300259690018580L;

	private JLabel jLabelTimeout;

	private JTextField jTextFieldTimeout; // 填写超时时间

	private JCheckBox jCheckBoxAlways;

	private JButton okBtn = new JButton(rm.getString("btn.ok")); // 确定按钮

	private JButton cancelBtn = new JButton(rm.getString("btn.cancel")); // 取消按钮

	/**
	 * Replaced by a new instance each time OK accepts the input.
	 */
	private InPutPINDialog inPutPINDialog = null; // 输入PIN码对话框

	private mainTree mMainTree;

	P11Token m_p11token = null;

	private int mCachePIN;

	private int mCachePINTime;

	private int mCachePINAlways;

	/**
	 * Creates a new instance of PINCacheTimeOutDialog
	 * 
	 * @param mainTree
	 * @param p11token
	 * @param CachePIN
	 * @param CachePINTime
	 * @param CachePINAlways
	 */
	public PINCacheTimeOutDialog(mainTree mainTree, P11Token p11token, int CachePIN, int CachePINTime,
			int CachePINAlways) {
		super(mainTree.getMainFrame());

		mMainTree = mainTree;
		m_p11token = p11token;
		// The cache flag starts at 1 whatever CachePIN is passed; only setparam stores the
		// argument.
		mCachePIN = 1;
		mCachePINTime = CachePINTime;
		mCachePINAlways = CachePINAlways;
		setTitle(rm.getString("title.Main"));
		// initLayout reads getWidth and the stored time, so both are set before it runs.
		setSize(new Dimension(Commons.DIALOG_VIEW_WIDTH_DEFAULT, 180));

		initLayout();

		// Selecting the box forces the time to 0 and paints the field with the label's background.
		// Deselecting restores an editable 20 with the caret at its end.
		jCheckBoxAlways.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					jTextFieldTimeout.setText("0");
					jTextFieldTimeout.setEnabled(false);
					jTextFieldTimeout.setBackground(jLabelTimeout.getBackground());
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					jTextFieldTimeout.setText("20");
					jTextFieldTimeout.setEnabled(true);
					jTextFieldTimeout.setBackground(Color.YELLOW);
					jTextFieldTimeout.setCaretPosition(jTextFieldTimeout.getText().length());
				}

			}
		});

		cancelBtn.setFocusPainted(false);
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dismiss();// 关闭对话框
			}
		});

		okBtn.setFocusPainted(false);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Accepted input is one to three ASCII digits, so 0 to 999. For example, "045"
				// parses to 45, while "1000" and "4a" are rejected. Each rejection clears the
				// field, shows the range message and puts focus back in the field.
				String strCachePINTime = jTextFieldTimeout.getText();

				if (0 < strCachePINTime.length() && 3 >= strCachePINTime.length()) {
					// 判断有效性
					char[] cstrCachePINTime = strCachePINTime.toCharArray();
					int i;
					for (i = 0; i < strCachePINTime.length(); i++) {
						if (cstrCachePINTime[i] < '0' || cstrCachePINTime[i] > '9') {
							break;
						}
					}

					// i reaches the length only when no character broke out of the loop.
					if (i == strCachePINTime.length()) {
						mCachePINTime = Integer.parseInt(strCachePINTime);
						// With the box selected the field holds the "0" the checkbox set, so time
						// 0 is accepted as "always". Without the box, 0 is rejected.
						if (jCheckBoxAlways.isSelected()) {
							mCachePINAlways = 1;
						} else {
							if (0 == mCachePINTime)
							{
								jTextFieldTimeout.setText("");
								MessageBox();
								jTextFieldTimeout.requestFocus();
								jTextFieldTimeout.setCaretPosition(jTextFieldTimeout.getText().length());
								return;
							}
							mCachePINAlways = 0;
						}

						// The same three values go to both the PIN dialog's constructor and its
						// show.
						dismiss();
						inPutPINDialog = new InPutPINDialog(mainTree, m_p11token, mCachePIN,
								mCachePINTime, mCachePINAlways);
						inPutPINDialog.show(mCachePIN, mCachePINTime, mCachePINAlways);
					} else {
						jTextFieldTimeout.setText("");
						MessageBox();
						jTextFieldTimeout.requestFocus();
						jTextFieldTimeout.setCaretPosition(jTextFieldTimeout.getText().length());
					}
				} else {
					// 若文本框为空或内容大于3位，则提示用户重新输入
					jTextFieldTimeout.setText("");
					MessageBox();
					jTextFieldTimeout.requestFocus();
					jTextFieldTimeout.setCaretPosition(jTextFieldTimeout.getText().length());
				}
			}
		});
	}

	/**
	 * 初始化对话框
	 */
	private void initLayout() {
		// 创建组件
		jLabelTimeout = new JLabel(rm.getString("pincacheto.dialog.label"), JLabel.LEFT);
		jTextFieldTimeout = new JTextField();
		jTextFieldTimeout.setBackground(Color.YELLOW);
		// The field starts with the time given to the constructor, so mCachePINTime has to be
		// assigned before initLayout.
		jTextFieldTimeout.setText(Integer.toString(mCachePINTime));
		jCheckBoxAlways = new JCheckBox(rm.getString("pincacheto.dialog.check"), false);

		int w = getWidth();

		FontMetrics fm = FontDesignMetrics.getMetrics(jLabelTimeout.getFont());
		int maxlabelw = measureText(fm, jLabelTimeout.getText());

		// The label gets exactly its measured text width, and the short edit box follows one
		// margin after it, with the pair centred in the dialog.
		int w_total = maxlabelw + Commons.MARGIN_LR_WIDTH_DEFAULT + Commons.EDIT_VIEW_WIDTH_MIN;
		w_total = w_total > maxlabelw ? w_total : maxlabelw;
		int startpoint = (w - w_total) / 2;

		int x = startpoint;
		int y = Commons.MARGIN_TB_WIDTH_DEFAULT;
		if (null != jLabelTimeout) {
			jLabelTimeout.setBounds(x, y, maxlabelw, Commons.LABEL_VIEW_HEIGHT);
			add(jLabelTimeout);
		}

		if (null != jTextFieldTimeout) {
			x += maxlabelw + Commons.MARGIN_LR_WIDTH_DEFAULT;
			jTextFieldTimeout.setBounds(x, y, Commons.EDIT_VIEW_WIDTH_MIN, Commons.LABEL_VIEW_HEIGHT);
			add(jTextFieldTimeout);
		}

		if (null != jCheckBoxAlways) {
			x = startpoint;
			y += Commons.EDIT_VIEW_HEIGHT + Commons.MARGIN_TB_WIDTH_DEFAULT;
			jCheckBoxAlways.setBounds(x, y, Commons.DIALOG_VIEW_WIDTH_DEFAULT, Commons.LABEL_VIEW_HEIGHT);
			add(jCheckBoxAlways);
		}

		// Each button is centred in its half of the dialog. For example, with w = 400 and a button
		// width of 80, OK sits at 60 and Cancel at 260.
		x = (w / 2 - Commons.BUTTON_VIEW_WIDTH) / 2;
		y += Commons.EDIT_VIEW_HEIGHT + Commons.MARGIN_TB_WIDTH_DEFAULT;

		okBtn.setBounds(x, y, Commons.BUTTON_VIEW_WIDTH, Commons.BUTTON_VIEW_HEIGHT);
		add(okBtn);

		x += w / 2;
		cancelBtn.setBounds(x, y, Commons.BUTTON_VIEW_WIDTH, Commons.BUTTON_VIEW_HEIGHT);
		add(cancelBtn);

	}

	/**
	 * 重新显示到最初显示状态
	 */
	@Override
	public void clearCache() {
		// setSelected comes first because a state change fires the item listener, which writes 0
		// or 20. The lines after it then overwrite the field with the stored values.
		if (mCachePINAlways == 0) {
			jCheckBoxAlways.setSelected(false);
			jTextFieldTimeout.setBackground(Color.YELLOW);
			jTextFieldTimeout.setText(Integer.toString(mCachePINTime));
			jTextFieldTimeout.setEnabled(true);
		} else {
			jCheckBoxAlways.setSelected(true);
			jTextFieldTimeout.setText("0");
			jTextFieldTimeout.setEnabled(false);
			jTextFieldTimeout.setBackground(jLabelTimeout.getBackground());
		}
	}

	/**
	 * Only stores the values; the display changes when clearCache runs.
	 */
	public void setparam(int CachePIN, int CachePINTime, int CachePINAlways) {
		mCachePIN = CachePIN;
		mCachePINTime = CachePINTime;
		mCachePINAlways = CachePINAlways;
	}

	/**
	 * 错误提示信息
	 */
	private void MessageBox() {
		// One message for every rejected timeout, with pincache.dialog.check as the title.
		String strCode = rm.getString("pincache.timeout.range");
		JOptionPane.showMessageDialog(this, strCode, rm.getString("pincache.dialog.check"),
				JOptionPane.ERROR_MESSAGE);
	}
}
