/*
 * Builds the main Swing window of a PKCS#11 token manager, with a slot tree, a certificate tree,
 * module and detail tables, and buttons for login, logout, PIN, token and certificate work. The
 * constructor lays out the frame, loads English strings and runs an external helper tool with an
 * -addP11 argument. main then shows the frame and calls UpdateUI, which loads the library through
 * openModule and builds the slot tree. Each button is tied to an inner ActionListener that reads
 * the slot selected in mainTree and acts on its P11Token. Most of these listeners, and openModule,
 * share one Mutex with the tree classes, holding it while they work on the token.
 */
package BelraVio;

import com.garbebex.dialog.Commons;
import com.garbebex.dialog.PinCacheDialog;
import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

/**
 * The frame registers itself as a language listener with the shared ResourceManager, so
 * updateResource is the hook for retranslating visible text.
 */
public class Tool extends JFrame implements LanguageChangeListener{

	//Mutex for view and TreeNode details
	private RefreshThread	m_autorefreshth = null;
	private Mutex 			m_mutex = null;
	/**
	 * Counts finished openModule calls; the "insert token" message is shown only when this is
	 * non-zero, so the first load at startup never raises it.
	 */
	private int 			m_nShowTimes = 0;
	public Mutex GetMutex(){
		return m_mutex;
	}
	
	/**
	 * Replaces the shared mutex; mainTree and CertificateTree are handed the same object through
	 * their own SetMutex calls, so a replacement here does not reach trees that already exist.
	 */
	public void SetMutex(Mutex mutex){
		  m_mutex = mutex;
	}
	
	/**
	 * Stays null until openModule loads a library, and is set back to null before a reload, so
	 * every user checks it for null before calling into it.
	 */
	P11Module m_p11module = null;
	mainTree m_mainTree = null;
	JToolBar mainToolBar = new JToolBar();
	JMenuBar mainMenuBar = new JMenuBar();
	JMenu FileMenu = new JMenu();
	JMenu LanguageMenu = new JMenu();
	JMenu HelpMenu = new JMenu();
	JLabel statusLabel = new JLabel();
	JSplitPane mainSplitPane = new JSplitPane();
	JSplitPane treeSplitPane = new JSplitPane();
	JScrollPane SlotTreeScrollPane = new JScrollPane();
	JScrollPane CertTreeScrollPane = new JScrollPane();
	JSplitPane infoSplitPane = new JSplitPane();
	JScrollPane infoScrollPane = new JScrollPane();
	JScrollPane detailsScrollPane = new JScrollPane();
	JMenu ModuleMenu = new JMenu();
	JMenuItem openModuleMenuItem = new JMenuItem();
	JMenuItem closeModuleMenuItem = new JMenuItem();
	JMenuItem exitMenuItem = new JMenuItem();
	JMenuItem updateMenuItem = new JMenuItem();
	JPanel loginPanel = new JPanel();
	JButton userLoginBtn = new JButton("User Login");
	JButton pukLoginBtn = new JButton("Admin Login");
	JButton logoutBtn = new JButton("Logout");
	JButton pincache = new JButton("PIN Cache");
	JPanel btnPanel = new JPanel();
	JPanel soPanel = new JPanel();
	JButton changepinBtn = new JButton("Change PIN");
	JButton initTokenBtn = new JButton("Initialize Token");
	JButton importcertBtn = new JButton("Import Cert");
	JButton deletecertBtn = new JButton("Delete Cert");
	JButton renameBtn = new JButton("Rename Token");
	JButton resetuserpinBtn = new JButton("Reset User PIN");	
	JPanel bigPanel = new JPanel();
	/**
	 * Both buttons share one listener class; the role string given here decides whether
	 * mainTree.doLogin is asked for a user login (true) or an SO login (false).
	 */
	LoginAction usrLoginAction = new LoginAction("user");
	LoginAction soLoginAction = new LoginAction("so");
	LogoutAction logoutAction = new LogoutAction();
	SetPinAction setpinAction = new SetPinAction();

	InitTokenAction initTokenAction = new InitTokenAction();

