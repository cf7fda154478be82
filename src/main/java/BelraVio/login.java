/*
 * Modal dialog that logs the user or the SO into a token. Login stores the token and the kind,
 * then shows the dialog and blocks until it is closed. OnOK checks the PIN length, calls the
 * session's login and passes the answer to CheckPin, which SetPin reuses. Only a successful OnOK
 * sets m_bOK and, for an SO login, keeps the PIN in m_strSO for GetSO.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Token;

/**
 * 用户或SO登录对话框类。
 * Modal by itself; Login shows it, and a wrong PIN leaves it open for another try.
 */
public class login extends JDialog implements LanguageChangeListener,KeyListener
{
	String m_title = null;
	boolean m_bUser = true;
	boolean m_bOK = false;
	String m_strSO = null;
	P11Token m_p11token = null;
	JLabel m_labelPin = new JLabel("", SwingConstants.LEFT);
	JPasswordField m_password = new JPasswordField();
	JButton m_OKButton = new JButton();
	JButton m_CancelButton = new JButton();

	private ResourceManager rm;
	public void updateResource() {
		m_labelPin.setText(rm.getString(m_bUser ? "label.userpin" : "label.sopin"));
		m_OKButton.setText(rm.getString("btn.ok"));
		m_CancelButton.setText(rm.getString("btn.cancel"));
		m_title = rm.getString(m_bUser ? "title.loginusr" : "title.loginso");
		setTitle(m_title);
	}

	/* 创建登录对话框对象。
	 * @param title：对话框标题。
	 * @param user：true为用户登录，false为SO登录。
	 */
	public login(String title, boolean user) {
		super((Frame)null, title, true);
		rm = ResourceManager.getInstance();
		rm.addListener(this);
		m_bUser = user;
		this.setResizable(false);
		this.setIconImage(new ImageIcon(login.class.getResource("/res/logo.jpg")).getImage());
		// Sets the label and a resource title. The given title then replaces that title until a
		// language change sets the resource title again.
		updateResource();
		m_title = title;
		setTitle(title);
		m_OKButton.addActionListener(e -> OnOK());
		m_CancelButton.addActionListener(e -> dispose());
		m_password.addKeyListener(this);
		m_OKButton.addKeyListener(this);
		m_CancelButton.addKeyListener(this);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(null);
		m_labelPin.setBounds(20, 25, 100, 20);
		contentPanel.add(m_labelPin);
		m_password.setBounds(130, 25, 170, 20);
		contentPanel.add(m_password);
		m_OKButton.setBounds(20, 70, 100, 25);
		contentPanel.add(m_OKButton);
		m_CancelButton.setBounds(200, 70, 100, 25);
		contentPanel.add(m_CancelButton);
		this.getContentPane().add(contentPanel);
		this.setSize(350, 145);
		this.setLocationRelativeTo(null);
	}

	/* 显示对话框并登录；OK登录成功时返回true。
	 */
	public boolean Login(P11Token p11token, boolean user) {
		m_p11token = p11token;
		// Decides which login OnOK makes and whether the SO PIN is kept. The label keeps the
		// constructor's choice until updateResource runs again.
		m_bUser = user;
		show();
		// Stays false after Cancel, Escape or closing the window.
		return m_bOK;
	}

	public boolean IsLogined() {
		// Returns false before Login has been called, since no token is known yet.
		return m_p11token != null && (m_bUser ? m_p11token.isUserLogin() : m_p11token.isSoLogin());
	}

	/* 返回登录成功时输入的SO PIN。
	 */
	public String GetSO() {
		return m_strSO;
	}

	public void keyTyped(KeyEvent e) {
		char keycode = e.getKeyChar();
		// Enter on any component but Cancel submits; Enter on Cancel and Escape close the dialog
		// without logging in.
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
	 * Too short or too long PINs never reach the token; the field is cleared after every failure.
	 */
	private void OnOK()
	{
		char[] pin = m_password.getPassword();
		m_password.setText(null);
		m_password.requestFocus();
		if (pin.length < 6 || pin.length > 32)
		{
			JOptionPane.showMessageDialog(this,
					rm.getString("label.pinlength")+" "+rm.getString("label.pinrange"),
					rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The answer of the login call goes straight to CheckPin, and a wrong PIN leaves the
		// dialog open.
		if (!CheckPin(this, m_p11token.getP11Session().login(m_bUser, pin), m_title, m_bUser))
			return;
		m_bOK = true;
		if (!m_bUser)
			m_strSO = new String(pin);
		this.dispose();
	}

	/**
	 * Shows the token's answer to a PIN as InPutPINDialog does: 0x60000000 or 164 is a locked PIN,
	 * 0x6000000N a wrong one with N tries left. Returns true when the PIN was right (rv 0).
	 */
	static boolean CheckPin(Component owner, long rv, String title, boolean user)
	{
		ResourceManager rm = ResourceManager.getInstance();
		String strError = rm.getString(user ? "err.loginusr" : "err.loginso");
		if (rv == 0x60000000L || rv == 164L)
			strError = rm.getString("err.pinlocked");
		else if ((rv & 0xFFFFFFF0L) == 0x60000000L)
			strError += rm.getString("err.retrytimes1") + (rv & 0xF) + rm.getString("err.retrytimes2");
		// Any other nonzero answer shows the plain user or SO error.
		if (rv != 0)
			JOptionPane.showMessageDialog(owner, strError, title, JOptionPane.ERROR_MESSAGE);
		return rv == 0;
	}
}
