/*
 * Dialog that changes the user PIN or, with user false, the SO PIN. The constructor lays it out
 * and shows it modally, so it returns only after the dialog is closed; the caller then reads
 * Successed and, for the SO PIN, getSO. OnOK checks the three entries locally and passes the old
 * and new PIN to the session's setpin. login.CheckPin then reports the token's answer, and only a
 * zero answer marks success. Enter and Escape are handled through the key listener on every field
 * and button.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Token;

/**
 * 修改PIN对话框类：用户PIN，或SO登录时的SO PIN。
 * Modal and shown by its constructor; the token checks the old PIN as it checks a login.
 */
public class SetPin extends JDialog implements LanguageChangeListener,KeyListener
{
	String m_title = null;
	boolean m_bUser = true;
	boolean m_bMustChange = false;
	boolean m_bSuccessed = false;
	String m_strSO = null;
	P11Token m_p11token = null;
	JLabel m_labelOld = new JLabel("", SwingConstants.LEFT);
	JPasswordField m_oldPassword = new JPasswordField();
	JLabel m_labelNew = new JLabel("", SwingConstants.LEFT);
	JPasswordField m_newPassword = new JPasswordField();
	JLabel m_labelConfirm = new JLabel("", SwingConstants.LEFT);
	JPasswordField m_rePassword = new JPasswordField();
	JLabel m_labelTip = new JLabel("", SwingConstants.LEFT);
	JLabel m_labelChange = new JLabel("", SwingConstants.LEFT);
	JButton m_OKButton = new JButton();
	JButton m_CancelButton = new JButton();

	/**
	 * Set in the constructor, before updateResource first reads it.
	 */
	private ResourceManager rm;
	public void updateResource() {
		m_labelOld.setText(rm.getString("label.oldpin"));
		m_labelNew.setText(rm.getString("label.newpin"));
		m_labelConfirm.setText(rm.getString("label.confirmpin"));
		m_labelTip.setText("<html>"+rm.getString("label.pinlength")+" "+rm.getString("label.pinrange")+"</html>");
		// Without mustChange the warning gets no text, and the constructor never adds it to the
		// panel.
		m_labelChange.setText(m_bMustChange ? rm.getString("msg.setpin.warning") : "");
		m_OKButton.setText(rm.getString("btn.ok"));
		m_CancelButton.setText(rm.getString("btn.cancel"));
		// Reads m_bUser, which is why the constructor stores the flags before calling
		// updateResource.
		m_title = rm.getString(m_bUser ? "title.setpin" : "title.setsopin");
		setTitle(m_title);
	}

	/* 创建并显示修改PIN对话框。
	 * @param owner：父窗口。
	 * @param mustChange：用户PIN必须修改时为true。
	 * @param user：true修改用户PIN，false修改SO PIN。
	 */
	public SetPin(Frame owner, boolean mustChange, P11Token p11token, boolean user) {
		super(owner, true);
		rm = ResourceManager.getInstance();
		rm.addListener(this);
		m_bMustChange = mustChange;
		m_p11token = p11token;
		m_bUser = user;
		this.setResizable(false);
		updateResource();
		m_OKButton.addActionListener(e -> OnOK());
		m_CancelButton.addActionListener(e -> dispose());
		m_oldPassword.addKeyListener(this);
		m_newPassword.addKeyListener(this);
		m_rePassword.addKeyListener(this);
		m_OKButton.addKeyListener(this);
		m_CancelButton.addKeyListener(this);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(null);
		JLabel[] labels = {m_labelOld, m_labelNew, m_labelConfirm};
		JPasswordField[] fields = {m_oldPassword, m_newPassword, m_rePassword};
		// Rows land at y 25, 55 and 85; the loop leaves y at 115 for the tip.
		int y = 25;
		for (int i = 0; i < 3; i++, y += 30) {
			labels[i].setBounds(20, y, 100, 20);
			contentPanel.add(labels[i]);
			fields[i].setBounds(130, y, 170, 20);
			contentPanel.add(fields[i]);
		}
		m_labelTip.setBounds(20, y, 320, 40);
		m_labelTip.setVerticalAlignment(SwingConstants.TOP);
		contentPanel.add(m_labelTip);
		// For example, the tip sits at 115 and is 40 high, so the buttons go to 165, or to 195
		// when the warning row is added. The dialog height is then 235 or 265.
		y += 50;
		if (mustChange) {
			m_labelChange.setBounds(20, y, 320, 20);
			contentPanel.add(m_labelChange);
			y += 30;
		}
		m_OKButton.setBounds(20, y, 100, 25);
		contentPanel.add(m_OKButton);
		m_CancelButton.setBounds(200, y, 100, 25);
		contentPanel.add(m_CancelButton);
		this.getContentPane().add(contentPanel);
		this.setSize(350, y + 70);
		this.setLocationRelativeTo(null);
		// Because the dialog is modal, show blocks until OnOK or Cancel disposes it.
		show();
	}

