/*
 * Starts the program on the factory token and checks the slot tree, the library table and the
 * written module list. It also checks that every button of the big panel lies inside the window,
 * and that About shows the version written to tools/version. Last, File > Exit and a
 * window-closing event must both exit with status 0 after finalising the PKCS#11 module.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/** Start, Help > About, File > Exit and closing the window. */
class StartTest {

	Ui ui;

	@AfterEach
	void close() {
		// Removed first, in case a test failed while its exit-blocking manager was still in place.
		System.setSecurityManager(null);
		ui.close();
	}

	@Test
	void startShowsTheTokenAndRegistersTheModule() throws Exception {
		ui = Ui.start();
		mainTree tree = ui.tool.m_mainTree;
		// Root and one token row.
		assertEquals(2, tree.getRowCount());
		assertEquals("Security Token", tree.getPathForRow(1).getLastPathComponent().toString().trim());
		assertTrue(ui.tool.infoScrollPane.getViewport().getView() instanceof libInfoTable);
		// install() deletes p11models, so this content was written by the program on start.
		assertEquals("BelraVio " + Ui.TOKEN, Files.readString(new File(Ui.INSTALL, "tools/p11models").toPath()).trim());
		// Each button's bounds, converted to content-pane coordinates, must fit inside the pane; a
		// failure names the button.
		for (javax.swing.JButton b : Ui.all(ui.tool.bigPanel, javax.swing.JButton.class)) {
			assertTrue(ui.tool.getContentPane().getBounds().contains(
					javax.swing.SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), ui.tool.getContentPane())), b.getText());
		}
	}

	@Test
	void aboutShowsTheInstalledVersion() throws Exception {
		ui = Ui.start();
		ui.press(ui.tool.aboutMenuItem).join();
		boolean shown = false;
		for (JLabel label : Ui.all(Ui.dialog("About Security"), JLabel.class)) {
			// String.valueOf copes with labels that have no text; "1.0.0" is what install() writes
			// to tools/version.
			shown |= "1.0.0".equals(String.valueOf(label.getText()).trim());
		}
		assertTrue(shown);
	}

	@Test
	void exitAndWindowCloseFinaliseTheModuleAndQuit() throws Exception {
		// Each way of quitting runs against a fresh start.
		for (Runnable quit : new Runnable[] {() -> ui.press(ui.tool.exitMenuItem).join(),
				() -> ui.later(() -> ui.tool.dispatchEvent(new WindowEvent(ui.tool, WindowEvent.WINDOW_CLOSING))).join()}) {
			ui = Ui.start();
			// Allows everything, but turns System.exit into an exception carrying the status, so
			// the test JVM keeps running.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission perm) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			// The exception reaches the test wrapped by the future that ran the quit.
			CompletionException quitted = assertThrows(CompletionException.class, quit::run);
			assertEquals("exit 0", quitted.getCause().getMessage());
			System.setSecurityManager(null);
			// A slot list call after quitting must fail with CKR_CRYPTOKI_NOT_INITIALIZED, which
			// shows the module was finalised.
			PKCS11Exception finalised = assertThrows(PKCS11Exception.class,
					() -> ui.tool.m_p11module.getP11Instance().C_GetSlotList(true));
			assertEquals(PKCS11Exception.CKR_CRYPTOKI_NOT_INITIALIZED, finalised.getErrorCode());
			ui.close();
		}
	}
}
