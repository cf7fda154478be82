/*
 * Checks the tables and the certificate tree shown when the root or the token row of the slot tree
 * is clicked. A language change must keep the slot table's content while its header follows the
 * new locale. The private-key row and the Delete button depend on the user login and on the
 * selected row. Deleting Alice's certificate must empty the tree and the token file. Deletion runs
 * on its own thread and reloads the tree later, so that test polls the row count.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Library info, token view, delete a certificate; the certificate tree's login rules. */
class TokenViewTest {

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	/** A token whose user PIN need not be changed, holding Alice's certificate and its key. */
	void startWithAlice() throws Exception {
		Properties token = Ui.factoryToken();
		token.setProperty("flags", "0x40D");
		Ui.install(token);
		Ui.addCertificate(Ui.der(Ui.keystore("Alice", null, 365)), "alice");
		Ui.addKey("alice");
		ui = Ui.startInstalled().join();
		ui.clickToken(1).join();
	}

	/**
	 * Joins the first two columns of each row as name=value lines, so tests can search them with
	 * contains.
	 */
	static String cells(JScrollPane pane) {
		JTable t = (JTable) pane.getViewport().getView();
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++) {
			s.append(t.getValueAt(r, 0)).append('=').append(t.getValueAt(r, 1)).append('\n');
		}
		return s.toString();
	}

	CertificateTree certs() {
		return ui.tool.m_mainTree.m_certTree;
	}

	/**
	 * The last component of the row's path is the node shown in that row.
	 */
	String row(int row) {
		return certs().getPathForRow(row).getLastPathComponent().toString();
	}

	/**
	 * Selected on the event thread and awaited, so the Delete button's state can be checked right
	 * after.
	 */
	void select(int row) {
		ui.later(() -> certs().setSelectionRow(row)).join();
	}

	@Test
	void rootClickShowsTheLibraryInfoAndEmptiesTheDetails() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		// Row 0 is the library root: its click fills the info table and empties both the view and
		// the header of the details pane.
		ui.clickRow(ui.tool.m_mainTree, 0, 1).join();
		String info = cells(ui.tool.infoScrollPane);
		assertTrue(info.contains("Library Description=PKCS#11 token file module"), info);
		assertTrue(info.contains("Cryptoki Version=2.20"), info);
		assertNull(ui.tool.detailsScrollPane.getViewport().getView());
		assertNull(ui.tool.detailsScrollPane.getColumnHeader().getView());
	}

	@Test
	void tokenClickShowsSlotTokenAndCertificates() throws Exception {
		startWithAlice();
		assertTrue(cells(ui.tool.infoScrollPane).contains("Token File Reader"));
		String token = cells(ui.tool.detailsScrollPane);
		assertTrue(token.contains("Label=Security Token"), token);
		assertTrue(token.contains("Serial Number=5744000012345678"), token);
		// The 0x40D set in startWithAlice shows as these two flags.
		assertTrue(token.contains("CKF_USER_PIN_INITIALIZED | CKF_TOKEN_INITIALIZED [0x000000000000040D]"), token);
		assertEquals("Security Token", row(0));
		assertEquals("Alice", row(1));
		assertEquals("Issuer: CN=Alice", row(2));
		// Seven rows in all, with the private-key line last, at row 6.
		assertEquals(7, certs().getRowCount());

		String slot = cells(ui.tool.infoScrollPane);
		// changeLang has every listener relabel itself, so it runs on the event thread and is
		// awaited.
		ui.later(() -> ResourceManager.getInstance().changeLang(Locale.US)).join();
		assertEquals(slot, cells(ui.tool.infoScrollPane));
		JTable table = (JTable) ui.tool.infoScrollPane.getViewport().getView();
		// Under Locale.US the first column's header is "Type".
		assertEquals("Type", table.getColumnModel().getColumn(0).getHeaderValue());
	}

	@Test
	void privateKeyAndDeleteButtonNeedTheUserLogin() throws Exception {
		startWithAlice();
		select(1);
		// Without a login the certificate cannot be deleted and the key line says no key was
		// found.
		assertFalse(ui.tool.deletecertBtn.isEnabled());
		assertEquals("No private key found", row(6));
		ui.login(ui.tool.userLoginBtn, "123456");
		assertEquals("Private key on the token", row(6));
		select(1);
		assertTrue(ui.tool.deletecertBtn.isEnabled());
		// Only the certificate row enables Delete; the key row and the token row do not.
		select(6);
		assertFalse(ui.tool.deletecertBtn.isEnabled());
		select(0);
		assertFalse(ui.tool.deletecertBtn.isEnabled());
	}

	@Test
	void deleteCertRemovesTheCertificateAndItsKey() throws Exception {
		startWithAlice();
		ui.login(ui.tool.userLoginBtn, "123456");
		select(1);
		// The click returns once the deletion thread has started, but the tree reloads later, so
		// the row count is polled for up to WAIT_MS.
		ui.click(ui.tool.deletecertBtn).join();
		long end = System.currentTimeMillis() + Ui.WAIT_MS;
		while (certs().getRowCount() > 1 && System.currentTimeMillis() < end) {
			Ui.sleep(50);
		}
		// Lets the reload, and any error dialog the thread posted, run before the checks.
		ui.idle();
		assertEquals(1, certs().getRowCount());
		assertTrue(certs().GetVX509().isEmpty());
		// Neither the certificate nor its key may stay among the token file's keys; the failure
		// message prints the whole file.
		assertFalse(Ui.readToken().keySet().toString().contains("obj."), Ui.readToken().toString());
		assertFalse(ui.tool.deletecertBtn.isEnabled());
	}
}
