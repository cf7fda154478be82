/*
 * A modal dialog owned by the mainTree's frame that opens itself from its constructor. OK closes
 * it and then calls mainTree.initTokenAction; Cancel only closes it. A boolean chooses a first or
 * second variant, which differ in the title key and in the text of the main content label; the
 * one-argument constructor uses the first variant. Because the dialog is modal, the constructor
 * returns only after the user closes it. updateResource is registered with ResourceManager and
 * relabels the chosen variant when notified.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
	校验初始化PIN窗口
*/
public class WarningDialog extends JDialog implements LanguageChangeListener
{

	 private static final long serialVersionUID = 1L;
	 private JLabel questionLabel = new JLabel("",SwingConstants.LEFT);
	 private JLabel contentFirst = new JLabel("",SwingConstants.LEFT);
	 private JLabel contentSecond = new JLabel("",SwingConstants.LEFT);
	 

	 private mainTree mMainTree = null;
	 
	 JPanel mainpanel = new JPanel();
	 
	 private JButton OKButton = new JButton();
	 private JButton CancelButton = new JButton();
	 
	 private boolean m_bSuccessed = false;
	 
	 /**
	  * Selects the variant; it defaults to true, and the one-argument constructor keeps that
	  * value.
	  */
	 private boolean m_bFirstShow = true;
	 public boolean Successed()
 	 {
 		 return m_bSuccessed;
 	 }
	 private ResourceManager rm = ResourceManager.getInstance();
	 /**
	  * Picks the title and content keys by m_bFirstShow. The content is wrapped in HTML so it can
	  * wrap inside its 600x80 label.
	  */
	 public void updateResource() 
	 {
		 if(m_bFirstShow)
		 {
			 this.setTitle(rm.getString("warning.dialog.titlefirst"));
			 contentFirst.setText("<html>"+rm.getString("warning.dialog.content.firstinfo")+"</html>");
		 }
		 else
		 {
			 this.setTitle(rm.getString("warning.dialog.titlesecond"));
			 contentFirst.setText("<html>"+rm.getString("warning.dialog.content.secondtinfo")+"</html>");
		 }
		 OKButton.setText(rm.getString("warning.dialog.btn.ok"));
	     CancelButton.setText(rm.getString("warning.dialog.btn.cancel"));
	 }
	public WarningDialog(mainTree mMainTree,boolean bFirstShow)
	{
		super(mMainTree.getMainFrame());
		this.mMainTree =  mMainTree;
		
		this.setModal(true);
		// Must be set before jbInit, because jbInit calls updateResource, which reads it.
		m_bFirstShow = bFirstShow;
		if(m_bFirstShow)
			this.setTitle(rm.getString("warning.dialog.titlefirst"));
		else
			this.setTitle(rm.getString("warning.dialog.titlesecond"));
		rm.addListener(this);
		
		try {		
				jbInit();
		}
		 catch (Exception e) {
		    e.printStackTrace();
		    // If the layout fails, the dialog is never shown.
		    return;
		}
		// Blocks until the dialog is closed because it is modal. In AWT, setVisible(true) goes
		// through show(), so the override below centres it first.
		this.setVisible(true);
		
	}
	public WarningDialog(mainTree mMainTree)
	{
		super(mMainTree.getMainFrame());
		this.mMainTree =  mMainTree;
		this.setModal(true);
		this.setTitle(rm.getString("warning.dialog.titlefirst"));
		rm.addListener(this);
		
		try {		
				jbInit();
		}
		 catch (Exception e) {
		    e.printStackTrace();
		    return;
		}
		this.setVisible(true);
	}
	/**
	 * Clamps the size to the screen before centring. For example, 640x230 on a 1920x1080 screen
	 * lands at (640, 425).
	 */
	public void show()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize  = this.getSize();
		if (frameSize.height > screenSize.height) 
	    {
	    		frameSize.height = screenSize.height;
	    }
		if (frameSize.width  > screenSize.width) 
		{
	    		frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		super.show();
	}
	private void closeWindows()
	{
		this.dispose();
	}
	private void jbInit() throws Exception
	{
	    this.setResizable(false);
	    // Sets the title and texts for the chosen variant before the components are placed.
	    updateResource();
	    mainpanel.setLayout(null);
	    questionLabel.setBounds(20, 25, 600, 20);
	    mainpanel.add(questionLabel);
	    
	    contentFirst.setBounds(25, 45, 600, 80);
	    contentFirst.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 12));
	    mainpanel.add(contentFirst);
	    
	    contentSecond.setBounds(25, 115, 600,20);
	    contentSecond.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 12));
	    mainpanel.add(contentSecond);
	    
	    OKButton.setText(rm.getString("warning.dialog.btn.ok"));
	    CancelButton.setText(rm.getString("warning.dialog.btn.cancel"));
	    // Closes first and then starts the token action on the main tree, so the warning is gone
	    // before that action begins.
	    OKButton.addActionListener(new java.awt.event.ActionListener() 
	    {
	    	public void actionPerformed(ActionEvent e) 
	    	{
	    		closeWindows();
	    		mMainTree.initTokenAction();
	    		
	    	}
	    });
	    // OK goes on the right at x=490 and Cancel on the left at x=25, both in the row at y=160
	    // of the 640x230 dialog.
	    OKButton.setBounds(490, 160, 120, 25);
	    OKButton.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 12));
	    mainpanel.add(OKButton);
	    
	    CancelButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		closeWindows();
	    	}
	    });
	    CancelButton.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 12));
	    CancelButton.setBounds(25, 160, 120, 25);
	    mainpanel.add(CancelButton);
	    this.setSize(640, 230);
	    this.getContentPane().add(mainpanel);
	}
}
