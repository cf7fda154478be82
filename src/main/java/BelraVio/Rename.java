/*
 * Dialog that edits the token's label. It opens with the current label, and OK checks the trimmed
 * text and writes it to the token through setLabel. IsSuccessed turns true only when that write
 * reports success; Cancel and a failed write both close the dialog with it false. Its texts and
 * title come from the resource manager and follow language changes.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * 修改Token标签对话框类。The caller makes it modal, shows it and reads IsSuccessed().
 */
public class Rename extends JDialog implements LanguageChangeListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * The longest label the token holds.
	 */
	private static final int MAX_LABEL_LEN = 32;

	P11Token m_p11token = null;
	/**
	 * Title of the error boxes; updateResource sets it, so it follows the locale.
	 */
	String m_title = null;

	JPanel mainpanel = new JPanel();
	JLabel jLabelTokenLabel = new JLabel("", SwingConstants.LEFT);
	JTextField m_LabelField = new JTextField();

	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();

	private boolean m_bSuccessed = false;

	private ResourceManager rm = ResourceManager.getInstance();

	public boolean IsSuccessed() {
		return m_bSuccessed;
	}

	public void updateResource() {
		jLabelTokenLabel.setText(rm.getString("label.rename"));
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));
		m_title = rm.getString("title.rename");
		setTitle(m_title);
	}

	/* 创建修改标签对话框对象。
	 * @param p11token：要改名的Token。
	 * @param tool：对话框的父窗口。
	 */
	public Rename(P11Token p11token, Tool tool) {
		super(tool);
		m_p11token = p11token;
		// Registered before jbInit, so a later language change relabels these same components.
		rm.addListener(this);
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setResizable(false);
		// Runs before the layout so every component already has its text and the dialog its title.
		updateResource();
		// The field starts with the token's current label, without its blank padding.
		m_LabelField.setText(Function.CharArraryToString(m_p11token.getTokenInfo().label).trim());

		OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnOK();
			}
		});
		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Absolute positions: the label and the field share the row at y 25, and the buttons sit
		// at y 70 in the 350 by 150 dialog.
		mainpanel.setLayout(null);
		jLabelTokenLabel.setBounds(20, 25, 100, 20);
		mainpanel.add(jLabelTokenLabel);
		m_LabelField.setBounds(130, 25, 170, 20);
		mainpanel.add(m_LabelField);
		OKButton.setBounds(20, 70, 100, 25);
		mainpanel.add(OKButton);
		CancelButton.setBounds(200, 70, 100, 25);
		mainpanel.add(CancelButton);

		this.setSize(350, 150);
		// A null argument centres the dialog on the screen rather than on its owner.
		this.setLocationRelativeTo(null);
		this.getContentPane().add(mainpanel);
	}

	/**
	 * A label of 1 to 32 characters is written to the token and the dialog closes; any other is
	 * refused and the dialog stays open.
	 */
	private void OnOK() {
		// Trimming first makes a label of blanks count as empty; "  ab  " is written as "ab".
		String strLabel = m_LabelField.getText().trim();
		if (strLabel.length() == 0 || strLabel.length() > MAX_LABEL_LEN) {
			JOptionPane.showMessageDialog(this, rm.getString("err.rename.length"), m_title,
					JOptionPane.ERROR_MESSAGE);
			m_LabelField.requestFocus();
			return;
		}
		if (!m_p11token.setLabel(strLabel)) {
			JOptionPane.showMessageDialog(this, rm.getString("err.rename"), m_title,
					JOptionPane.ERROR_MESSAGE);
		} else {
			m_bSuccessed = true;
		}
		// Also reached after a failed write, so the dialog closes with IsSuccessed still false.
		this.dispose();
	}
}
