/*
 * Entry dialog for a PIN of 6 to 32 characters. It logs into the given token's session with that
 * PIN, and on a login result that no error branch matches it writes the PIN-cache settings to an
 * option file. The three cache values come from the constructor and are set again by show, and
 * writeFile stores whatever they hold when OK is pressed. Text reaches the password field from
 * typing and from onTouchKey and deleteCharAt, while a caret listener keeps the caret at the end.
 * OK, or Enter when Cancel lacks focus, goes through doOk; Cancel, Escape and several login
 * outcomes close the dialog.
 */
package com.garbebex.dialog;

import BelraVio.mainTree;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import sun.font.FontDesignMetrics;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

/**
 * 
 * ClassName: InPutPINDialog <br/>
 * Function: 输入PIN码对话框. <br/>
 * 
 */
public class InPutPINDialog extends BaseJDialog implements InputKeyListener, KeyListener {

    private static final long serialVersionUID = 7693065521275608253L;

    private JLabel jLabelInputPin;

    /** <密码框> */
    private JPasswordField jPasswordFieldPin;

    private JLabel jLabelHint;

    /**
     * Runs doOk, as Enter typed in the password field also does.
     */
    private JButton okBtn = new JButton(rm.getString("btn.ok"));

    /** <取消按钮> */
    private JButton cancelBtn = new JButton(rm.getString("btn.cancel"));

    /** mMainTree:MainTree类 */
    private mainTree mMainTree;

    /**
     * Shortest PIN doOk accepts; shorter input is rejected before any login is attempted.
     */
    private final static int limit_min = 6;

    /**
     * Longest PIN: onTouchKey ignores keys once the text has reached this length, and doOk rejects
     * anything longer.
     */
    private final static int limit_max = 32;

    /**
     * Cache flag, set by the constructor and again by show, and written by writeFile only after a
     * login that falls to the success branch.
     */
    private int mCachePIN;

    /**
     * Cache time; the timeout dialog passes a value from 0 to 999 here.
     */
    private int mCachePINTime;

    /**
     * The timeout dialog passes 1 here when its checkbox is selected and 0 otherwise.
     */
    private int mCachePINAlways;

    // 当前操作的P11的Token
    P11Token m_p11token = null;

