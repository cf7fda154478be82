/*
 * Builds a Swing tree over a PKCS#11 module: a slot-list root (slotListNode) with slot nodes
 * beneath it. Mouse clicks on nodes show module, slot or token information in the main frame
 * (Tool), build a CertificateTree for a present token, and switch the frame's buttons to match the
 * token's login state. A right-click on a slot node opens a popup menu. Its items are enabled and
 * wired to their mouse adapters according to that same login state. Token operations such as
 * login, logout, PIN change, unlock, rename and import take the shared mutex from Tool around
 * their PKCS#11 calls and release it on each path.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/*
* mainTree.java
*
* The main tree control which displays the slot list and the slot items.
*/
public class mainTree extends JTree implements LanguageChangeListener {
	/**The model of tree
	 */
	protected DefaultTreeModel m_rootTreeModel = null;
	/**The root of tree
	 */
	protected slotListNode m_sln = null;
	/**The parent window
	 */
	protected Tool m_WatchSAFE = null;
	/**
	 * Module passed to the last initSlot call; the Update menu rebuilds the tree from it.
	 */
	protected P11Module m_p11module = null;

	/**
	 * Get the parent window
	 * @return The parent window
	 */
	public Tool getMainFrame() {
		return m_WatchSAFE;
	}

	/**The PUK setting by SOLogin
	 */
	private String m_strPUK = null;
	/**The flag of Token node is clicked
	 */
	private boolean m_bTokenClicked = true;
	/**
	 * Created on the first root click and then refreshed in place with UpdateData, so later root
	 * clicks reuse one table.
	 */
	private libInfoTable libInfo = null;

	/**The pkcs#11 Mutex
	 */
	private Mutex m_mutex = null;
	/**
	 * Set the mutext
	 * @param mutex
	 */
	public void SetMutex(Mutex mutex) {
		// Only the field is replaced. A CertificateTree built earlier keeps the mutex it was
		// given, while trees built afterwards receive this one.
		m_mutex = mutex;
	}

	/**
	 * Get the library information table
	 * @return the library information table
	 */
	public libInfoTable GetLibInfoTable() {
		return libInfo;
	}

	/**
	 * Rebuilt on every click on a slot that holds a present token; the previous table is emptied
	 * and its header removed first.
	 */
	private TokenInfoTable tokenInfoTable = null;
	/**
	 * Get the Token information table
	 * @return the Token information table
	 */
	public TokenInfoTable GetTokenInfoTable() {
		return tokenInfoTable;
	}

	/**
	 * The adapters are kept in fields so OnRightClick can remove and re-add the same instances as
	 * the token's login state changes.
	 */
	private mainTree_setPinMenuItem_mouseAdapter setPinMenuItem_mouseAdapter = null;
	private mainTree_UserLoginMenuItem_mouseAdapter UserLoginMenuItem_mouseAdapter = null;
	private mainTree_LogoutMenuItem_mouseAdapter LogoutMenuItem_mouseAdapter = null;
	private mainTree_SOLoginMenuItem_mouseAdapter SOLoginMenuItem_mouseAdapter = null;
	private mainTree_UnlockPinMenuItem_mouseAdapter UnlockPinMenuItem_mouseAdapter = null;
	private mainTree_RenameTokenMenuItem_mouseAdapter RenameTokenMenuItem_mouseAdapter = null;
	private mainTree_ImportCertMenuItem_mouseAdapter ImportCertMenuItem_mouseAdapter = null;

	/**The menu of Token node
	 */
	JPopupMenu tokenPopupMenu = new JPopupMenu();
	/**The import certificate menu
	 */
	JMenuItem ImportCertMenuItem = new JMenuItem();
	/**The user login menu
	 */
	JMenuItem UserLoginMenuItem = new JMenuItem();
	/**The logout menu
	 */
	JMenuItem LogoutMenuItem = new JMenuItem();
	/**The setpin menu
	 */
	JMenuItem setPinMenuItem = new JMenuItem();
	/**The unlock menu
	 */
	JMenuItem UnlockPinMenuItem = new JMenuItem();
	/**The SO Login menu
	 */
	JMenuItem SOLoginMenuItem = new JMenuItem();
	/**The update menu
	 */
	JMenuItem UpdateMenuItem = new JMenuItem();
	/**The rename token menu
	 */
	JMenuItem RenameTokenMenuItem = new JMenuItem();

	/**
	 * Shared resource manager. The constructor registers this tree with it so that updateResource
	 * runs after a language change.
	 */
	private ResourceManager rm = ResourceManager.getInstance();
	/**The certificates tree
	 */
	public CertificateTree m_certTree = null;

