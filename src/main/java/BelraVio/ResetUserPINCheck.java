/*
 * Modal dialog that asks for a new user PIN twice, checks it and writes it to a PKCS#11 token
 * through the token session's initpin call. The constructor registers with the shared
 * ResourceManager for language changes, lays out the widgets and shows the dialog centred, so it
 * returns only after the dialog closes. Enter in either field or on the button runs OnOK through
 * keyTyped, and so does a click through the adapter; Escape closes the dialog. OnOK checks length,
 * character class and equality in that order, and records the token result in m_bSuccessed, which
 * callers read through Successed().
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

public class ResetUserPINCheck extends JDialog implements LanguageChangeListener,
		KeyListener {
	private static final long serialVersionUID = 1L;
	P11Token m_p11token = null;
	/**
	 * Upper length bound used both by the keystroke check in keyTyped and by OnOK; the constructor
	 * assigns 32 again.
	 */
	private long m_lMaxLen = 32; // 用户口令长度
	String m_title = null;

	JPanel mainpanel = new JPanel();
	JLabel jLabelPinLength = new JLabel(SystemLocale.getDlgPinLength(),
			SwingConstants.LEFT);
	JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(),
			SwingConstants.LEFT);
	JLabel jLabelNewPin = new JLabel(SystemLocale.getDlgNewPin(), SwingConstants.LEFT);
	JPasswordField NewPasswordField = new JPasswordField();
	JLabel jLabelConfirmPin = new JLabel(SystemLocale.getDlgConfirmPin(), SwingConstants.LEFT);
	JPasswordField rePasswordField = new JPasswordField();
	JButton OKButton = new JButton();

	/**
	 * Set true only after initpin succeeds; length and character-class failures reset it to false,
	 * and a mismatch leaves it as it was.
	 */
	private boolean m_bSuccessed = false;

	public boolean Successed() {
		return m_bSuccessed;
	}

	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Called back by ResourceManager after a language switch and reads the same keys as jbInit;
	 * the length hint is wrapped in html so it can wrap inside its 40-pixel-high label.
	 */
	public void updateResource() {
		jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " "
				+ rm.getString("label.pinrange") + "</html>");
		jLabelNewPin.setText(rm.getString("label.resetuserpin.newuserpin"));
		jLabelConfirmPin.setText(rm.getString("label.resetuserpin.confirmuserpin"));
		OKButton.setText(rm.getString("btn.resetuserpin"));
	}

	/**
	 * Backspace returns before the length checks, so deleting is always possible. For any other
	 * key, a focused field already holding m_lMaxLen characters is cleared and refocused, and an
	 * error is shown.
	 */
	public void keyTyped(KeyEvent arg0) {
		char ch = arg0.getKeyChar();
		if (ch == KeyEvent.VK_ENTER) {
			this.OnOK();
			return;
		} else if (ch == KeyEvent.VK_ESCAPE) {
			this.dispose();
			return;
		}

		// The message and title are built up front because both overflow branches show the same
		// text.
		String strMsg = null, strTitle = null;
		strMsg = rm.getString("label.pinlength");
		strMsg += " ";
		strMsg += rm.getString("label.pinrange");
		strTitle = rm.getString("label.pinlength");
		if (ch == KeyEvent.VK_BACK_SPACE) {
			return;
		} else if (NewPasswordField.getPassword().length >= m_lMaxLen
				&& NewPasswordField.isFocusOwner()) {
			arg0.setKeyChar((char) 12);
			NewPasswordField.setText(null);
			NewPasswordField.requestFocus();
			JOptionPane.showMessageDialog(this, strMsg, strTitle,
					JOptionPane.ERROR_MESSAGE);
		} else if (rePasswordField.getPassword().length >= m_lMaxLen
				&& rePasswordField.isFocusOwner()) {
			arg0.setKeyChar((char) 12);
			rePasswordField.setText(null);
			rePasswordField.requestFocus();
			JOptionPane.showMessageDialog(this, strMsg, strTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void keyPressed(KeyEvent arg0) {

	}

	public void keyReleased(KeyEvent arg0) {

	}

	/**
	 * The parent dialog owns this modal child. Exceptions during setup are printed, and the dialog
	 * is shown anyway.
	 */
	public ResetUserPINCheck(Dialog resetUserPin, P11Token p11token) {
		super(resetUserPin, null, true);
		rm.addListener(this);
		try {
			m_p11token = p11token;
			m_title = rm.getString("title.resetuserpin");
			m_lMaxLen = 32;
			setTitle(m_title);
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Because the dialog is modal this blocks, so Successed() gives a final answer only once
		// the constructor has returned.
		this.show();
	}

	/**
	 * Centring uses the current size, so the size must be set before this runs; jbInit sets it. On
	 * a 1920x1080 screen a 380x200 dialog is placed at (770, 440); clamping stops the origin going
	 * negative when the window is larger than the screen.
	 */
	public void show() {
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);

		super.show();
	}

	/**
	 * Null layout with rows 30 pixels apart: new PIN at y=25, confirm at 55, the hint at 85 with
	 * height 40, and the button at 85+40+20-20 = 125.
	 */
	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setIconImage(new ImageIcon(login.class
				.getResource("/res/logo.jpg")).getImage());

		NewPasswordField.enableInputMethods(true);
		rePasswordField.enableInputMethods(true);
		NewPasswordField.setPreferredSize(new Dimension(120, 22));
		rePasswordField.setPreferredSize(new Dimension(120, 22));
		NewPasswordField.addKeyListener(this);
		rePasswordField.addKeyListener(this);

		OKButton.setText(rm.getString("btn.resetuserpin"));
		OKButton
				.addActionListener(new ResetUserPINCheck_OKButton_actionAdapter(
						this));
		OKButton.addKeyListener(this);
		
		jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " "
				+ rm.getString("label.pinrange") + "</html>");
		jLabelNewPin.setText(rm.getString("label.resetuserpin.newuserpin"));
		jLabelConfirmPin.setText(rm.getString("label.resetuserpin.confirmuserpin"));

		mainpanel.setLayout(null);
		int inputX = 190;
		int labelY = 25;

		jLabelNewPin.setBounds(17, labelY, 150, 20);
		mainpanel.add(jLabelNewPin);
		NewPasswordField.setBounds(inputX, labelY, 170, 20);
		mainpanel.add(NewPasswordField);

		labelY = labelY + 20 + 10;
		jLabelConfirmPin.setBounds(17, labelY, 150, 20);
		mainpanel.add(jLabelConfirmPin);
		rePasswordField.setBounds(inputX, labelY, 170, 20);
		mainpanel.add(rePasswordField);

		labelY = labelY + 20 + 10;
		int labelLength = 320;

		jLabelPinLength.setBounds(20, labelY, labelLength, 40);
		jLabelPinLength.setVerticalAlignment(SwingConstants.TOP);
		mainpanel.add(jLabelPinLength);
		
		int buttonY = labelY + 40 + 20 - 20;
		OKButton.setBounds(115, buttonY, 150, 25);
		mainpanel.add(OKButton);
		
		this.setSize(380, 200);
		this.getContentPane().add(mainpanel);
	}

	private void OnOK() {
		char[] newpassw = NewPasswordField.getPassword();
		char[] repassw = rePasswordField.getPassword();
		// The session is fetched before any validation, so a token without a session fails here
		// even when the input is bad.
		P11Session session = m_p11token.getP11Session();
		// A field whose length is outside 6..m_lMaxLen is cleared and focused before the shared
		// error appears. When both fail, the new-PIN field ends up with focus because it asks
		// last.
		if (repassw.length < 6 || repassw.length > m_lMaxLen) {
			rePasswordField.setText(null);
			rePasswordField.requestFocus(true);
		}

		if (newpassw.length < 6 || newpassw.length > m_lMaxLen) {
			NewPasswordField.setText(null);
			NewPasswordField.requestFocus(true);
		}

		StringBuffer msg = new StringBuffer();
		String strTitle = null, strNoEqual = null;
		msg.append(rm.getString("label.pinlength"));
		msg.append(" ");
		msg.append(rm.getString("label.pinrange"));
		strTitle = rm.getString("label.pinlength");
		strNoEqual = rm.getString("err.pinnotequa");
		if (repassw.length < 6 || repassw.length > m_lMaxLen
				|| newpassw.length < 6 || newpassw.length > m_lMaxLen) {
			JOptionPane
					.showMessageDialog(this, msg.toString(), strTitle,
							JOptionPane.ERROR_MESSAGE);
			m_bSuccessed = false;
			return;
		}
		
		// The scan stops at the first ASCII digit or letter. The flag stays 0 only when every
		// character lies outside 0-9, A-Z and a-z, for example "!@#$%^".
		char[] strPass = newpassw.clone();
		int lenPass = newpassw.length;
		int i = 0;
		int flag = 0;
		for (i = 0; i < lenPass; i++) {
			char ch = strPass[i];
			if (ch >= '0' && ch <= '9') {
				flag = 1;
				break;
			} else if (ch >= 'A' && ch <= 'Z') {
				flag = 1;
				break;
			} else if (ch >= 'a' && ch <= 'z') {
				flag = 1;
				break;
			}
		}
		if (0 == flag)
		{
			JOptionPane.showMessageDialog(this,rm.getString("label.resetpin.pintype"),
					m_title, JOptionPane.ERROR_MESSAGE);
			m_bSuccessed = false;
			return;
		}


		// A mismatch clears both fields and keeps the dialog open for another try.
		if (!Arrays.equals(newpassw, repassw)) {
			JOptionPane.showMessageDialog(this, strNoEqual, m_title,
					JOptionPane.ERROR_MESSAGE);
			rePasswordField.setText(null);
			NewPasswordField.setText(null);
			NewPasswordField.setFocusable(true);
			NewPasswordField.requestFocus();
			return;
		}

		// Both outcomes close the dialog after their message; only success sets the flag.
		if (!session.initpin(newpassw)) {
			JOptionPane.showMessageDialog(this,rm.getString("err.unlockpin"),
					m_title, JOptionPane.ERROR_MESSAGE);
			dispose();
		} else {
			m_bSuccessed = true;
			JOptionPane.showMessageDialog(this, rm.getString("msg.unlock.ok"),
					m_title, JOptionPane.INFORMATION_MESSAGE);
			dispose();
		}
	}

	void OKButton_actionPerformed(ActionEvent e) {
		this.OnOK();
	}
}
