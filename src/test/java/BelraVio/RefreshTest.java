/*
 * Deletes the token file while the program runs, then checks that clicking the token or File >
 * Refresh shows the insert-token message and leaves only the root row. It also checks that Refresh
 * finds a token installed afterwards.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import watchdata.pkcs.pkcs11.P11Module;

/** File > Refresh, a token pulled while the program runs, and the insert-token message. */
class RefreshTest {

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	@Test
	void aPulledTokenReloadsTheModuleAndRefreshFindsTheNextOne() throws Exception {
		ui = Ui.start();
		P11Module loaded = ui.tool.m_p11module;
		// With the file gone, the click shows the message and a new module object replaces the
		// loaded one.
		Ui.TOKEN.delete();
		CompletableFuture<Void> click = ui.clickToken(1);
		assertEquals("Please insert a token.", ui.message());
		click.join();
		assertNotSame(loaded, ui.tool.m_p11module);
		// Only the root row stays.
		assertEquals(1, ui.tool.m_mainTree.getRowCount());

		Ui.install(Ui.factoryToken());
		ui.press(ui.tool.updateMenuItem).join();
		// Root and token rows.
		assertEquals(2, ui.tool.m_mainTree.getRowCount());

		Ui.TOKEN.delete();
		CompletableFuture<Void> refresh = ui.press(ui.tool.updateMenuItem);
		assertEquals("Please insert a token.", ui.message());
		refresh.join();
		assertEquals(1, ui.tool.m_mainTree.getRowCount());
	}
}