	/**
	 * Handles any click on the root node: shows the module info table, clears the certificate and
	 * details panes, and disables every token button because no token is selected.
	 */
	private void OnRootClick(ObjectNode objNode) {
		try {
			// The acquire is followed straight away by a release, so this only waits until whoever
			// holds the mutex has let it go; nothing after it runs under the lock.
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		m_mutex.release();
		// Setting this flag lets a later click on a non-token node clear the panes again (see
		// OnSlotClick and this_mouseClicked).
		m_bTokenClicked = true;
		slotListNode sln = (slotListNode)objNode;
		if(libInfo == null) {
			libInfo = new libInfoTable(sln.getP11Module().getModuleInfo(),
					 				   rm.getString("field.type"),
					 				   rm.getString("field.value"));
		}else {
			libInfo.UpdateData(sln.getP11Module().getModuleInfo());
		}
		if(m_WatchSAFE != null) {			
			m_WatchSAFE.setInfoPane(libInfo);
			m_WatchSAFE.RemoveCertTreePane();
			m_WatchSAFE.RemoveDetailsPane();
			if(tokenInfoTable != null){
				tokenInfoTable.RemoveColumnHeader();
			}
			m_WatchSAFE.repaint();	
		}
		
		// With no token selected, the certificate tree is dropped so the next token click builds a
		// new one.
		if(m_certTree != null){
			m_certTree.removeAll();
			m_certTree = null;
		}
		m_WatchSAFE.userLoginBtn.setEnabled(false);		
		m_WatchSAFE.pukLoginBtn.setEnabled(false);		
		m_WatchSAFE.logoutBtn.setEnabled(false);		
		m_WatchSAFE.changepinBtn.setEnabled(false);		
		m_WatchSAFE.initTokenBtn.setEnabled(false);		
		m_WatchSAFE.importcertBtn.setEnabled(false);		
		m_WatchSAFE.deletecertBtn.setEnabled(false);	
		m_WatchSAFE.renameBtn.setEnabled(false);		
		m_WatchSAFE.resetuserpinBtn.setEnabled(false);	
		m_WatchSAFE.pincache.setEnabled(false);			
	}


	/**
	 * Probes the token with C_GenerateRandom on its open session. When the slot has no module,
	 * token or session, nothing is probed and the result is true.
	 */
	private boolean CheckIsPresentToken(ObjectNode objNode){
		slotNode sn = (slotNode)objNode;
		boolean bIsPresent = true;
		if(sn.getP11Slot() != null){
			if(sn.getP11Slot().getP11Module() != null && sn.getP11Slot().getP11Token() != null
					&& sn.getP11Slot().getP11Token().getP11Session() != null){
				// A failing random request means the token has gone away
				try{
					// The random bytes are discarded; only whether the call throws matters.
					byte[] randomData = new byte[5];
					sn.getP11Slot().getP11Module().getP11Instance()
							.C_GenerateRandom(sn.getP11Slot().getP11Token().getP11Session().getSessionHandle(), randomData);
				}catch(PKCS11Exception ex){
					// On failure the frame is told to reload the module and refresh its UI.
					// Callers return at once, so the click is otherwise ignored.
					m_WatchSAFE.SetReloadModule(true);
					m_WatchSAFE.UpdateUI();
					bIsPresent = false;
				}
			}
		}
		return bIsPresent;
	}

	/**
	 * Left-click handler for a slot node: shows slot info, then token info and certificates if a
	 * token is present, and sets the buttons for the login state.
	 */
	private void OnSlotClick(ObjectNode objNode) {
		slotNode sn = (slotNode)objNode;
		if(!CheckIsPresentToken(objNode)){
			return;
		}
		if(m_WatchSAFE != null) {
			slotInfoTable sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(),
									  			  rm.getString("field.type"),
									  			  rm.getString("field.value"));
			m_WatchSAFE.setInfoPane(sIT);
			m_WatchSAFE.RemoveDetailsPane();
			if(tokenInfoTable != null){
				tokenInfoTable.RemoveColumnHeader();
			}
		}
		if(sn.getP11Slot().isPresent()){
			// False from here until the next root click, which makes the non-present branch below
			// and the fallback in this_mouseClicked skip clearing the panes.
			m_bTokenClicked = false;
			// The mutex is held across building the token table and certificate tree and setting
			// the buttons, and it is released once at the end of this branch.
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(tokenInfoTable != null) {
				m_WatchSAFE.RemoveDetailsPane();
				tokenInfoTable.removeAll();	
				tokenInfoTable.RemoveColumnHeader();
				tokenInfoTable = null;
			}
			tokenInfoTable = new TokenInfoTable(sn.getP11Slot().getP11Token().getTokenInfo(),
												rm.getString("field.type"),
												rm.getString("field.value"));
			if(m_WatchSAFE != null) {
				m_WatchSAFE.RemoveDetailsPane();
				m_WatchSAFE.setDetailsPane(tokenInfoTable);				
			}
			if(sn.getP11Slot().getP11Token() != null){
				if(sn.getP11Slot().getP11Token().getP11Session() != null){
					// The old tree is discarded right before the null test, so a fresh
					// CertificateTree is built for this token's session.
					if(m_certTree != null){
						m_certTree.removeAll();
						m_certTree = null;
					}
					if(m_certTree == null) {
						m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					}else {
						m_certTree.reload();
					}	
				}
			}
			repaint();
			if(m_WatchSAFE != null) {		
				if(m_certTree != null){
					m_WatchSAFE.setCertTreePane(m_certTree);
					// getRowCount grows as rows expand, so the loop also reaches nested rows and
					// ends with the whole certificate tree opened.
					for (int i = 0; i < m_certTree.getRowCount(); i++) {
					    m_certTree.expandRow(i);
					}
				}
			}
			// Three button sets: user logged in (logout, change PIN, import, rename), SO logged in
			// (logout, init token, reset user PIN), or nobody logged in (user login, PUK login,
			// PIN cache).
			if(sn.getP11Slot().getP11Token().isUserLogin()){
				m_WatchSAFE.userLoginBtn.setEnabled(false);
				m_WatchSAFE.pukLoginBtn.setEnabled(false);
				m_WatchSAFE.logoutBtn.setEnabled(true);
				m_WatchSAFE.changepinBtn.setEnabled(true);
				m_WatchSAFE.initTokenBtn.setEnabled(false);
				m_WatchSAFE.importcertBtn.setEnabled(true);
				m_WatchSAFE.deletecertBtn.setEnabled(false);
				m_WatchSAFE.renameBtn.setEnabled(true);
				m_WatchSAFE.resetuserpinBtn.setEnabled(false);
				m_WatchSAFE.pincache.setEnabled(false);
			}else if(sn.getP11Slot().getP11Token().isSoLogin()){
				m_WatchSAFE.userLoginBtn.setEnabled(false);
				m_WatchSAFE.pukLoginBtn.setEnabled(false);
				m_WatchSAFE.logoutBtn.setEnabled(true);
				m_WatchSAFE.changepinBtn.setEnabled(false);
				m_WatchSAFE.initTokenBtn.setEnabled(true);
				m_WatchSAFE.importcertBtn.setEnabled(false);
				m_WatchSAFE.deletecertBtn.setEnabled(false);
				m_WatchSAFE.renameBtn.setEnabled(false);
				m_WatchSAFE.resetuserpinBtn.setEnabled(true);
				m_WatchSAFE.pincache.setEnabled(false);
			}else{
				m_WatchSAFE.userLoginBtn.setEnabled(true);
				m_WatchSAFE.pukLoginBtn.setEnabled(true);
				m_WatchSAFE.logoutBtn.setEnabled(false);		
				m_WatchSAFE.changepinBtn.setEnabled(false);		
				m_WatchSAFE.initTokenBtn.setEnabled(false);		
				m_WatchSAFE.importcertBtn.setEnabled(false);		
				m_WatchSAFE.deletecertBtn.setEnabled(false);	
				m_WatchSAFE.renameBtn.setEnabled(false);		
				m_WatchSAFE.resetuserpinBtn.setEnabled(false);	
				m_WatchSAFE.pincache.setEnabled(true);			
			}
			m_mutex.release();
		}else{
			// Token absent: panes are cleared only while m_bTokenClicked is true, but the
			// certificate tree is always dropped.
			if(m_WatchSAFE != null && m_bTokenClicked) {
				m_WatchSAFE.RemoveCertTreePane();
				m_WatchSAFE.RemoveDetailsPane();
				if(tokenInfoTable != null){
					tokenInfoTable.RemoveColumnHeader();
				}
			}
			if(m_certTree != null){
				m_certTree.removeAll();
				m_certTree = null;
			}
		}
	}