	public boolean Successed() {
		return m_bSuccessed;
	}

	/* 返回修改成功后的新SO PIN。
	 */
	public String getSO() {
		// Stays null unless an SO PIN change succeeded.
		return m_strSO;
	}

	public void keyTyped(KeyEvent e) {
		char keycode = e.getKeyChar();
		// Enter on any component but Cancel submits; Enter on Cancel and Escape close the dialog
		// without a change.
		if(keycode == KeyEvent.VK_ENTER && !m_CancelButton.isFocusOwner())
			OnOK();
		else if(keycode == KeyEvent.VK_ENTER || keycode == KeyEvent.VK_ESCAPE)
			this.dispose();
	}
	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * UnlockPIN's rules for the new PIN: 6 to 32 characters with at least one ASCII letter or
	 * digit, not the default 123456, and both entries equal. The fields are cleared every time.
	 */
	private void OnOK()
	{
		char[] oldPin = m_oldPassword.getPassword();
		char[] newPin = m_newPassword.getPassword();
		char[] rePin = m_rePassword.getPassword();
		// Cleared before validation, so after any refusal the user types all three entries again.
		m_oldPassword.setText(null);
		m_newPassword.setText(null);
		m_rePassword.setText(null);
		m_oldPassword.requestFocus();
		boolean bOK = false;
		// The old and confirm entries must also be 6 to 32 characters. "!!!!!!" as the new PIN
		// passes the length test but has no letter or digit, so bOK stays false and the length,
		// range and type message is shown.
		if (oldPin.length >= 6 && oldPin.length <= 32 && newPin.length >= 6 && newPin.length <= 32
				&& rePin.length >= 6 && rePin.length <= 32)
		{
			for (char c : newPin)
				bOK |= (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
		}
		String Message = null;
		if (!bOK)
			Message = rm.getString("label.pinlength")+" "+rm.getString("label.pinrange")+rm.getString("label.pintype");
		else if (Arrays.equals(newPin, "123456".toCharArray()))
			Message = rm.getString("label.defualtpinerr");
		else if (!Arrays.equals(newPin, rePin))
			Message = rm.getString("err.pinnotequa");
		if (Message != null)
		{
			JOptionPane.showMessageDialog(this, Message, m_title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The token decides whether the old PIN is right; a nonzero answer shows CheckPin's
		// message and keeps the dialog open with empty fields.
		if (!login.CheckPin(this, m_p11token.getP11Session().setpin(m_bUser, oldPin, newPin), m_title, m_bUser))
			return;
		m_bSuccessed = true;
		// Only the SO PIN is kept, as text, for the caller.
		if (!m_bUser)
			m_strSO = new String(newPin);
		JOptionPane.showMessageDialog(this, rm.getString("msg.setpin.ok"), m_title, JOptionPane.INFORMATION_MESSAGE);
		this.dispose();
	}
}
