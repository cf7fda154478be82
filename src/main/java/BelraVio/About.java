/*
 * An About dialog that reads a version string from a fixed file path and shows it with a logo, a
 * localized text line and an OK button that hides the dialog. The constructors register the dialog
 * with the shared ResourceManager, then read the version, then build the absolutely positioned
 * content pane once. updateResource later rewrites the label texts from the resource keys, and
 * show centers the dialog on screen before displaying it.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class About extends JDialog implements LanguageChangeListener{

    JPanel mainpanel = new JPanel();

    /**
     * Starts as 8 rows by 2 columns; jbInit changes its gaps and rows before using it as
     * mainpanel's layout.
     */
    GridLayout gridlayout = new GridLayout(8, 2, 30, 20);

    JLabel jLabelAbout = new JLabel(
            SystemLocale.getDlgLabel(), SwingConstants.LEFT);

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	
	private JLabel jLabel = null;
	private JLabel jLabelVersion = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JLabel imageLabel = null;
	
	private ResourceManager rm = ResourceManager.getInstance();
	
	/**
	 * Set by getVersionNum and copied into jLabelVersion. It stays empty when the version file is
	 * absent.
	 */
	private String m_version = "";
	
	/**
	 * Reads in 256-byte chunks, and each chunk replaces m_version, so only the last chunk's text
	 * is kept. For a 300-byte file whose reads return 256 and then 44 bytes, m_version ends up
	 * holding the final 44 bytes, decoded with the platform default charset.
	 */
	public void getVersionNum() 
	{
		int len = -1;
		String fileName = "/usr/lib/WatchData/BelraVio/tools/version";
		File file = new File(fileName);
		byte[] buffer = new byte[256];
	        
		if(file.exists())
		{
			try {
				FileInputStream mInput = new FileInputStream(file);
		         while((len=mInput.read(buffer))!=-1){
		             if(len!=0){
		                 m_version=new String(buffer,0,len);
		             }else{
		            	 m_version = "";
		             }
		         }
			         if(mInput !=null){
		        	 mInput.close();
		         }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			 m_version = "";
		}
	}

	/**
	 * Rebuilds each localized text from its key in rm. The version label gets m_version again
	 * because the file text is not localized. The labels must already exist, which getJContentPane
	 * ensures.
	 */
	public void updateResource() {	
			
		this.setTitle(this.rm.getString("title.about"));	
		
		jLabel.setText(rm.getString("label.about.ln1"));
		
		jLabelVersion.setText(this.m_version);
		
		jLabel2.setText(rm.getString("label.about.ln3"));
		
		jLabel3.setText(rm.getString("label.about.ln4"));
		
		jLabel4.setText(this.rm.getString("label.about.ln5"));		
	}
	
	
	/**
	 * This is the default constructor
	 */
	public About(Frame frame) {
		super(frame);
		// Registration comes before initialize, so the listener is in place by the time the labels
		// exist.
		this.rm.addListener(this);
		try {
			this.initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Must run before getJContentPane(), because jLabelVersion takes its text from m_version
		// while the pane is built.
		this.getVersionNum();
        this.setResizable(false);
        // The content pane uses a null layout, so every child's bounds must fit inside this fixed
        // 450x188 size.
        this.setSize(450, 188);
        this.setResizable(false);
        this.setTitle(rm.getString("title.about"));
		this.setContentPane(getJContentPane()); 
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Built lazily on first call; later calls return the same pane and its labels.
		if (this.jContentPane == null) {
			// getResource returns null when the logo is not on the classpath.
			URL url = About.class.getResource("/res/logo.png");
			ImageIcon img = new ImageIcon(url);
			this.imageLabel = new JLabel(img);
			// The logo occupies x 3 to 80, so the text labels start at x 90 to its right.
			this.imageLabel.setBounds(new Rectangle(3, 15, 77, 88));
			
			this.jLabel3 = new JLabel();
			this.jLabel4 = new JLabel();
			
			
			this.jLabel3.setText(rm.getString("label.about.ln4"));
			this.jLabel4.setText(this.rm.getString("label.about.ln5"));
			
			this.jLabel2 = new JLabel();
			this.jLabel2.setBounds(new Rectangle(90, 73, 224, 18));
			this.jLabel3.setBounds(new Rectangle(90, 73, 224, 28));
			this.jLabel4.setBounds(new Rectangle(90, 73, 224, 48));			
						
			// If this font family is not installed, Java substitutes its default logical font.
			this.jLabel2.setFont(new Font("宋体", Font.PLAIN, 12));
			this.jLabel3.setFont(new Font("宋体", Font.PLAIN, 12));
			this.jLabel4.setFont(new Font("宋体", Font.PLAIN, 12));
						
			this.jLabel2.setText(rm.getString("label.about.ln3"));
						
			this.jLabelVersion = new JLabel();
			this.jLabelVersion.setBounds(new Rectangle(90, 56, 225, 18));
			this.jLabelVersion.setFont(new Font("宋体", Font.PLAIN, 12));
			this.jLabelVersion.setText(this.m_version);
			
			this.jLabel = new JLabel();
			this.jLabel.setBounds(new Rectangle(90, 19, 300, 18));
			this.jLabel.setFont(new Font("宋体", Font.PLAIN, 12));
			this.jLabel.setText(rm.getString("label.about.ln1"));
						
			this.jContentPane = new JPanel();
			// With no layout manager, any component lacking setBounds would have zero size and not
			// appear.
			this.jContentPane.setLayout(null);
			this.jContentPane.add(getButtonPanel(), null);
			this.jContentPane.add(jLabel, null);
			this.jContentPane.add(jLabelVersion, null);
			this.jContentPane.add(imageLabel, null);
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (this.buttonPanel == null) {
			
			// No weights are set, so the single button stays centered in the panel.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridy = 0;
			this.buttonPanel = new JPanel();
			this.buttonPanel.setLayout(new GridBagLayout());
			// Spanning x from -18 to 452 makes the panel wider than the dialog. Its etched side
			// edges are clipped, leaving only a horizontal band.
			this.buttonPanel.setBounds(new Rectangle(-18, 106, 470, 49));
			Border emptyBorder = BorderFactory.createEtchedBorder();
			// A titled border with an empty title draws just the etched outline.
			Border titled = BorderFactory.createTitledBorder(emptyBorder, "");
			this.buttonPanel.setBorder(titled);
			this.buttonPanel.add(getOkButton(), gridBagConstraints);
		}
		return this.buttonPanel;
	}

	/**
	 * This method initializes button	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (this.okButton == null) {		
			this.okButton = new JButton();
			// GridBagLayout honors this preferred size, so the button stays 60x20.
			this.okButton.setPreferredSize(new Dimension(60, 20));
			this.okButton.setText(rm.getString("btn.ok"));
            this.okButton.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                    // The dialog is hidden but not disposed, so it can be shown again with the
                    // same state.
                    setVisible(false);
                    //hide the dialog
                }
            });
		}
		return this.okButton;
	}

    /**
     * Builds the same labels again but places them in mainpanel on a grid instead of at absolute
     * positions.
     */
    private void jbInit(){
    	URL url = About.class.getResource("/res/logo.png");
		ImageIcon img = new ImageIcon(url);
        this.imageLabel = new JLabel(img);
        this.imageLabel.setBounds(new Rectangle(3, 15, 77, 88));
			
		this.jLabel3 = new JLabel();
		this.jLabel4 = new JLabel();
		
		
		this.jLabel3.setText(this.rm.getString("label.about.ln4"));
		this.jLabel4.setText(this.rm.getString("label.about.ln5"));
		
		this.jLabel2 = new JLabel();
		this.jLabel2.setBounds(new Rectangle(90, 73, 224, 18));
		this.jLabel3.setBounds(new Rectangle(90, 73, 224, 28));
		this.jLabel4.setBounds(new Rectangle(90, 73, 224, 48));			
					
		this.jLabel2.setFont(new Font("宋体", Font.PLAIN, 12));
		this.jLabel3.setFont(new Font("宋体", Font.PLAIN, 12));
		this.jLabel4.setFont(new Font("宋体", Font.PLAIN, 12));
					
		this.jLabel2.setText(this.rm.getString("label.about.ln3"));
					
		this.jLabelVersion = new JLabel();
		this.jLabelVersion.setBounds(new Rectangle(90, 56, 225, 18));
		this.jLabelVersion.setFont(new Font("宋体", Font.PLAIN, 12));
		this.jLabelVersion.setText(m_version);
		
		this.jLabel = new JLabel();
		this.jLabel.setBounds(new Rectangle(90, 19, 225, 18));
		this.jLabel.setFont(new Font("宋体", Font.PLAIN, 12));
		this.jLabel.setText(this.rm.getString("label.about.ln1"));
		
        //center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
          frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
          frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        gridlayout.setHgap(10);
        gridlayout.setVgap(20);
        // With a nonzero row count, GridLayout derives the column count from the number of
        // components, so the five labels fill 2 rows of 3 columns.
        gridlayout.setRows(2);
        
        mainpanel.setLayout(gridlayout);
        getContentPane().add(mainpanel);
        
        //主窗格
        gridlayout.setHgap(10); 
        gridlayout.setVgap(20);
        gridlayout.setRows(2);
			
        mainpanel.setLayout(gridlayout);
        getContentPane().add(mainpanel);

        mainpanel.add(jLabel);
        mainpanel.add(jLabelVersion);
        mainpanel.add(jLabel2);
        mainpanel.add(jLabel3);
        mainpanel.add(jLabel4);
    }

    public About(Frame frame, String title, boolean modal) {
        // The title passed here is replaced by the localized title that initialize sets.
        super(frame, title, modal);
        this.rm.addListener(this);
        // Unlike the other constructor, this one lets initialization exceptions propagate to the
        // caller.
        this.initialize();
    }

    public void show() {
        //center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so the clamping below changes only the centering math and not
        // the dialog's real size.
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // On a 1920x1080 screen the 450x188 dialog is placed at (735, 446). Clamping keeps both
        // coordinates non-negative when the dialog is larger than the screen.
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        super.show();
    }

}