	/**
	 * Right-button handler for a slot node: for a present token it configures the popup items by
	 * login state and shows the popup at the pointer.
	 */
	private void OnRightClick(ObjectNode objNode, MouseEvent e) {
		slotNode sn = (slotNode)objNode;
		if(!CheckIsPresentToken(objNode)){
			return;
		}
		if(e.getButton() == MouseEvent.BUTTON3 && sn.getP11Slot().isPresent()){
			// The tree is reused only when it wraps this very token object (a reference
			// comparison); otherwise a new one is built for the right-clicked token.
			if(m_certTree == null || m_certTree.m_p11token != sn.getP11Slot().getP11Token()){
				m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
				m_certTree.SetMutex(m_mutex);
			}
			// Defaults first: import and both logins off, logout and set PIN on. The branches
			// below then adjust these for the actual state.
			ImportCertMenuItem.setEnabled(false);
			ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
			LogoutMenuItem.setEnabled(true);
			// The adapter is added only when the item has exactly one listener, so repeated
			// right-clicks never register it twice; removeMouseListener is the matching way to cut
			// the action.
			if(LogoutMenuItem.getMouseListeners().length == 1){
				LogoutMenuItem.addMouseListener(LogoutMenuItem_mouseAdapter);
			}
			LogoutMenuItem.setText(rm.getString("menu.logout"));
			UserLoginMenuItem.setEnabled(false);
			UserLoginMenuItem.removeMouseListener(UserLoginMenuItem_mouseAdapter);
			SOLoginMenuItem.setEnabled(false);
			SOLoginMenuItem.removeMouseListener(SOLoginMenuItem_mouseAdapter);
			setPinMenuItem.setEnabled(true);
			if(setPinMenuItem.getMouseListeners().length == 1){
				setPinMenuItem.addMouseListener(setPinMenuItem_mouseAdapter);
			}
			// User logged in: set PIN targets the user PIN, logout is labelled for the user,
			// unlock is off and import is on.
			if(sn.getP11Slot().getP11Token().isUserLogin()){
				setPinMenuItem.setText(rm.getString("menu.setuserpin"));
				LogoutMenuItem.setText(rm.getString("menu.logoutusr"));
				UnlockPinMenuItem.setEnabled(false);
				UnlockPinMenuItem.removeMouseListener(UnlockPinMenuItem_mouseAdapter);
				ImportCertMenuItem.setEnabled(true);
				if(ImportCertMenuItem.getMouseListeners().length == 1){
					ImportCertMenuItem.addMouseListener(ImportCertMenuItem_mouseAdapter);
				}
			}else if(sn.getP11Slot().getP11Token().isSoLogin()){
				// SO logged in: set PIN is cut and unlock is wired instead; import stays off.
				setPinMenuItem.setEnabled(false);
				setPinMenuItem.removeMouseListener(setPinMenuItem_mouseAdapter);
				UnlockPinMenuItem.setEnabled(true);
				if(UnlockPinMenuItem.getMouseListeners().length == 1){
					UnlockPinMenuItem.addMouseListener(UnlockPinMenuItem_mouseAdapter);
				}
				ImportCertMenuItem.setEnabled(false);
				ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
			}else{
				// Nobody logged in: only user login and SO login remain active; set PIN, unlock,
				// logout and import are all cut.
				UnlockPinMenuItem.setEnabled(false);
				UnlockPinMenuItem.removeMouseListener(UnlockPinMenuItem_mouseAdapter);
				setPinMenuItem.setText(rm.getString("menu.setuserpin"));
				setPinMenuItem.setEnabled(false);
				setPinMenuItem.removeMouseListener(setPinMenuItem_mouseAdapter);
				UserLoginMenuItem.setEnabled(true);
				if(UserLoginMenuItem.getMouseListeners().length == 1){
					UserLoginMenuItem.addMouseListener(UserLoginMenuItem_mouseAdapter);
				}
				SOLoginMenuItem.setEnabled(true);
				if(SOLoginMenuItem.getMouseListeners().length == 1){
					SOLoginMenuItem.addMouseListener(SOLoginMenuItem_mouseAdapter);
				}
				LogoutMenuItem.setEnabled(false);
				LogoutMenuItem.removeMouseListener(LogoutMenuItem_mouseAdapter);
				ImportCertMenuItem.setEnabled(false);
				ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
			}
			// Shown in tree coordinates at the point of the click.
			tokenPopupMenu.show(this, e.getX(), e.getY());
		}	
	}

