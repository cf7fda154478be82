/*
 * Checks Initialize Token under the SO login, and Rename Token from both the popup menu and the
 * button, reading the token file directly to see what changed. The first test starts with a
 * changed user PIN, a label and one certificate. Initialising must drop the certificate and put
 * back 123456 and the SO PIN, while the label stays. The second test expects labels outside 1 to
 * 32 characters to be refused, and a new label to show in both the slot tree and the token's
 * details.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Initialise the token, rename the token. */
class InitRenameTest {

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	@Test
	void initializeWipesTheObjectsAndRestoresTheFactoryPins() throws Exception {
		Properties token = Ui.factoryToken();
		token.setProperty("userPin", "mine77");
		// The same flags that startLoggedIn and startWithAlice use for a token whose user PIN need
		// not be changed.
		token.setProperty("flags", "0x40D");
		token.setProperty("label", "Kept Label");
		Ui.install(token);
		// Written before the program starts, so the first click on the token lists it.
		Ui.addCertificate(Ui.der(Ui.keystore("Init", null, 365)), "init");
		ui = Ui.startInstalled().join();
		ui.clickToken(1).join();
		assertEquals(1, ui.tool.m_mainTree.m_certTree.GetVX509().size());
		// Initialising needs the SO login.
		ui.login(ui.tool.pukLoginBtn, "5744535050");
		CompletableFuture<Void> init = ui.click(ui.tool.initTokenBtn);
		// Only the start of the success message is checked.
		assertTrue(ui.message().startsWith("The token has been initialized"));
		init.join();

		Properties after = Ui.readToken();
		assertEquals("123456", after.getProperty("userPin"));
		assertEquals("5744535050", after.getProperty("soPin"));
		assertEquals("Kept Label", after.getProperty("label"));
		// Clicking the token again reloads the certificate tree from the wiped token.
		ui.clickToken(1).join();
		assertEquals(0, ui.tool.m_mainTree.m_certTree.GetVX509().size());
		ui.login(ui.tool.userLoginBtn, "123456");
		assertTrue(ui.tool.m_mainTree.m_certTree.m_p11token.isUserLogin());
	}

	@Test
	void renameRefusesABadLabelAndShowsTheNewOne() throws Exception {
		Properties token = Ui.factoryToken();
		token.setProperty("flags", "0x40D");
		Ui.install(token);
		ui = Ui.startInstalled().join();
		ui.clickToken(1).join();
		ui.login(ui.tool.userLoginBtn, "123456");

		// Button 3 opens the token's popup menu, which holds Rename Token.
		ui.clickToken(3).join();
		CompletableFuture<Void> popup = ui.press(ui.tool.m_mainTree.RenameTokenMenuItem);
		Dialog d = Ui.dialog("Rename Token");
		// A single blank and 33 letters both get the length message; the dialog stays open after
		// each one, so the same d is used again.
		assertEquals("The label must be 1 to 32 characters long.", ui.answer(d, "OK", " "));
		assertEquals("The label must be 1 to 32 characters long.", ui.answer(d, "OK", "x".repeat(33)));
		ui.click(Ui.button(d, "Cancel"));
		popup.join();
		// After Cancel the factory label is unchanged.
		assertEquals("Security Token", Ui.readToken().getProperty("label"));

		CompletableFuture<Void> rename = ui.click(ui.tool.renameBtn);
		d = Ui.dialog("Rename Token");
		ui.fill(d, "My Token");
		ui.click(Ui.button(d, "OK"));
		rename.join();

		assertEquals("My Token", Ui.readToken().getProperty("label"));
		// Row 1 of the slot tree is the token; its text is compared after trimming.
		assertEquals("My Token", ui.tool.m_mainTree.getPathForRow(1).getLastPathComponent().toString().trim());
		ui.clickToken(1).join();
		// The details table holds the label in row 0, column 1.
		JTable info = (JTable) ui.tool.detailsScrollPane.getViewport().getView();
		assertEquals("My Token", info.getValueAt(0, 1).toString().trim());
	}
}
