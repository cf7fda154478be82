/*
 * Right-clicks the token in the slot tree in each login state and checks which of six popup items
 * are enabled. It logs in as the user and as the SO through the popup, then logs out once by the
 * popup's Logout item and once by the Logout button. The token holds Alice's certificate and key,
 * so the last row of the certificate tree shows whether the private key can be seen; it can only
 * while the user is logged in.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The token's context menu per login state; logout by the menu and by the button. */
class PopupTest {

	Ui ui;
	/**
	 * The slot tree of the running Tool, set once the program has started.
	 */
	mainTree tree;

	@AfterEach
	void close() {
		ui.close();
	}

	/** Right-clicks the token and checks which items of the menu can be used. */
	void popup(boolean userLogin, boolean soLogin, boolean logout, boolean setPin, boolean unlock, boolean importCert) {
		// Button 3, the right mouse button, shows the popup.
		ui.clickToken(3).join();
		assertTrue(tree.tokenPopupMenu.isVisible());
		JMenuItem[] items = {tree.UserLoginMenuItem, tree.SOLoginMenuItem, tree.LogoutMenuItem, tree.setPinMenuItem,
			tree.UnlockPinMenuItem, tree.ImportCertMenuItem};
		// Kept in the same order as items, so enabled[i] is what items[i] must report; a failure
		// names the item by its text.
		boolean[] enabled = {userLogin, soLogin, logout, setPin, unlock, importCert};
		for (int i = 0; i < items.length; i++) {
			assertEquals(enabled[i], items[i].isEnabled(), items[i].getText());
		}
	}

	/** Logs in by the menu item. */
	void login(JMenuItem item, String title, String pin) {
		// press() sends a mouse press, because the items act on mousePressed.
		CompletableFuture<Void> done = ui.press(item);
		ui.submit(Ui.dialog(title), "OK", pin);
		done.join();
	}

	/**
	 * The last row of the certificate tree is the private-key line.
	 */
	String keyRow() {
		CertificateTree certs = tree.m_certTree;
		return certs.getPathForRow(certs.getRowCount() - 1).getLastPathComponent().toString();
	}

	@Test
	void menuFollowsTheLoginStateAndLogoutEndsEachLogin() throws Exception {
		Ui.install(Ui.factoryToken());
		Ui.addCertificate(Ui.der(Ui.keystore("Alice", null, 365)), "alice");
		Ui.addKey("alice");
		ui = Ui.startInstalled().join();
		tree = ui.tool.m_mainTree;
		ui.clickToken(1).join();
		// Logged out: only the two login items.
		popup(true, true, false, false, false, false);

		login(tree.UserLoginMenuItem, "User Login", "123456");
		// User: Logout, Set PIN and Import.
		popup(false, false, true, true, false, true);
		assertEquals("User Logout", tree.LogoutMenuItem.getText());
		assertEquals("Private key on the token", keyRow());
		ui.press(tree.LogoutMenuItem).join();
		assertFalse(tree.m_certTree.m_p11token.isUserLogin());
		assertEquals("No private key found", keyRow());

		popup(true, true, false, false, false, false);
		login(tree.SOLoginMenuItem, "SO Login", "5744535050");
		// SO: Logout and Unlock PIN.
		popup(false, false, true, false, true, false);
		ui.click(ui.tool.logoutBtn).join();
		assertFalse(tree.m_certTree.m_p11token.isSoLogin());
		// After the SO logout, the login buttons and the PIN cache are usable again and the SO
		// buttons are not.
		assertTrue(ui.tool.userLoginBtn.isEnabled() && ui.tool.pukLoginBtn.isEnabled() && ui.tool.pincache.isEnabled());
		assertFalse(ui.tool.logoutBtn.isEnabled() || ui.tool.initTokenBtn.isEnabled() || ui.tool.resetuserpinBtn.isEnabled());
	}
}
