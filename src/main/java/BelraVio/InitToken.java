package BelraVio;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import watchdata.pkcs.pkcs11.P11Token;

/**
 * Initialises the token at once: its objects are wiped and its PINs set back to the factory ones,
 * with the SO PIN given; the label stays. The user is told the outcome in a message box.
 */
public class InitToken
{
	private boolean m_bSuccessed = false;

	private ResourceManager rm = ResourceManager.getInstance();

	public boolean IsSuccessed() {
		return m_bSuccessed;
	}

	/* 初始化Token。
	 * @param owner：消息框的父窗口。
	 * @param p11token：要初始化的Token。
	 * @param soPin：初始化后的SO PIN。
	 */
	public InitToken(JFrame owner, P11Token p11token, String soPin) {
		m_bSuccessed = p11token.initToken(soPin.toCharArray());
		String strTitle = rm.getString("title.inittoken");
		if (m_bSuccessed) {
			JOptionPane.showMessageDialog(owner, rm.getString("msg.inittoken.ok"), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(owner, rm.getString("err.inittoken"), strTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
