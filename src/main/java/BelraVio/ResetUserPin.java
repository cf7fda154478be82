/*
 * Challenge-response gate in front of a user-PIN reset. jbInit shows the token serial and an
 * 8-digit challenge made from token random bytes; the user types a response code.
 * checkResponseCode rebuilds the expected 10-digit response from challenge and serial using
 * 3DES-ECB followed by SHA-1. On a match, OnOK opens ResetUserPINCheck on the same token and then
 * closes this dialog.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class ResetUserPin extends JDialog implements LanguageChangeListener  {
	private static final long serialVersionUID = 1L;
	P11Token m_p11token = null;
	
	String m_title = null;

	JPanel mainpanel = new JPanel();

	JLabel jLabel1 = new JLabel(SystemLocale.getDlgOldPin(), SwingConstants.LEFT);
	JTextField mSerialNumberField = new JTextField();

	JLabel jLabel2 = new JLabel(SystemLocale.getDlgNewPin(), SwingConstants.LEFT);
	JTextField mChallengeCodeField = new JTextField();

	JLabel jLabel3 = new JLabel(SystemLocale.getDlgConfirmPin(),
			SwingConstants.LEFT);
	JTextField mResponseCodeField = new JTextField();

	JButton OKButton = new JButton();
	ResetUserPin mResetUserPin = this;

	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Language-change callback; it must use the same keys as jbInit so that labels stay consistent
	 * after a switch.
	 */
	public void updateResource() {
		jLabel1.setText(rm.getString("label.resetuserpin.sn"));
		jLabel2.setText(rm.getString("label.resetuserpin.challenge"));
		jLabel3.setText(rm.getString("label.resetuserpin.response"));
		OKButton.setText(rm.getString("btn.resetuserpin.proceed"));
	}

	public ResetUserPin(Frame frame, P11Token p11token) {
		super(frame, (String) null, true);
		rm.addListener(this);
		try {
			m_p11token = p11token; 
			m_title = rm.getString("title.resetuserpin");
			setTitle(m_title);
			jbInit();
		} catch (Exception ex) {
			// Only a device-removed error produces a message; any other setup failure returns
			// silently without showing the dialog.
			if ("CKR_DEVICE_REMOVED".equals(ex.getMessage())) {
				JOptionPane.showMessageDialog(frame,
						rm.getString("msg.inserttoken"),
						rm.getString("title.resetuserpin"), JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		this.show();
	}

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

	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setIconImage(new ImageIcon(login.class
				.getResource("/res/logo.jpg")).getImage());

		mSerialNumberField.enableInputMethods(false);
		mChallengeCodeField.enableInputMethods(false);
		mResponseCodeField.enableInputMethods(true);

		mSerialNumberField.setMinimumSize(new Dimension(120, 22));
		mChallengeCodeField.setPreferredSize(new Dimension(120, 22));
		mResponseCodeField.setPreferredSize(new Dimension(120, 22));

		// These two fields are read-only because checkResponseCode reads the serial and challenge
		// back from them, so their text must stay as generated.
		mSerialNumberField.setEditable(false);
		mChallengeCodeField.setEditable(false);
		
		// PKCS#11 pads the token serial with spaces, so it is trimmed. checkResponseCode takes its
		// last 8 bytes, so the trimmed serial needs at least 8 characters.
		String strLabel = Function
				.CharArraryToString(m_p11token.getTokenInfo().serialNumber);
		mSerialNumberField.setText(strLabel.trim());
		// 显示挑战码
		byte[] randomData = new byte[8];
		// Eight random bytes from the token's generator, obtained over the token's current session
		// handle.
		m_p11token
				.getP11Module()
				.getP11Instance()
				.C_GenerateRandom(m_p11token.getP11Session().getSessionHandle(),
						randomData);
		int nRandom = 0;
		// Each byte's unsigned value modulo 10 becomes an ASCII digit: 0xC8 (200) gives '0' and
		// 0x2F (47) gives '7'.
		for (int i = 0; i < randomData.length; i++) {
			nRandom = randomData[i] & 0xFF;
			nRandom = nRandom % 10 + '0';
			randomData[i] = (byte) (nRandom & 0xFF);
		}
		String result = new String(randomData);
		mChallengeCodeField.setText(result);

		OKButton.setText(rm.getString("btn.resetuserpin.proceed"));
		OKButton.addActionListener(new ResetUserPin_OKButton_actionAdapter(
				this));
		jLabel1.setText(rm.getString("label.resetuserpin.sn"));
		jLabel2.setText(rm.getString("label.resetuserpin.challenge"));
		jLabel3.setText(rm.getString("label.resetuserpin.response"));

		mainpanel.setLayout(null);

		int labelY = 25;
		
		jLabel1.setBounds(17, labelY, 150, 20);
		mainpanel.add(jLabel1);
		
		int inputX = 190;
		mSerialNumberField.setBounds(inputX, 25, 170, 20);
		mainpanel.add(mSerialNumberField);
		labelY = 65;
		
		jLabel2.setBounds(17, labelY, 150, 20);
		mainpanel.add(jLabel2);
		mChallengeCodeField.setBounds(inputX, labelY, 170, 20);
		mainpanel.add(mChallengeCodeField);

		labelY = labelY + 20 + 10 + 10;
		jLabel3.setBounds(17, labelY, 150, 20);
		mainpanel.add(jLabel3);

		mResponseCodeField.setBounds(inputX, labelY, 170, 20);
		mainpanel.add(mResponseCodeField);

		labelY = labelY + 20 + 10;
		int labelLength = 320;

		// The response row sits at y=105 and labelY advances to 135, so the button lands at
		// 135+40+20-40 = 155.
		int buttonY = labelY + 40 + 20 - 40;
		OKButton.setBounds(140, buttonY, 100, 25);
		mainpanel.add(OKButton);

		
		this.setSize(380, 230);
		this.getContentPane().add(mainpanel);
	}

	/**
	 * The PIN dialog's constructor blocks until it closes, and only then is this dialog disposed.
	 * A wrong response keeps this dialog open with the same challenge.
	 */
	private void OnOK() {
		if (checkResponseCode()) {
			ResetUserPINCheck Dlg = new ResetUserPINCheck(this, m_p11token);
			this.dispose();
		} else {
			JOptionPane.showMessageDialog(this,
					rm.getString("label.resetuserpin.error"),
					rm.getString("title.resetuserpin"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * The cipher input is 16 bytes: the 8 challenge digits followed by the last 8 serial bytes.
	 * For challenge "12345678" and serial "ABCDEF0123456789", that is "12345678" + "23456789".
	 */
	private boolean checkResponseCode() {
		String response = mResponseCodeField.getText();

		byte[] sn = mSerialNumberField.getText().getBytes();
		byte[] challenge = mChallengeCodeField.getText().getBytes();
		byte[] encryptCode = new byte[16];

		System.arraycopy(challenge, 0, encryptCode, 0, 8);
		System.arraycopy(sn, sn.length - 8, encryptCode, 8, 8);

		// 用DES3对上面组合的数据进行加密
		// 密匙采用固定的值
		byte[] ciper = null;
		try {
			byte[] key = "REPLACE_WITH_KEY".getBytes();
			ciper = des3EncodeECB(key, encryptCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 用SHA1对DES的加密结果进行摘要计算
		MessageDigest mdInst = null;
		byte[] pbDigest = null;
		// 对加密结果取前16个字节为摘要计算的值
		byte[] indata = new byte[16];
		// PKCS5 padding turns the 16 input bytes into 24 output bytes; the first 16 equal the ECB
		// encryption of the two data blocks alone, and only those are hashed.
		System.arraycopy(ciper, 0, indata, 0, 16);
		try {
			mdInst = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// 用SHA1计算摘要
		mdInst.update(indata);
		pbDigest = mdInst.digest();

		// 把SHA1摘要计算结果前10个字节转成数字字符
		int nRandom = 0;
		// The first 10 bytes of the 20-byte SHA-1 digest are reduced to digits the same way as the
		// challenge, giving the 10-character expected response.
		for (int i = 0; i < 10; i++) {
			nRandom = pbDigest[i] & 0xFF;
			nRandom = nRandom % 10 + '0';
			pbDigest[i] = (byte) (nRandom & 0xFF);
		}
		byte[] f = new byte[10];
		System.arraycopy(pbDigest, 0, f, 0, 10);

		String fin = new String(f);
		// The comparison is exact, so spaces around the typed code make it fail.
		if (fin.equals(response)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a 24-byte 3DES key. A key shorter than 24 bytes must have at least 16: its first 16
	 * bytes are used and the first 8 are repeated as the third part. Longer keys are cut to 24.
	 * The output length is the input rounded up to a multiple of 8, plus a full block when the
	 * input is already aligned.
	 */
	public static byte[] des3EncodeECB(byte[] key, byte[] data) throws Exception {
		SecretKey deskey = null;

		byte[] newkey = new byte[24];
		if (key.length < 24) {
			System.arraycopy(key, 0, newkey, 0, 16);
			System.arraycopy(key, 0, newkey, 16, 8);
		} else
			System.arraycopy(key, 0, newkey, 0, 24);

		DESedeKeySpec spec = new DESedeKeySpec(newkey);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] bOut = cipher.doFinal(data);
		return bOut;
	}

	void OKButton_actionPerformed(ActionEvent e) {
		this.OnOK();
	}
}