    /**
     * Creates a new instance of InPutPINDialog
     */
    public InPutPINDialog(mainTree mainTree, P11Token _p11token, int CachePIN, int CachePINTime, int CachePINAlways) {
        super(mainTree.getMainFrame());

        mMainTree = mainTree;
        m_p11token = _p11token;
        mCachePIN = CachePIN;
        mCachePINTime = CachePINTime;
        mCachePINAlways = CachePINAlways;
        setTitle(rm.getString("title.userpin"));
        // initLayout reads getWidth, so the size has to be set before it runs.
        setSize(new Dimension(440, 160));
        initLayout();

        // The password field exists only after initLayout, so listeners are attached afterwards.
        // Any caret move before the end of the text is undone, which leaves the caret after the
        // last character for deleteCharAt.
        jPasswordFieldPin.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if (e.getDot() < jPasswordFieldPin.getPassword().length) {
                    jPasswordFieldPin.setCaretPosition(jPasswordFieldPin.getPassword().length);
                }
            }
        });

        cancelBtn.setFocusPainted(false);
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dismiss();// 关闭对话框
            }
        });

        okBtn.setFocusPainted(false);
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doOk();
            }
        });

        // Every activation, including the first showing, empties the field and focuses it, so a
        // typed PIN does not survive the dialog losing and regaining focus.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (null != jPasswordFieldPin) {
                    jPasswordFieldPin.setText("");
                    jPasswordFieldPin.requestFocus();
                }
            }
        });
    }

    /**
     * Places components by absolute bounds. The label and field row is centred on the wider of
     * their combined width and the hint's measured text width, the hint goes one row lower, and
     * the buttons go in a third row.
     */
    private void initLayout() {
        // 创建组件
        jLabelInputPin = new JLabel(rm.getString("pincache.userpin.label"), JLabel.LEFT);
        jPasswordFieldPin = new JPasswordField();
        jLabelHint = new JLabel(rm.getString("pincache.userpin.note"), JLabel.LEFT);

        int w = getWidth();

        FontMetrics fm = FontDesignMetrics.getMetrics(jLabelHint.getFont());
        int maxlabelw = measureText(fm, jLabelHint.getText());

        int w_total = Commons.LABEL_VIEW_WIDTH + Commons.MARGIN_LR_WIDTH_DEFAULT + Commons.EDIT_VIEW_WIDTH;
        w_total = w_total > maxlabelw ? w_total : maxlabelw;
        int startpoint = (w - w_total) / 2;

        int x = startpoint;
        int y = Commons.MARGIN_TB_WIDTH_DEFAULT;
        if (null != jLabelInputPin) {
            jLabelInputPin.setBounds(x, y, Commons.LABEL_VIEW_WIDTH, Commons.LABEL_VIEW_HEIGHT);
            add(jLabelInputPin);
        }

        if (null != jPasswordFieldPin) {
            jPasswordFieldPin.setMinimumSize(new Dimension(100, 22));
            jPasswordFieldPin.setPreferredSize(new Dimension(100, 22));
            // The field starts 20 pixels inside the label's margin and is drawn 5 pixels lower
            // than the label.
            x += Commons.LABEL_VIEW_WIDTH + Commons.MARGIN_LR_WIDTH_DEFAULT - 20;
            jPasswordFieldPin.setBounds(x, y + 5, Commons.EDIT_VIEW_WIDTH, Commons.EDIT_VIEW_HEIGHT);
            jPasswordFieldPin.addKeyListener(this);
            // With input methods off, characters reach the field and the key listener as plain key
            // events rather than composed text.
            jPasswordFieldPin.enableInputMethods(false);
            add(jPasswordFieldPin);
        }

        if (null != jLabelHint) {
            x = startpoint;
            y += Commons.EDIT_VIEW_HEIGHT + Commons.MARGIN_TB_WIDTH_DEFAULT;
            // The hint's width is the dialog width minus one side margin on each side, independent
            // of the centred start point.
            jLabelHint.setBounds(x, y, w - 2 * Commons.MARGIN_LR_WIDTH_DEFAULT, Commons.EDIT_VIEW_HEIGHT);
            add(jLabelHint);
        }

        // The row width includes a 180-pixel gap. OK is drawn 10 pixels left of the centred start
        // and Cancel 180 pixels past its usual place after OK, so the space between them is the
        // small margin plus 190 pixels.
        int total_w = (Commons.BUTTON_VIEW_WIDTH + Commons.MARGIN_LR_WIDTH_MIN) * 2 + 180;
        x = (w - total_w) / 2;
        y += Commons.EDIT_VIEW_HEIGHT + Commons.MARGIN_TB_WIDTH_DEFAULT;
        okBtn.setBounds(x - 10, y + 5, Commons.BUTTON_VIEW_WIDTH, Commons.BUTTON_VIEW_HEIGHT);
        add(okBtn);

        x += Commons.BUTTON_VIEW_WIDTH + Commons.MARGIN_LR_WIDTH_MIN;
        cancelBtn.setBounds(x + 180, y + 5, Commons.BUTTON_VIEW_WIDTH, Commons.BUTTON_VIEW_HEIGHT);
        add(cancelBtn);
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
    }

    /**
     * Called by the timeout dialog right after construction with the same values; a reused dialog
     * therefore writes the settings it was last shown with.
     */
    public void show(int CachePIN, int CachePINTime, int CachePINAlways) {
        mCachePIN = CachePIN;
        mCachePINTime = CachePINTime;
        mCachePINAlways = CachePINAlways;
        super.show();
    }

    @Override
    public void onTouchKey(String key) {
        if (null != jPasswordFieldPin) {
            // The whole text is rebuilt and set again on each key, because the password field
            // exposes its content only as a char array.
            StringBuilder sb = new StringBuilder(String.valueOf(jPasswordFieldPin.getPassword()));
            if (sb.length() >= limit_max) {
                return;
            }
            int caretPosition = jPasswordFieldPin.getCaretPosition();
            if (caretPosition < sb.length()) {
                sb.insert(caretPosition, key);
            } else {
                sb.append(key);
            }
            jPasswordFieldPin.setText(sb.toString());
        }
    }

    @Override
    public void deleteCharAt() {
        // 退格删除
        StringBuilder sb = new StringBuilder(String.valueOf(jPasswordFieldPin.getPassword()));
        if (sb.length() > 0) {
            sb.deleteCharAt(jPasswordFieldPin.getCaretPosition() - 1);
        }
        jPasswordFieldPin.setText(sb.toString());
    }

    /**
     * Writes a 16-byte record: CachePIN at offset 0, time at 4, always at 8 and a change flag of 1
     * at 12, each as 4 bytes from Converter. The whole file is replaced. Returns false when the
     * file could not be written.
     */
    private boolean writeFile() {
        String fileName = "/usr/lib/WatchData/BelraVio/tools/option";
        byte[] buffer = new byte[16];
        File file = new File(fileName);
        if (!file.exists()) {
            // A failed create is only printed; the write below is still attempted, and its failure
            // is returned.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);

            byte[] bufferCachePIN = Converter.ConvertIntToByteArray(mCachePIN);
            System.arraycopy(bufferCachePIN, 0, buffer, 0, 4);

            byte[] bufferTime = Converter.ConvertIntToByteArray(mCachePINTime);
            System.arraycopy(bufferTime, 0, buffer, 4, 4);

            byte[] bufferAlways = Converter.ConvertIntToByteArray(mCachePINAlways);
            System.arraycopy(bufferAlways, 0, buffer, 8, 4);

            byte[] bufferChangeFlag = Converter.ConvertIntToByteArray(1);
            System.arraycopy(bufferChangeFlag, 0, buffer, 12, 4);

            out.write(buffer);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void doOk() {
        char[] passw = null;
        StringBuffer msg = new StringBuffer();
        String strTitle = null;
        long rv = 7L;
        passw = jPasswordFieldPin.getPassword();

        // A length outside 6 to 32 shows the length message, clears the field and keeps the dialog
        // open without touching the token.
        if (passw.length < limit_min || passw.length > limit_max) {
            msg.append(rm.getString("label.pinlength"));
            msg.append(" ");
            msg.append(rm.getString("label.pinrange"));
            strTitle = rm.getString("label.pinlength");
            JOptionPane.showMessageDialog(this, msg.toString(), strTitle, JOptionPane.ERROR_MESSAGE);
            // 将输入框清空
            jPasswordFieldPin.setText(null);
        } else {
            String strError = null;
            String strOK = null;
            P11Session session = null;
            // lErrMask clears the low four bits of the return value, so lPLocked can be compared
            // with lPLock whatever count those bits hold.
            long lErrMask = 0xFFFFFFF0L;
            long lPLock = 0x60000000L;
            long lPLocked = 0x00000000L;

            strTitle = rm.getString("title.loginusr");
            strOK = rm.getString("pincache.succ");
            strError = rm.getString("err.loginusr");

            session = m_p11token.getP11Session();
            rv = session.login(true, passw);

            lPLocked = lErrMask & rv;

            // This check comes first because rv equal to exactly 0x60000000 would also pass the
            // masked test below; this order reports it with err.pinlocked instead of a retry
            // count.
            if (lPLock == rv || rv == 164L) {
                // PIN被锁
                msg.append(rm.getString("err.pinlocked"));
                JOptionPane.showMessageDialog(this, msg.toString(), strTitle, JOptionPane.ERROR_MESSAGE);
                // 将输入框清空
                jPasswordFieldPin.setText(null);
            } else if (lPLock == lPLocked) {
                msg.append(strError);
                // Example: rv = 0x60000003 masks to 0x60000000, so this branch runs and tryTimes
                // is 3, shown between the two retry strings.
                long tryTimes = rv & 0x0000000F;

                msg.append(rm.getString("err.retrytimes1"));
                msg.append(tryTimes);
                msg.append(rm.getString("err.retrytimes2"));

                JOptionPane.showMessageDialog(this, msg.toString(), strTitle, JOptionPane.ERROR_MESSAGE);
                jPasswordFieldPin.setText(null);
            } else if (rv == 50L)
            {
                // A result of 50 shows the plain login error and closes the dialog without writing
                // the file.
                JOptionPane.showMessageDialog(this, strError, strTitle, JOptionPane.ERROR_MESSAGE);
                dispose();
            } else if (rv == 48L) {
                strError = rm.getString("msg.setpin.warning");
                JOptionPane.showMessageDialog(this, strError, strTitle, JOptionPane.ERROR_MESSAGE);
                dispose();
            } else {
                // Any other return is treated as logged in: the settings are written, the outcome
                // is reported, and the session is logged out whether or not the write succeeded.
                if (writeFile()) {
                    msg.append(strOK);
                    JOptionPane.showMessageDialog(this, msg.toString(), strTitle, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, rm.getString("err.pincache"), strTitle, JOptionPane.ERROR_MESSAGE);
                }
                m_p11token.getP11Session().logout();
                dispose();
            }

        }
    }

    @Override
    public void clearCache() {
        jPasswordFieldPin.setText("");
        this.setSize(new Dimension(440, 160));
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
        char ch = keyEvent.getKeyChar();
        if (ch == '\n') {
            if (this.cancelBtn.isFocusOwner()) {
                dispose();
                return;
            } else {
                this.doOk();
            }
        }
        // Escape closes without logging in.
        if (ch == KeyEvent.VK_ESCAPE) {
            dispose();
            return;
        }
    }
}