	UnlockPinAction unlockpinAction = new UnlockPinAction();
	ImportAction importAction = new ImportAction();
	DeleteAction deleteAction = new DeleteAction();
	RenameAction renameAction = new RenameAction();
	ResetUserPINAction resetuserpinAction = new ResetUserPINAction();
	PinCacheAction pincacheAction = new PinCacheAction();
	PinCacheDialog mPinCacheDialog;

	JMenuItem englishMenuItem = new JMenuItem();
	JMenuItem portugueseMenuItem = new JMenuItem();
	JMenuItem zhMenuItem = new JMenuItem();
	JMenuItem aboutMenuItem = new JMenuItem();
	
	/**
	 * Slot count from the last openModule, counting only slots whose token is present, because
	 * C_GetSlotList is called with true.
	 */
	private long m_lSlotCount = 0;
	/**
	 * When true, the next openModule finalizes and recreates the PKCS#11 module instead of only
	 * refreshing its slots; the refresh menu item sets it.
	 */
	private boolean m_bIsReload = false;
	private boolean m_bIsRefreshed = false;
	private ResourceManager rm = ResourceManager.getInstance();
	
	public ResourceManager GetResource(){
		return rm;
	}
	/**
	 * Takes effect only on the next openModule call, which clears the flag once the new module has
	 * been created.
	 */
	public void SetReloadModule(boolean bIsReload){
		  m_bIsReload = bIsReload;
	}
	/**
	 * Opening with a null path makes openModule choose the library path from resources by
	 * operating system.
	 */
	public void UpdateUI(){
		openModule(null);
	}
	/**
	 * Re-reads only the frame title and the File and Help menu texts from the current resource
	 * bundle; other labels keep the text they were given at build time.
	 */
	public void updateResource() {
		/**
		 * update each object's language
		 */
		setTitle(rm.getString("title.Main"));
		//update the FileMenu
		FileMenu.setText(rm.getString("menu.file"));
		exitMenuItem.setText(rm.getString("menu.exit"));
		updateMenuItem.setText(rm.getString("menu.refresh"));
		
		HelpMenu.setText(rm.getString("menu.help"));
		aboutMenuItem.setText(rm.getString("menu.about"));
	}
	
