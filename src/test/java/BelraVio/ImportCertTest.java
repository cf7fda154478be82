/*
 * Imports a DER certificate file and a PKCS#12 file through the Import button, then checks the
 * certificate tree and the token file. It also checks the messages for a duplicate import, a wrong
 * password, an unreadable file and a token too small for the key. Each test starts from
 * startLoggedIn, which installs the token file and logs in as the user. importFile then answers
 * the file chooser and the optional password dialog, while the click's future stays open until the
 * import has been handled.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Import a certificate file and a PFX with its private key; refusals and failures. */
class ImportCertTest {

	/**
	 * Set by startLoggedIn and closed after each test.
	 */
	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	/**
	 * Starts with a token of this much memory whose user PIN need not be changed, closing the
	 * warning of a small memory, and logs in.
	 */
	void startLoggedIn(long memory) throws Exception {
		Properties token = Ui.factoryToken();
		token.setProperty("flags", "0x40D");
		token.setProperty("totalMemory", Long.toString(memory));
		Ui.install(token);
		CompletableFuture<Ui> start = Ui.startInstalled();
		// A Ui without a tool is enough for message(), which only searches the open windows.
		ui = new Ui();
		// 5 * 1024 = 5120 bytes; at or below it the warning shows before main returns, so it is
		// answered here while start is still running: 800 gets the warning, 65536 does not.
		if (memory <= 5 * 1024) {
			ui.message();
		}
		// Once main has returned, the started Ui with its tool replaces the placeholder.
		ui = start.join();
		ui.clickToken(1).join();
		ui.login(ui.tool.userLoginBtn, "123456");
	}

	/** Picks the file in the Import button's chooser and types the PFX password when given. */
	CompletableFuture<Void> importFile(File file, String password) {
		// Not joined here: the click's handling only returns after the chooser and the dialogs
		// below have been answered.
		CompletableFuture<Void> done = ui.click(ui.tool.importcertBtn);
		JFileChooser chooser = Ui.all(Ui.dialog("Import Certificate"), JFileChooser.class).get(0);
		// The chooser is modal, so the selection is made in a later event on the event thread.
		ui.later(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		if (password != null) {
			// The password dialog is found by its password field, not by a title; message() then
			// closes the next dialog holding an option pane with its first option, and its text is
			// dropped.
			ui.fill(Ui.dialog(d -> !Ui.all(d, JPasswordField.class).isEmpty()), password);
			ui.message();
		}
		return done;
	}

	/**
	 * Depth first, one node per line, so a test can search the whole tree with contains.
	 */
	static String text(TreeModel model, Object node) {
		String s = node + "\n";
		for (int i = 0; i < model.getChildCount(node); i++) {
			s += text(model, model.getChild(node, i));
		}
		return s;
	}

	/**
	 * Only the certificate's DER bytes go into the .cer file, without the key.
	 */
	static File cerFile(String cn) throws Exception {
		File cer = File.createTempFile("cert", ".cer");
		Files.write(cer.toPath(), Ui.der(Ui.keystore(cn, null, 365)));
		return cer;
	}

	@Test
	void certificateAndPfxShowInTheTreeAndTheSameIsRefused() throws Exception {
		// 65536 bytes leaves room for both imports and is above the small-memory limit.
		startLoggedIn(65536);
		File cer = cerFile("Cer Holder");
		importFile(cer, null).join();
		importFile(Ui.keystore("Pfx Holder", null, 365), "secret").join();
		TreeModel model = ui.tool.m_mainTree.m_certTree.getModel();
		String tree = text(model, model.getRoot());
		assertTrue(tree.contains("Cer Holder"), tree);
		assertTrue(tree.contains("Pfx Holder"), tree);
		// The test takes a property value of "true" in the token file as a sign that the PFX's
		// private key was stored.
		assertTrue(Ui.readToken().containsValue("true"), "no private key on the token");

		// The same file a second time is refused, and the message shows before the click's
		// handling returns.
		CompletableFuture<Void> again = importFile(cer, null);
		assertEquals("This certificate is already on the token.", ui.message());
		again.join();
	}

	@Test
	void wrongPasswordBadFileAndFullTokenFail() throws Exception {
		// 800 bytes is below 5120, so startLoggedIn also answers the memory warning.
		startLoggedIn(800);
		File pfx = Ui.keystore("Pfx Holder", null, 365);
		CompletableFuture<Void> done = importFile(pfx, "wrong");
		assertEquals("The password of the PKCS#12 file is wrong.", ui.message());
		done.join();

		File bad = File.createTempFile("bad", ".cer");
		Files.writeString(bad.toPath(), "not a certificate");
		done = importFile(bad, null);
		assertEquals("The file could not be read as a certificate or a PKCS#12 file.", ui.message());
		done.join();

		// The certificate fits in 800 bytes, its key does not: nothing may stay behind.
		done = importFile(pfx, "secret");
		assertEquals("The token has no room for this certificate.", ui.message());
		done.join();
		// No key of the token file may contain "obj.", so a certificate written before the key
		// failed must have been removed again.
		assertFalse(Ui.readToken().keySet().toString().contains("obj."), "an object was left on the token");
	}
}