	/**
	 * Update the menu texts after a language change
	 */
	public void updateResource(){
		// Resets every popup label from the current locale's resources. Labels that OnRightClick
		// changes for a login state go back to their defaults until the next right-click.
		ImportCertMenuItem.setText(rm.getString("menu.import"));
		UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
		LogoutMenuItem.setText(rm.getString("menu.logout"));
		setPinMenuItem.setText(rm.getString("menu.setpin"));
		UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
		SOLoginMenuItem.setText(rm.getString("menu.sologin"));
		UpdateMenuItem.setText(rm.getString("menu.update"));
		RenameTokenMenuItem.setText(rm.getString("menu.rename"));
	}
	
	/**
	 * Registers for language changes, takes the mutex from the frame, builds the popup, then
	 * builds the tree under that mutex. m_WatchSAFE is assigned only afterwards, so it is still
	 * null while initSlot runs.
	 */
	public mainTree(P11Module p11module, Tool wS) {
		rm.addListener(this);
		try {
			m_mutex = wS.GetMutex();
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			m_mutex.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		initSlot(p11module);
		m_mutex.release();
		m_WatchSAFE = wS;
	}

	/**
	 * Releases the root node's resources, removes the certificate pane from the frame, and empties
	 * the info tables. Each step is skipped when its object is null.
	 */
	public void finalize() {
		if(m_sln != null){
			m_sln.finalize();
		}
		if(m_certTree != null){
			if(m_WatchSAFE != null){
				m_WatchSAFE.RemoveCertTreePane();
			}
			m_certTree.removeAll();
			m_certTree = null;
		}
		if(libInfo != null){
			libInfo.removeAll();
			libInfo = null;
		}
		if(tokenInfoTable != null){
			tokenInfoTable.RemoveColumnHeader();
			tokenInfoTable.removeAll();
			tokenInfoTable = null;
		}
	}

	/**
	 * Rebuilds the tree for the given module; the new root then receives the same module through
	 * its UpdateData.
	 */
	public void UpdateData(P11Module p11module) {
		initSlot(p11module);
		m_sln.UpdateData(p11module);
	}
	
	/**
	 * Display the slot list and slot item
	 * @param p11module
	 */
	public void initSlot(P11Module p11module) {
		// Clears the old model and root before building a new slotListNode and DefaultTreeModel
		// for the module, so stale slot nodes are never shown.
		removeAll();
		setModel(null);
		m_p11module = p11module;
		if(m_sln != null){
			m_sln.removeAllChildren();
			m_sln = null;
		}
		m_sln = new slotListNode(p11module);
		m_rootTreeModel = new DefaultTreeModel(m_sln);
		        	
        setModel(m_rootTreeModel);		
		// Single selection keeps getSelectedNode down to one path.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Builds the popup in a fixed order with separators: user login, SO login, logout, set PIN,
	 * unlock, rename, import. Only the rename and update items get permanent listeners here; the
	 * others are wired by OnRightClick.
	 */
	private void jbInit() throws Exception {
		addMouseListener(new mainTree_this_mouseAdapter(this));
		setPinMenuItem_mouseAdapter = new mainTree_setPinMenuItem_mouseAdapter(this);
		UserLoginMenuItem_mouseAdapter = new mainTree_UserLoginMenuItem_mouseAdapter(this);
		LogoutMenuItem_mouseAdapter = new mainTree_LogoutMenuItem_mouseAdapter(this);
		SOLoginMenuItem_mouseAdapter = new mainTree_SOLoginMenuItem_mouseAdapter(this);
		UnlockPinMenuItem_mouseAdapter = new mainTree_UnlockPinMenuItem_mouseAdapter(this);
		RenameTokenMenuItem_mouseAdapter = new mainTree_RenameTokenMenuItem_mouseAdapter(this);
		ImportCertMenuItem_mouseAdapter = new mainTree_ImportCertMenuItem_mouseAdapter(this);

		ImportCertMenuItem.setText(rm.getString("menu.import"));
		setPinMenuItem.setText(rm.getString("menu.setpin"));
		UpdateMenuItem.setText(rm.getString("menu.update"));
		UpdateMenuItem.addMouseListener(new mainTree_UpdateMenuItem_mouseAdapter(this));
		SOLoginMenuItem.setText(rm.getString("menu.sologin"));
		ImportCertMenuItem.setText(SystemLocale.getMenuImportCert());
		UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
		UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
		LogoutMenuItem.setText(rm.getString("menu.logout"));
		tokenPopupMenu.add(UserLoginMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(SOLoginMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(LogoutMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(setPinMenuItem);
		tokenPopupMenu.addSeparator();
		tokenPopupMenu.add(UnlockPinMenuItem);
		tokenPopupMenu.addSeparator();
		RenameTokenMenuItem.setText(rm.getString("menu.rename"));
		RenameTokenMenuItem.addMouseListener(RenameTokenMenuItem_mouseAdapter);
		tokenPopupMenu.add(RenameTokenMenuItem);
		tokenPopupMenu.addSeparator();
		ImportCertMenuItem.setText(rm.getString("menu.import"));
		tokenPopupMenu.add(ImportCertMenuItem);
	}

	/**
	 * Returns the last element of the selected path, which is the node itself, or null when
	 * nothing is selected.
	 */
	protected ObjectNode getSelectedNode() {
		ObjectNode objNode = null;
		Object[] nodes = null;
		TreePath tp = getSelectionPath();
		if(tp == null) {
			return objNode;
		}
		setSelectionPath(tp);
		nodes = tp.getPath();
		objNode = (ObjectNode)nodes[nodes.length - 1];
		return objNode;
	}

	/**
	 * Also runs on every Swing repaint request. It refreshes the info pane for the selected node
	 * type and shows or removes the certificate pane depending on whether m_certTree is set.
	 */
	public void repaint() {
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			if(m_WatchSAFE != null) {
				m_WatchSAFE.RemoveInfoPane();
			}
			if(m_certTree != null){
				m_certTree.removeAll();
			}
		}else if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_LIST) == 0) {
			slotListNode sln = (slotListNode)objNode;
			libInfoTable lIT = new libInfoTable(sln.getP11Module().getModuleInfo(),
										  		rm.getString("field.type"),
										  		rm.getString("field.value"));
			if(m_WatchSAFE != null) {
				m_WatchSAFE.setInfoPane(lIT);
			}
			// Selecting the root drops the certificate tree, so the code below removes its pane.
			m_certTree = null;
		}else if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode)objNode;
			slotInfoTable sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(),
									  			  rm.getString("field.type"),
									  			  rm.getString("field.value"));
			if(m_WatchSAFE != null) {
				m_WatchSAFE.setInfoPane(sIT);
			}
		}
		if(m_certTree != null){
			if(m_WatchSAFE != null) {
				m_WatchSAFE.setCertTreePane(m_certTree);
			}
			m_certTree.repaint();
		}else {
			if(m_WatchSAFE != null){
				m_WatchSAFE.RemoveCertTreePane();
			}
		}
		super.repaint();
	}

	/**
	 * Selects the node under the pointer and toggles its expansion, then dispatches on node type
	 * and mouse button. A click on empty space leaves nothing selected and returns early.
	 */
	void this_mouseClicked(MouseEvent e) {
		setSelectionPath(getPathForLocation(e.getX(), e.getY()));
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		TreePath tp = getPathForLocation(e.getX(), e.getY());
		if(isExpanded(tp)){
			collapsePath(tp);
		}else{
			expandPath(tp);
		}

		// The root reacts to any button; a slot item reacts to button 1 (details) or button 3
		// (popup); any other case clears the panes when m_bTokenClicked allows it.
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_LIST) == 0){
			OnRootClick(objNode);
		}else if(e.getButton() == MouseEvent.BUTTON1 && objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			OnSlotClick(objNode);
		}else if(e.getButton() == MouseEvent.BUTTON3 && objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			OnRightClick(objNode, e);
		}else{
			if(m_WatchSAFE != null && m_bTokenClicked) {
				m_WatchSAFE.RemoveCertTreePane();
				m_WatchSAFE.RemoveDetailsPane();
				if(m_certTree != null){
					m_certTree.removeAll();
					m_certTree = null;
				}
			}
		}
	}

	/**
	 * Opens a modal login dialog for the selected present token: true means user login, false
	 * means SO login. The mutex is held while the dialog runs and is released on success and on
	 * failure.
	 */
	void doLogin(boolean who){
		ObjectNode objNode = getSelectedNode();
		if(objNode == null) {
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String title;
				if(who){
					title = rm.getString("title.loginusr");
				}else if(!who){
					title = rm.getString("title.loginso");
				}else {
					title = "Login";
				}
				login ln = new login(title,who);
				ln.setModal(true);
				if(ln.Login(sn.getP11Slot().getP11Token(), who) && ln.IsLogined()){
					m_mutex.release();
					if(who == false){
						// After an SO login, the entered SO value is kept in m_strPUK.
						m_strPUK = ln.GetSO();
					}

					// On success, the certificate tree is rebuilt or reloaded so objects visible
					// only after login appear, and the buttons are set from the new login state.
					if(m_certTree == null){
						m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					}else {
						m_certTree.reload();
					}
					if(m_WatchSAFE != null){
						m_WatchSAFE.RemoveCertTreePane();
						m_WatchSAFE.setCertTreePane(m_certTree);
					}
					if(sn.getP11Slot().getP11Token().isUserLogin()){
						m_WatchSAFE.userLoginBtn.setEnabled(false);
						m_WatchSAFE.pukLoginBtn.setEnabled(false);
						m_WatchSAFE.logoutBtn.setEnabled(true);
						m_WatchSAFE.changepinBtn.setEnabled(true);
						m_WatchSAFE.initTokenBtn.setEnabled(false);
						m_WatchSAFE.importcertBtn.setEnabled(true);
						m_WatchSAFE.deletecertBtn.setEnabled(false);
						m_WatchSAFE.renameBtn.setEnabled(true);
						m_WatchSAFE.resetuserpinBtn.setEnabled(false);
						m_WatchSAFE.pincache.setEnabled(false);
					}else if(sn.getP11Slot().getP11Token().isSoLogin()){
						m_WatchSAFE.userLoginBtn.setEnabled(false);
						m_WatchSAFE.pukLoginBtn.setEnabled(false);
						m_WatchSAFE.logoutBtn.setEnabled(true);
						m_WatchSAFE.changepinBtn.setEnabled(false);
						m_WatchSAFE.initTokenBtn.setEnabled(true);
						m_WatchSAFE.importcertBtn.setEnabled(false);
						m_WatchSAFE.deletecertBtn.setEnabled(false);
						m_WatchSAFE.renameBtn.setEnabled(false);
						m_WatchSAFE.resetuserpinBtn.setEnabled(true);
						m_WatchSAFE.pincache.setEnabled(false);
					}else{
						m_WatchSAFE.userLoginBtn.setEnabled(true);
						m_WatchSAFE.pukLoginBtn.setEnabled(true);
						m_WatchSAFE.logoutBtn.setEnabled(false);		
						m_WatchSAFE.changepinBtn.setEnabled(false);		
						m_WatchSAFE.initTokenBtn.setEnabled(false);		
						m_WatchSAFE.importcertBtn.setEnabled(false);		
						m_WatchSAFE.deletecertBtn.setEnabled(false);	
						m_WatchSAFE.renameBtn.setEnabled(false);		
						m_WatchSAFE.resetuserpinBtn.setEnabled(false);	
						m_WatchSAFE.pincache.setEnabled(true);			
					}
				}else{
					m_mutex.release();
				}
			}
		}
	}

	/**
	 * Import a certificate onto Token
	 * @param e
	 */
	void ImportCertMenuItem_mousePressed(MouseEvent e) {
		// Counts the certificates already listed in m_certTree, split by type, and passes the
		// counts and the list to the import dialog. The tree is reloaded only when DownloadCert
		// reports success.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				P11Token p11token = sn.getP11Slot().getP11Token();
				int nSize = 0;
				// A certificate matching X509PublicKeyCertificate is counted only there because
				// that test comes first; entries of neither type are not counted.
				if(m_certTree.GetVX509() != null){
					nSize = m_certTree.GetVX509().size();
				}
				int nX509PublicCertCount = 0;
				int nX509CertCount = 0;
				for(int i = 0; i < nSize; i++){
					if(m_certTree.GetVX509().get(i) instanceof X509PublicKeyCertificate){
						nX509PublicCertCount++;
					}else if(m_certTree.GetVX509().get(i) instanceof X509Certificate){
						nX509CertCount++;
					}
				}
				ImportCert ic = new ImportCert(m_WatchSAFE,nX509PublicCertCount, nX509CertCount, m_certTree.GetVX509());
				if(!ic.DownloadCert(p11token)){
					return;
				}else{
					if(m_certTree != null){
						m_certTree.reload();
					}
				}
			}
		}
	}


	/**
	 * Performs a user login, then expands every row of the resulting certificate tree (see the
	 * loop note in OnSlotClick).
	 */
	void UserLoginMenuItem_mousePressed(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		doLogin(true);
		if(m_certTree != null){
			for (int i = 0; i < m_certTree.getRowCount(); i++) {
			    m_certTree.expandRow(i);
			}
		}
	}

	/**
	 * SO Login Menu
	 * @param e
	 */
	void SOLoginMenuItem_mousePressed(MouseEvent e) {
		// Same flow as user login but with who=false, which also stores the SO value in m_strPUK.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		doLogin(false);
	}


	/**
	 * Logout, run in user/SO
	 * @param e
	 */
	void LogoutMenuItem_mousePressed(MouseEvent e) {
		// Logs out the selected present token's session. When nobody is logged in, nothing
		// happens.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				P11Token p11token = sn.getP11Slot().getP11Token();
				// Logout runs only when a user or SO is logged in. The tree is then reloaded so it
				// reflects the logged-out session, and the buttons are reset to the logged-out set.
				if(p11token.isUserLogin() || p11token.isSoLogin()){
					p11token.getP11Session().logout();
					if(m_certTree == null){
						m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					}else {
						m_certTree.reload();
					}
					repaint();
					m_WatchSAFE.userLoginBtn.setEnabled(true);
					m_WatchSAFE.pukLoginBtn.setEnabled(true);
					m_WatchSAFE.logoutBtn.setEnabled(false);
					m_WatchSAFE.changepinBtn.setEnabled(false);
					m_WatchSAFE.initTokenBtn.setEnabled(false);
					m_WatchSAFE.importcertBtn.setEnabled(false);
					m_WatchSAFE.deletecertBtn.setEnabled(false);
					m_WatchSAFE.renameBtn.setEnabled(false);
					m_WatchSAFE.resetuserpinBtn.setEnabled(false);
					m_WatchSAFE.pincache.setEnabled(true);
				}
			}
		}
	}


	/**
	 * Update item, Refresh Slot
	 * @param e
	 */
	void UpdateMenuItem_mousePressed(MouseEvent e) {
		// Rebuilds the tree from the stored module, selects row 0 (the root) and refreshes the
		// panes; it reacts to any mouse button.
		initSlot(m_p11module);
		setSelectionPath(getPathForRow(0));
		repaint();
	}
	
	/**
	 * Rename Token
	 * @param e
	 */
	void RenameTokenMenuItem_mousePressed(MouseEvent e) {
		// Holds the mutex across the modal rename dialog, and each branch releases it. On success
		// the tree and the frame's UI are refreshed.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				P11Token p11token = sn.getP11Slot().getP11Token();
				tokenPopupMenu.setVisible(false);
				Rename rn = new Rename(p11token,m_WatchSAFE);		
				rn.setModal(true);
				rn.show();								
				if(rn.IsSuccessed()){		
					m_mutex.release();
					repaint();					
					m_WatchSAFE.UpdateUI();
				}else{				
					m_mutex.release();
				}
			}else{
				m_mutex.release();
			}
		}
	}


	/**
	 * Initialize the Token with the default SO PIN
	 */
	void initTokenAction(){
		// Initializes the selected present token, passing the "InitSOPin" resource string as the
		// SO PIN and keeping it in m_strPUK. On success the root row is selected. The mutex is
		// held across InitToken.
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				P11Token p11token = sn.getP11Slot().getP11Token();
				String strSO = rm.getString("InitSOPin");
				m_strPUK = strSO;
				InitToken it = new InitToken(m_WatchSAFE,p11token, strSO);
				if(it.IsSuccessed()){	
					setSelectionPath(getPathForRow(0));		
					m_mutex.release();
				}else{
					m_mutex.release();
				}
			}
		}
	}

	/**
	 * Hides the popup and opens a WarningDialog that receives this tree.
	 */
	void InitTokenMenuItem_mousePressed(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		new WarningDialog(this);
	}

	/**
	 * Set Pin Menu
	 * @param e
	 */
	void setPinMenuItem_mousePressed(MouseEvent e) {
		// Opens the set-PIN dialog for the selected present token while holding the mutex. The
		// mutex is released after either outcome.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent()){
				P11Token p11token = sn.getP11Slot().getP11Token();
				long lflags = p11token.getTokenInfo().flags;
				boolean bPinChanged = true;
				// user PIN still has to be changed
				if((lflags & 0x80000L) != 0L){
					bPinChanged = false;
				}
				// SO state is captured before the dialog so the returned SO value is stored only
				// if an SO was logged in; the last argument is true when no SO session is active.
				boolean bSO = p11token.isSoLogin();
				SetPin st = new SetPin(null, !bPinChanged, p11token, !p11token.isSoLogin());
				if(st.Successed()){
					if(bSO){
						m_strPUK = st.getSO();
					}
					st.dispose();
					repaint();
				}else{
					// If the dialog fails, the session is logged out and the certificate tree
					// reloaded to match the logged-out state.
					p11token.getP11Session().logout();
					if(m_certTree == null){
						m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
					}else {
						m_certTree.reload();
					}
					repaint();
				}
			}
			m_mutex.release();
		}
	}

	/**
	 * UnlockPin Menu
	 */
	void UnlockPinMenuItem_mousePressed(MouseEvent e) {
		// Unlocks the user PIN of the selected present token while holding the mutex. An SO login
		// is required first.
		if(e.getButton() != MouseEvent.BUTTON1){
			return;
		}
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if(objNode == null){
			return;
		}
		if(objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0) {		
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			slotNode sn = (slotNode) objNode;
			if (sn.getP11Slot().isPresent()) {
				P11Token p11token = sn.getP11Slot().getP11Token();
				// If no SO is logged in, a temporary SO login is made, the unlock runs, and the
				// session is logged out again. An existing SO session is used as is and left
				// logged in.
				if (!p11token.isSoLogin()) {
					String strTitle = rm.getString("title.loginso");
					login ln = new login(strTitle, false);
					if (ln.Login(p11token, false) && ln.IsLogined()) {
						UnlockPIN ud = new UnlockPIN();
						ud.unlockpin(p11token);
						p11token.getP11Session().logout();
					}else{
						repaint();
					}
				}else{
					UnlockPIN ud = new UnlockPIN();
					ud.unlockpin(p11token);
				}
			}
			m_mutex.release();
		}
	}
}
