/*
 * A dialog that asks for a new user PIN twice and re-initialises the PIN on a token's session.
 * unlockpin stores the token and shows the dialog centred on screen. Pressing OK, or pressing
 * Enter anywhere except on Cancel, runs OnOK. OnOK checks the length, the character content, the
 * fixed default PIN and that both entries match, and only then calls initpin. Key handling on both
 * fields enforces a 32-character ceiling while the user types. All texts come from the shared
 * ResourceManager, and updateResource refreshes them when that manager notifies its listeners.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

/**
 * 锁定恢复密码对话框类。
 */

public class UnlockPIN extends JDialog implements LanguageChangeListener,KeyListener
{
	/**
	 * Used as the caption of every message box OnOK shows; updateResource keeps it in step with
	 * the current language.
	 */
	String m_title = null;
	/**
	 * Set by unlockpin; OnOK reads its session, so this must be set before OK or Enter is used.
	 */
	P11Token m_p11token = null;
	JPanel mainpanel = new JPanel();
	/**
	 * Four rows by two columns with 30/20 gaps; jbInit later narrows the horizontal gap to 5.
	 */
	GridLayout gridlayout = new GridLayout(4,2,30,20);
	JLabel jLabelNewPin = new JLabel(SystemLocale.getDlgUserNewPin(), SwingConstants.LEFT);
	JPasswordField NewPassword = new JPasswordField();
	JLabel jLabelConfirmPin = new JLabel(SystemLocale.getDlgUserConfirmPin(), SwingConstants.LEFT);
	JPasswordField rePassword = new JPasswordField();
	
	JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(), SwingConstants.LEFT);
	JLabel jLabelPinLength = new JLabel(SystemLocale.getDlgPinLength(), SwingConstants.LEFT);
	
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();
	
	 private ResourceManager rm;
	 /**
	  * Called back by ResourceManager because the constructor registers this dialog. The length
	  * and range texts are joined into one HTML label so they can wrap within its 320-pixel width.
	  */
	 public void updateResource() {
		    jLabelNewPin.setText(rm.getString("label.newpin"));
		    jLabelConfirmPin.setText(rm.getString("label.confirmusrpin"));
		    jLabelPinLength.setText("<html>"+rm.getString("label.pinlength")+" "+rm.getString("label.pinrange")+"</html>");
			OKButton.setText(rm.getString("btn.ok"));
			CancelButton.setText(rm.getString("btn.cancel"));
			m_title = rm.getString("title.unlock");
			setTitle(rm.getString("title.unlock"));
	  }
	/**
	 * Shared by both password fields and both buttons. Enter runs the same validation as OK unless
	 * Cancel has focus; Escape closes without touching the token.
	 */
	public void keyTyped(KeyEvent e) {
		char keycode = e.getKeyChar();
		if(keycode == KeyEvent.VK_ENTER) 
		{
			if(CancelButton.isFocusOwner())
			{
				this.dispose();
				return;
			}
			OnOK();
			return;
		}
		else if(keycode == KeyEvent.VK_ESCAPE)
		{
			this.dispose();
			return;
		}
		else if(keycode != KeyEvent.VK_BACK_SPACE && NewPassword.getPassword().length >= 32 && NewPassword.isFocusOwner())
		{
			// With 32 characters already in the focused field, for example when the user types a
			// 33rd, the typed character is replaced and the field emptied, then the length and
			// range rule is shown.
			e.setKeyChar('\f');
			NewPassword.setText(null);
			NewPassword.requestFocus();
			JOptionPane.showMessageDialog(this, 
					rm.getString("label.pinlength")+" "+rm.getString("label.pinrange"), 
					rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if(keycode != KeyEvent.VK_BACK_SPACE && rePassword.getPassword().length >= 32 && rePassword.isFocusOwner())
		{
			// Same 32-character ceiling, applied to the confirmation field.
			e.setKeyChar('\f');
			rePassword.setText(null);
			rePassword.requestFocus();
			JOptionPane.showMessageDialog(this, 
					rm.getString("label.pinlength")+" "+rm.getString("label.pinrange"), 
					rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	public void keyPressed(KeyEvent e) {
		
	}
	public void keyReleased(KeyEvent e) {
		
	}
	/* 创建解锁PIN对话框对象。
	 * @param frame：对话框的父窗口。
	 * @param title：对话框标题。
	 * @param modal：对话框类型。
	 */
	public UnlockPIN(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		 // Registering here lets updateResource relabel the dialog while it is open.
		 rm = ResourceManager.getInstance();
		rm.addListener(this);
		m_title = rm.getString("title.unlock");
		setTitle(m_title);
		// A failure while building the layout is only printed; the dialog object is still created.
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parentless modal dialog; its title comes from the resource bundle in the main constructor.
	 */
	public UnlockPIN() {
		this(null, null, true);
	}

	private void jbInit() throws Exception {
		
		this.setResizable(false);
		
		mainpanel.setLayout(gridlayout);
		gridlayout.setHgap(5);
		//Add listener.
		 CancelButton.addActionListener(new UnlockPIN_CancelButton_actionAdapter(this));
		 OKButton.addActionListener(new UnlockPIN_OKButton_actionAdapter(this));
		
		 this.getContentPane().add(mainpanel);
		
		NewPassword.enableInputMethods(true);
		rePassword.enableInputMethods(true);
		NewPassword.setMinimumSize(new Dimension(120,22));
		NewPassword.setPreferredSize(new Dimension(120,22));
		rePassword.setMinimumSize(new Dimension(120,22));
		rePassword.setPreferredSize(new Dimension(120,22));
		// The same KeyListener goes on both fields and both buttons, so Enter and Escape work
		// wherever focus is.
		NewPassword.addKeyListener(this);
	    rePassword.addKeyListener(this);
		jLabelNewPin.setText(rm.getString("label.newpin"));
	    jLabelConfirmPin.setText(rm.getString("label.confirmusrpin"));
	    jLabelPinLength.setText("<html>"+rm.getString("label.pinlength")+" "+rm.getString("label.pinrange")+"</html>");
		OKButton.setText(rm.getString("btn.ok"));
		 CancelButton.setText(rm.getString("btn.cancel"));
		 
		 OKButton.addKeyListener(this);
		 CancelButton.addKeyListener(this);
		 
	    JPanel contentPanel = new JPanel();
	    // Absolute positioning: every component below gets explicit bounds inside the 350x200
	    // dialog.
	    contentPanel.setLayout(null);
	    
	    //设置组件的位置和大小
	    jLabelNewPin.setBounds(20, 25, 100, 20);
	    contentPanel.add(jLabelNewPin);
	    NewPassword.setBounds(130, 25, 170, 20);
	    contentPanel.add(NewPassword);
	    this.setSize(350, 200);
	    // Rows run down from y=25: the confirm row is at 55, the wrapping rule label at 80 with
	    // height 40, and the buttons at 80+50=130.
	    int y = 55;
	    jLabelConfirmPin.setBounds(20, y, 100, 20);
	    contentPanel.add(jLabelConfirmPin);
	    int x = 130;
	    rePassword.setBounds(x, y, 170, 20);
	    contentPanel.add(rePassword);
	    
	    y += 25;
	    int nWidth = 320;
	    jLabelPinLength.setBounds(20, y, nWidth, 40);
	    jLabelPinLength.setVerticalAlignment(SwingConstants.TOP);
	    contentPanel.add(jLabelPinLength);
	    y += (40 + 10);
	    
	    OKButton.setBounds(20, y, 100, 25);
	    contentPanel.add(OKButton);
	    // Cancel sits at x=130+70=200, to the right of OK at x=20.
	    x = x + 70;
	    CancelButton.setBounds(x, y, 100, 25);
	    contentPanel.add(CancelButton);
           
	    this.getContentPane().add(contentPanel);
       
	    // Calls the override below, so the fields start empty with focus on the new-PIN field.
	    repaint();
	}
	
	/**
	 * Every call clears both PIN fields and refocuses the new-PIN field before repainting. OnOK
	 * relies on this to reset the input after a rejected PIN.
	 */
	public void repaint() {
		NewPassword.setText("");
		rePassword.setText("");
		NewPassword.requestFocus();
		super.repaint();
	}
	
	/* 释放恢复用户PIN。
	 */
	public boolean unlockpin(P11Token p11token) {
		// Stores the token for OnOK, then shows the dialog; the return value is true whatever the
		// user does.
		m_p11token = p11token;
		show();
		return true;
	}

	/* 显示恢复密码对话框。
	 */
	public void show() {
		// Clamps the size to the screen before centring, so the location is never negative. For
		// example, 350x200 on a 1920x1080 screen lands at (785, 440).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize  = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width  > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		super.show();
	}
	 
	 
	// "取消"按钮单击事件。
	void CancelButton_actionPerformed(ActionEvent e) {
		// 关闭当前窗口。
		this.dispose();
	}
	/**
	 * Validates the entered PIN and passes it to initpin. A rejection leaves the dialog open for
	 * another try; once initpin has run, the dialog closes whether it succeeded or not.
	 */
	private void OnOK()
	{
		// 校验对话框输入的PIN，然后调用底层动态库重置用户PIN。
		char[] userPin = NewPassword.getPassword();
		char[] rePin = rePassword.getPassword();
		// Fixed PIN that the check below refuses as a new PIN.
		char[] defaultpin={'1','2','3','4','5','6'};
		// Stays false unless both lengths are within 6..32 and the character scan finds a match,
		// so every length failure also reaches the error box below.
		boolean bOK = false;
		// A length out of range, such as 5 or 33 characters, clears both fields and refocuses the
		// first.
		if (userPin.length < 6 || userPin.length > 32)
		{
			NewPassword.setText(null);
			rePassword.setText(null);
			NewPassword.requestFocus();
			
		}
		else
		{
			// Only the confirmation field is cleared here; the new PIN is kept.
			if (rePin.length < 6 || rePin.length > 32)
			{
				rePassword.setText(null);
				rePassword.requestFocus();
			}
			else
			{
				//判断用户输入的PIN字符是否合法
				char[] strPass = NewPassword.getPassword();
				int iLenPass = strPass.length;
				int i = 0;
				// The scan stops at the first ASCII digit or letter, so a PIN passes if any one
				// character is alphanumeric. For example, '#####1' passes and '######' fails.
				for(i = 0; i < iLenPass; ++i)
				{
					char cPass = strPass[i];
					if(cPass >= '0' && cPass <= '9')
					{
						bOK = true;
						break;
					}
					
					if(cPass >= 'A' && cPass <= 'Z')
					{
						bOK = true;
						break;
					}
				
					if(cPass >= 'a' && cPass <= 'z')
					{
						bOK = true;
						break;
					}
				}
			}
		}
		
		// One message covers the length, range and character-type failures.
		if(!bOK)
		{
			JOptionPane.showMessageDialog(this, 
					rm.getString("label.pinlength")+" "+rm.getString("label.pinrange")+rm.getString("label.pintype"), 
					rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//判断用户输入的PIN码是否为默认PIN码
		if(Arrays.equals(userPin, defaultpin))
		{
			String strdefaultpinerr = rm.getString("label.defualtpinerr");
			JOptionPane.showMessageDialog(this, strdefaultpinerr, m_title, JOptionPane.ERROR_MESSAGE);
			repaint();
			return;
		}
		
		// Entries that differ, such as 'abc123' and 'abc124', are rejected and both fields are
		// cleared.
		if(!Arrays.equals(userPin, rePin))
		{
			// 两次填入的PIN不一致。
			String Message = rm.getString("err.pinnotequa");
			JOptionPane.showMessageDialog(this, Message,m_title, JOptionPane.ERROR_MESSAGE);
			repaint();
			return;
		}
		
		P11Session session = m_p11token.getP11Session();
		// The same userPin array that passed validation goes to the token session.
		boolean bret = session.initpin(userPin);
		if(!bret)
		{
			String Message = rm.getString("err.unlockpin");
			JOptionPane.showMessageDialog(this, Message,m_title, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			String Message = rm.getString("msg.unlock.ok");
			JOptionPane.showMessageDialog(this,Message, m_title, JOptionPane.INFORMATION_MESSAGE);
		}
		// Closes after either result message.
		this.dispose();
	}
	// "确定"按钮单击事件。
	void OKButton_actionPerformed(ActionEvent e) {
		OnOK();
	}
}