	//Construct the frame
	public Tool() {
		rm.addListener(this);
		try {	
			URL url = Tool.class.getResource("/res/logo.png");
			// The locale is set to en_US before jbInit, so every rm.getString call during the
			// build returns English text.
			ResourceManager.getInstance().changeLang(new Locale("en", "US"));
			ImageIcon img = new ImageIcon(url);
			this.setIconImage(img.getImage());
			jbInit();
			//Center the window
			setPlace();	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The mutex is created after the try block, so it exists even when building the GUI
		// throws; openModule and processWindowEvent both use it without a null check.
		m_mutex = new Mutex();	
		setTitle(rm.getString("title.Main"));
		try {
			final String toolpath = rm.getString("P11ModelToolPath");
			final String P11ModelName = rm.getString("P11ModelName");
			final String P11ModelPath = rm.getString("libpath");
			// The command line is "<toolpath> -addP11 <name> <libpath>", all three values taken
			// from resources, and waitFor blocks until the helper exits, so it finishes before
			// main calls UpdateUI and loads the module.
			Process prcex = Runtime.getRuntime().exec(toolpath + " " + "-addP11" + " " + P11ModelName + " " + P11ModelPath);
			try {
				prcex.waitFor();
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}   
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private static int iPort = 50000; 
	private static JFrame frame = null;

	/**
	 * The order matters: the frame is shown first and the module is loaded afterwards, so any
	 * "insert token" dialog from later calls has a visible owner; the static frame reference is
	 * later used as the owner of InitToken.
	 */
	public static void main(String[] args) {
		Tool ws = new Tool();
		//Show frame
		frame = ws;
		ws.setVisible(true);
		ws.UpdateUI();
		ws.m_bIsRefreshed = true;
	}

	//Centers the window within the screen
	private void setPlace() {
		// Centers by halving the free space on each axis; for example, a 1920x1080 screen and a
		// 650x500 frame give a location of (635, 290). A frame larger than the screen is clipped
		// to the screen size first, so the offset never goes negative.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	//Initialize the GUI
	private void jbInit() throws Exception  {
		
		//Set the new  size
		this.setSize(650, 500);

		// The pane divider positions set at the end of jbInit are absolute pixel values chosen for
		// this fixed 650x500 size.
		this.setResizable(false);
		
		statusLabel.setText("");
		// A vertical split puts its two sides one above the other, so the "left" and "right"
		// constraints used below place components on top and bottom.
		infoSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		infoSplitPane.setPreferredSize(new Dimension(59, 60));
		infoSplitPane.setOneTouchExpandable(true);

		ModuleMenu.setText(SystemLocale.getMenuModule());

		FileMenu.setText(rm.getString("menu.file"));
		exitMenuItem.setText(rm.getString("menu.exit"));
		updateMenuItem.setText(rm.getString("menu.refresh"));
		openModuleMenuItem.setText(rm.getString("menu.open"));
		
		// Menu items react to mouse presses instead of ActionEvents; each adapter is given this
		// frame and forwards to the matching *_mousePressed method, which ignores buttons other
		// than the left one.
		exitMenuItem.addMouseListener(new WatchSAFE_exitMenuItem_mouseAdapter(this));
		updateMenuItem.addMouseListener(new WatchSAFE_updateMenuItem_mouseAdapter(this));
		
		this.getContentPane().add(statusLabel, "South");
		this.getContentPane().add(mainSplitPane, "Center");
		
		// The three login buttons and the PIN cache button share the common width; logout and the
		// token operation buttons get their own fixed widths.
		Dimension dimension = new Dimension(Commons.BUTTON_VIEW_MAIN_WIDTH, Commons.BUTTON_VIEW_HEIGHT);
		userLoginBtn.setPreferredSize(dimension);
		pukLoginBtn.setPreferredSize(dimension);
		logoutBtn.setPreferredSize(new Dimension(110, Commons.BUTTON_VIEW_HEIGHT));
		pincache.setPreferredSize(dimension);
		changepinBtn.setPreferredSize(new Dimension(138, Commons.BUTTON_VIEW_HEIGHT));
		importcertBtn.setPreferredSize(new Dimension(138, Commons.BUTTON_VIEW_HEIGHT));
		deletecertBtn.setPreferredSize(new Dimension(138, Commons.BUTTON_VIEW_HEIGHT));
		renameBtn.setPreferredSize(new Dimension(138, Commons.BUTTON_VIEW_HEIGHT));
		loginPanel.add(userLoginBtn);
		loginPanel.add(pukLoginBtn);
		loginPanel.add(logoutBtn);
		loginPanel.add(pincache);
		btnPanel.add(changepinBtn);
		btnPanel.add(importcertBtn);
		btnPanel.add(deletecertBtn);
		btnPanel.add(renameBtn);
		bigPanel.setLayout(new BorderLayout());
		soPanel.add(initTokenBtn);
		soPanel.add(resetuserpinBtn);
		bigPanel.add(loginPanel, "North");
		bigPanel.add(soPanel, "Center");
		bigPanel.add(btnPanel, "South");
		pincache.setFocusPainted(false);

		//Set the status of the button
		userLoginBtn.setEnabled(false);
		pukLoginBtn.setEnabled(false);
		logoutBtn.setEnabled(false);
		changepinBtn.setEnabled(false);
		initTokenBtn.setEnabled(false);
		importcertBtn.setEnabled(false);
		deletecertBtn.setEnabled(false);
		renameBtn.setEnabled(false);
		resetuserpinBtn.setEnabled(false);
		pincache.setEnabled(false);
		//Set ActionListener
		userLoginBtn.addActionListener(usrLoginAction);
		pukLoginBtn.addActionListener(soLoginAction);
		logoutBtn.addActionListener(logoutAction);
		changepinBtn.addActionListener(setpinAction);
		initTokenBtn.addActionListener(initTokenAction);
		importcertBtn.addActionListener(importAction);
		deletecertBtn.addActionListener(deleteAction);
		renameBtn.addActionListener(renameAction);
		resetuserpinBtn.addActionListener(resetuserpinAction);
		pincache.addActionListener(pincacheAction);
		
		this.getContentPane().add(bigPanel, "South");
		treeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The certificate pane sits below the slot tree; the divider value of 1000 set below is
		// beyond the frame height, which keeps the certificate pane collapsed until
		// setCertTreePane moves the divider.
		treeSplitPane.add(SlotTreeScrollPane, "top");
		treeSplitPane.add(CertTreeScrollPane, "bottom");
		
		mainSplitPane.add(treeSplitPane, "left");
		infoSplitPane.add(infoScrollPane, "left");
		infoSplitPane.add(detailsScrollPane, "right");
		mainSplitPane.add(infoSplitPane, "right");
		
		HelpMenu.setText(rm.getString("menu.help"));
		aboutMenuItem.setText(rm.getString("menu.about"));
		aboutMenuItem.addMouseListener(new WatchSAFE_aboutMenuItem_mouseAdapter(this));
		
		HelpMenu.add(aboutMenuItem);
		mainMenuBar.add(FileMenu);
		mainMenuBar.add(HelpMenu);
		
		FileMenu.add(updateMenuItem);
		FileMenu.add(exitMenuItem);
		
		this.setJMenuBar(mainMenuBar);
		// In pixels: the module table gets 300 of the info split, and the tree column is 120 wide.
		infoSplitPane.setDividerLocation(300);
		mainSplitPane.setDividerLocation(120);
		treeSplitPane.setDividerLocation(1000);
	}

	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		// The superclass handles the event first; on closing, the PKCS#11 library is finalized
		// (C_Finalize takes a null reserved argument) before the JVM exits, so the native module
		// is shut down even if the window default would only hide it.
		super.processWindowEvent(e);
		
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			try {
				if (m_p11module != null){
					m_p11module.getP11Instance().C_Finalize(null);
				}
			}	catch (Exception ex) {
				ex.printStackTrace();			
			}
			m_mutex.release();
			System.exit(0);
		}
	}

	//Open module
	@SuppressWarnings("unused")
	void openModule(String path) {		
		try {
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (path == null)  {					
			String strOS = System.getProperty("os.name");
			if (strOS.contains("Linux")) {
				path = rm.getString("libpath");
			}else if (strOS.contains("Mac")) {
				path = rm.getString("libpathMAC");
			}else if (strOS.contains("Windows")) {
				path = rm.getString("libpathWIN32");
			}else{
				m_mutex.release();
				return;
			}
		}

		// The old tree is emptied and dropped before the module can change, so no node keeps
		// working with a module that is about to be finalized.
		if (m_mainTree!=null) {
			m_mainTree.removeAll();
			m_mainTree.finalize();
			m_mainTree = null;
		}							
		if (m_bIsReload == true) {
			try {
				if (m_p11module != null){
					m_p11module.getP11Instance().C_Finalize(null);
				}
				// The field is cleared before construction so that a failed load leaves it null,
				// and the code below then clears the slot pane instead of showing stale module
				// data; m_bIsReload stays true in that case, so the next call tries a full reload
				// again.
				m_p11module = null;
				m_p11module = new P11Module(path);
				m_bIsReload = false;
			} catch (Throwable ex) { //Fail to load DLL
				ex.printStackTrace();
			}
		}else{
			try {
				if (m_p11module == null) { 
					m_p11module = new P11Module(path);
				} else { //update slots 
					// With a module already loaded and no reload requested, only its slot list is
					// refreshed; the native library stays initialized.
					m_p11module.updateslots();           	
				}
			} catch(Throwable ex) { //Fail to load DLL
				ex.printStackTrace();
			}
		}
		long lSlots = 0;
		if(m_p11module != null)
		{
			try {
				long[] Slots = null;
				if (m_p11module != null){
					// With true, only slots that currently hold a token are returned; for example,
					// two readers with one card inserted give lSlots = 1.
					Slots = m_p11module.getP11Instance().C_GetSlotList(true);
				}
				if (Slots != null)
				{					
					lSlots = Slots.length;
					
				}	
			}	catch (Throwable ex) {
				ex.printStackTrace();
			}              
		}

		//Show the module information
		m_lSlotCount = lSlots;
		// Both branches release the mutex here, before any dialog or tree creation, so the dialog
		// below and mainTree work do not run while it is held.
		if (m_p11module == null) {
			RemoveMainPane();
			m_mutex.release();
		} else {
		libInfoTable libIT = new libInfoTable(m_p11module.getModuleInfo(),rm.getString("field.type"),rm.getString("field.value"));
		setInfoPane(libIT);

				m_mutex.release();
				// The tree is given the frame so that its nodes can call back into the pane
				// setters and UpdateUI, and it is given the same mutex so that tree operations and
				// the button listeners exclude each other.
				m_mainTree = new mainTree(m_p11module,this);
				m_mainTree.SetMutex(m_mutex);
		//Set Selection
				m_mainTree.setSelectionPath(m_mainTree.getPathForRow(0));
		//Panes
				SlotTreeScrollPane.getViewport().removeAll();
				SlotTreeScrollPane.getViewport().add(m_mainTree);	
		}

		// The message appears only on a reload or refresh that finds no token; the first call,
		// made at startup, stays silent because m_nShowTimes is still zero.
		if (lSlots == 0 && m_nShowTimes != 0) {
			JOptionPane.showMessageDialog(this, rm.getString("msg.inserttoken"), rm.getString("title.errmsg"), JOptionPane.INFORMATION_MESSAGE);
		}else if (m_lSlotCount > 0) {
			userLoginBtn.setEnabled(true);
			pukLoginBtn.setEnabled(true);
			logoutBtn.setEnabled(false);
			changepinBtn.setEnabled(false);
			initTokenBtn.setEnabled(false);
			importcertBtn.setEnabled(false);
			deletecertBtn.setEnabled(false); 
			renameBtn.setEnabled(false);
			resetuserpinBtn.setEnabled(false);
			pincache.setEnabled(true);
		}
		m_nShowTimes++;
		userLoginBtn.setEnabled(false);
		pukLoginBtn.setEnabled(false);
		logoutBtn.setEnabled(false);
		changepinBtn.setEnabled(false);
		initTokenBtn.setEnabled(false);
		importcertBtn.setEnabled(false);
		deletecertBtn.setEnabled(false); 
		renameBtn.setEnabled(false);
		resetuserpinBtn.setEnabled(false);
		pincache.setEnabled(false);
	}

	//Exit menu item pressed
	void exitMenuItem_mousePressed(MouseEvent e) {
		// A null event is accepted so this can also be called directly in code; a real mouse event
		// must come from the left button.
		if (e != null && e.getButton () != MouseEvent.BUTTON1)
			return;
		
		try {
			if (m_p11module != null){
				m_p11module.getP11Instance().C_Finalize(null);
			}
		}	catch (Exception ex) {
			ex.printStackTrace();			
		}
		
		System.exit(0);
	}
	
	void updateMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		// Setting the reload flag makes openModule finalize and recreate the module, which picks
		// up readers and tokens added since the last load.
		m_bIsReload = true;
		openModule(null);
	}

	//About menu item pressed
	void aboutMenuItem_mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		// The About dialog receives this frame as its owner.
		About about = new About(this);
		about.show();
	}

	/**
	 * Rebuilds the module table from the current module, clears the detail and certificate panes,
	 * and repaints mainTree before the normal frame repaint.
	 */
	public void repaint() {
		if (m_p11module != null){
			libInfoTable libIT = new libInfoTable(m_p11module.getModuleInfo(),rm.getString("field.type"),rm.getString("field.value"));
			setInfoPane(libIT);
		}
			RemoveInfoPane();
			RemoveDetailsPane();
			RemoveCertTreePane();
			if (m_mainTree != null){
				m_mainTree.repaint();
			}
			super.repaint();
	}
	
	/**
	 * A JViewport shows one view, so removeAll is done before add; otherwise the old view could
	 * stay in place. Every pane setter and remover returns true without other outcomes.
	 */
	public boolean setInfoPane(JTable jt)
	{
		infoScrollPane.getViewport().removeAll();
		infoScrollPane.getViewport().add(jt);
		return true;
	}

	public boolean RemoveInfoPane()
	{
		infoScrollPane.getViewport().removeAll();
		infoScrollPane.getViewport().repaint();
		return true;
	}	

	public boolean setCertTreePane(Component jt)
	{
		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().add(jt);
		CertTreeScrollPane.getViewport().repaint();
		CertTreeScrollPane.setVisible(true);
		// Opening the certificate pane moves the divider to half of the split pane's current
		// height, for example 200 for a pane 400 pixels high.
		treeSplitPane.setDividerLocation(treeSplitPane.getSize().height/2);
		return true;
	}
	public boolean RemoveCertTreePane()	{
		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().repaint();
		// Moving the divider back to 1000 collapses the certificate pane again, the same state
		// jbInit sets up.
		treeSplitPane.setDividerLocation(1000);
		treeSplitPane.repaint();
		return true;
	}
	public boolean setDetailsPane(Component jt)
	{
		detailsScrollPane.getViewport().removeAll();
		detailsScrollPane.getViewport().add(jt);
		detailsScrollPane.getViewport().repaint();
		return true;
	}

	public boolean RemoveDetailsPane()
	{
		detailsScrollPane.getViewport().removeAll();
		detailsScrollPane.getViewport().repaint();
		return true;
	}
	
	/**
	 * Used when no module could be loaded, leaving the slot tree area empty.
	 */
	public boolean RemoveMainPane()	{
		SlotTreeScrollPane.getViewport().removeAll();
		SlotTreeScrollPane.getViewport().repaint();
		return true;
	}
	private class LoginAction implements ActionListener {
		private  String strRoleType;
		public LoginAction(String strType) {
			strRoleType = strType;
		}

		/**
		 * Login is handed off to mainTree, which handles the selected slot; no mutex is taken
		 * here.
		 */
		public void actionPerformed(ActionEvent event) {
			if (strRoleType == "user") {
				m_mainTree.doLogin(true);
			}else if (strRoleType == "so") {
				m_mainTree.doLogin(false);
			}
		}
	}

	private class LogoutAction implements ActionListener {
		public LogoutAction() {
		}
		/**
		 * Acts only when a slot node with a present token is selected, and calls logout only if a
		 * user or SO session is open, so a second click does nothing. The certificate tree is then
		 * created or reloaded, so objects that need a login drop out of view, and the buttons go
		 * back to the logged-out set: login and PIN cache on, everything else off.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				slotNode sn = (slotNode)objNode;
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					if (p11token.isUserLogin() || p11token.isSoLogin()) {
						p11token.getP11Session().logout();
					}
					if (m_mainTree.m_certTree == null){
						m_mainTree.m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_mainTree.m_WatchSAFE);
						m_mainTree.m_certTree.SetMutex(m_mutex);
					}else{
						m_mainTree.m_certTree.reload();
					}
					m_mainTree.repaint();
					userLoginBtn.setEnabled(true);
					pukLoginBtn.setEnabled(true);				
					logoutBtn.setEnabled(false);
					changepinBtn.setEnabled(false);
					initTokenBtn.setEnabled(false);
					importcertBtn.setEnabled(false);
					deletecertBtn.setEnabled(false); 
					renameBtn.setEnabled(false);
					pincache.setEnabled(true);
					resetuserpinBtn.setEnabled(false);		
				}
			}
		}

	}
	private class SetPinAction implements ActionListener {
		public SetPinAction() {}
		/**
		 * Holds the mutex while the modal SetPin dialog runs. The dialog is told which PIN to
		 * change by the last argument, true unless the SO is logged in. If the change does not
		 * succeed, the session is logged out and the certificate tree is refreshed.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){

					try {
						m_mutex.acquire();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					slotNode sn = (slotNode)objNode;
					if (sn.getP11Slot().isPresent()) {
						P11Token p11token = sn.getP11Slot().getP11Token();
						final boolean bPinChanged = true;
						// Dialog is modal, use dispose to destroy it
						SetPin st = new SetPin(null, !bPinChanged, p11token, !p11token.isSoLogin());
						if(st.Successed()){
							st.dispose();
							m_mainTree.repaint();
						}
						else {
							p11token.getP11Session().logout();
							if (m_mainTree.m_certTree==null){
								m_mainTree.m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_mainTree.m_WatchSAFE);
								m_mainTree.m_certTree.SetMutex(m_mutex);
							}else{
								m_mainTree.m_certTree.reload();
							}
							m_mainTree.repaint(); 
						}
					}

					// Released whether or not the slot held a token, but only after the modal
					// dialog has closed.
					m_mutex.release();
				
			}
		}
	}
	private class UnlockPinAction implements ActionListener {
		public UnlockPinAction() {}
		/**
		 * Needs an SO session. If none is open, a temporary SO login is prompted and logged out
		 * again after the unlock; if the SO is already logged in, the unlock runs and the existing
		 * session is kept.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				slotNode sn = (slotNode)objNode;
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					if (p11token.isSoLogin() == false) {
						String strTitle = rm.getString("title.loginso");
						login ln = new login(strTitle, false);
						if(ln.Login(p11token, false) && ln.IsLogined())	{
							UnlockPIN ud = new UnlockPIN();
							ud.unlockpin(p11token);
							p11token.getP11Session().logout();
						} else 	{
							m_mainTree.repaint();
						}
					}	else {
						UnlockPIN ud = new UnlockPIN();
						ud.unlockpin(p11token);
					}
				}
				m_mutex.release();
			}
		}
	}

	private class InitTokenAction implements ActionListener {
		public InitTokenAction() {}
		/**
		 * Uses the same SO login pattern as UnlockPinAction: a temporary SO login that is logged
		 * out again after InitToken, or the open SO session left as it is. The static frame is the
		 * dialog owner, and the resource string InitSOPin is passed to it.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				slotNode sn = (slotNode)objNode;
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					if (p11token.isSoLogin() == false) {
						String strTitle = rm.getString("title.loginso");
						login ln = new login(strTitle, false);
						if(ln.Login(p11token, false) && ln.IsLogined()){		
							new InitToken(frame, p11token, rm.getString("InitSOPin"));
							p11token.getP11Session().logout();
						}	else	{
							m_mainTree.repaint();
						}
					}	else 	{
						new InitToken(frame, p11token, rm.getString("InitSOPin"));
					}
				}
				m_mutex.release();
			}
		}
	}

	private class ImportAction implements ActionListener {
		public ImportAction() {
		}
		/**
		 * Counts the certificate objects already on the token before ImportCert runs; no mutex is
		 * held. A failed or cancelled download returns without reloading the certificate tree.
		 */
		public void actionPerformed(ActionEvent event) {

			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){

				slotNode sn = (slotNode)objNode;
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					if (m_mainTree.m_certTree == null){
						m_mainTree.m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_mainTree.m_WatchSAFE);
						m_mainTree.m_certTree.SetMutex(m_mutex);
					}

					// The tree's vector may be null, which is treated as empty so the loop below
					// runs zero times.
					int nSize = 0;
					if ( m_mainTree.m_certTree.GetVX509()!=null){
						nSize =  m_mainTree.m_certTree.GetVX509().size();
					}
					int nX509PublicCertCount = 0;
					int nX509CertCount = 0;
					for (int i = 0; i < nSize; i++){
						// The PKCS#11 object type is tested first, so an entry counts in only one
						// total; for example, two X509PublicKeyCertificate objects and one java
						// X509Certificate give 2 and 1, and entries of any other type are not
						// counted.
						if (m_mainTree.m_certTree.GetVX509().get(i) instanceof X509PublicKeyCertificate){
							nX509PublicCertCount++;
						}else if (m_mainTree.m_certTree.GetVX509().get(i) instanceof X509Certificate){
							nX509CertCount++;
						}

					}

					ImportCert ic = new ImportCert(m_mainTree.m_WatchSAFE,nX509PublicCertCount,nX509CertCount,m_mainTree.m_certTree.GetVX509());
					if (ic.DownloadCert(p11token) == false) return;
					if (m_mainTree.m_certTree != null){
						m_mainTree.m_certTree.reload();
					}
				}
				else return;
			}

		}
	}

	private class DeleteAction implements ActionListener {
		public DeleteAction() {
		}
		/**
		 * Deletes the certificate selected in the certificate tree, whose last path element must
		 * be an X509Node. The session comes from the token the certificate tree was built for, not
		 * from the slot selected in mainTree.
		 */
		public void actionPerformed(ActionEvent event) {

			TreePath tp = m_mainTree.m_certTree.getSelectionPath();
			if (tp == null) return;
			P11Session session = m_mainTree.m_certTree.m_p11token.getP11Session();
			Object[] nodes = tp.getPath();
			X509Node x509n = (X509Node)nodes[(nodes.length - 1)];
			try {
				// Certificates stored as binary data are removed by writing a two-attribute
				// template in one call: the first attribute has a null value and the second
				// carries the certificate UUID as bytes in the platform default charset.
				if (x509n.IsBinDataCert()) {
					String strUUID = x509n.getCertUUIDToString();
					CK_ATTRIBUTE[] pAttributesTemplates = new CK_ATTRIBUTE[2];
					pAttributesTemplates[0] = new CK_ATTRIBUTE();
					pAttributesTemplates[1] = new CK_ATTRIBUTE();
					pAttributesTemplates[0].type = 0x8000002AL;
					pAttributesTemplates[1].type = 0x8000002CL;
					pAttributesTemplates[0].pValue = null;
					pAttributesTemplates[1].pValue = strUUID.getBytes();
					session.setAttributeValues(pAttributesTemplates);
				}
				else {
					// Other certificates are deleted on a separate processThread, so the event
					// thread is not blocked; its errors are not caught by the catch below.
					processThread delcertth = new processThread( m_mainTree.m_certTree.m_WatchSAFE, x509n, session);
					delcertth.start();
				}
			}	catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
	}



	private class RenameAction implements ActionListener {

		public RenameAction() {
		}

		/**
		 * Shows a modal Rename dialog for the selected token while holding the mutex. Every path
		 * releases it, and on success it is released before UpdateUI because UpdateUI calls
		 * openModule, which begins by acquiring this same mutex.
		 */
		public void actionPerformed(ActionEvent event) {

			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				slotNode sn = (slotNode)objNode;	
				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					Rename rn=new Rename(p11token,m_mainTree.m_WatchSAFE);
					rn.setModal(true);
					rn.show();
					if (rn.IsSuccessed()){
						m_mutex.release();
						m_mainTree.repaint();
						// A full UpdateUI rebuilds the slot tree, so the new token label appears
						// in it.
						m_mainTree.m_WatchSAFE.UpdateUI();
					}
					else {
						m_mutex.release();
					}
				}	else m_mutex.release();
			}	
		}
	}	
	private class ResetUserPINAction implements ActionListener {
		public ResetUserPINAction() {
		}
		/**
		 * Opens ResetUserPin only while the SO is logged in; with no SO session, the click does
		 * nothing and no prompt is shown.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				slotNode sn = (slotNode)objNode;

				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					if (p11token.isSoLogin()){
						new ResetUserPin(m_mainTree.m_WatchSAFE, p11token);
					}
				}
				m_mutex.release();
			}
		}
	}		
	private class PinCacheAction implements ActionListener {
		public PinCacheAction() {
		}
		/**
		 * The dialog is kept in mPinCacheDialog and owned by mainTree; the mutex is held until
		 * show returns, and only a slot node with a present token opens it.
		 */
		public void actionPerformed(ActionEvent event) {
			ObjectNode objNode = m_mainTree.getSelectedNode();
			if (objNode == null) return;
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM)==0){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				slotNode sn = (slotNode)objNode;

				if (sn.getP11Slot().isPresent()) {
					P11Token p11token = sn.getP11Slot().getP11Token();
					mPinCacheDialog = new PinCacheDialog(m_mainTree, p11token);
					mPinCacheDialog.show();
				}
				m_mutex.release();
			}
		}
	}	
}
