/*
 * Checks the warnings shown when the slot tree is built: one when free memory is 5 KB or less and
 * one for a certificate that has expired or expires soon. Each test writes a token holding one
 * certificate with a chosen amount of free memory, then reads the messages in order, the memory
 * warning first.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The warnings given when the slot tree is built, at the start and on Refresh. */
class WarningsTest {

	static final String NO_SPACE = "The token has 5 KB or less of free memory left.";

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	/** Installs the factory token holding the certificate, with this much free memory. */
	static void install(byte[] der, long free) throws Exception {
		Ui.install(Ui.factoryToken());
		Ui.addCertificate(der, "cert");
		Properties token = Ui.readToken();
		// Total memory covers the DER bytes plus 8 bytes taken for the object's other counted
		// attributes. With free at 5120 the token is at the 5 KB limit and warns, while 5121 does
		// not.
		token.setProperty("totalMemory", Long.toString(der.length + 8 + free));
		Ui.install(token);
	}

	@Test
	void expiringCertificateAndFullTokenWarnAtStartAndOnRefresh() throws Exception {
		install(Ui.der(Ui.keystore("Soon", null, 30)), 5 * 1024);
		CompletableFuture<Ui> start = Ui.startInstalled();
		// This second Ui reads the startup messages while the start future still waits on them.
		ui = new Ui();
		assertEquals(NO_SPACE, ui.message());
		assertTrue(ui.message().matches("A certificate on the token expires in 29 days."));
		ui = start.join();
		CompletableFuture<Void> refresh = ui.press(ui.tool.updateMenuItem);
		assertEquals(NO_SPACE, ui.message());
		assertTrue(ui.message().startsWith("A certificate on the token expires in"));
		refresh.join();
	}

	@Test
	void expiredCertificateWarnsAndOneValidForLongerThan60DaysDoesNot() throws Exception {
		install(Ui.der(Ui.keystore("Gone", "-10d", 5)), 5 * 1024 + 1);
		CompletableFuture<Ui> start = Ui.startInstalled();
		ui = new Ui();
		assertEquals("A certificate on the token has expired.", ui.message());
		start.join().close();

		install(Ui.der(Ui.keystore("Later", null, 62)), 5 * 1024 + 1);
		// No message is read here, so a start left waiting on an unanswered warning fails with a
		// TimeoutException after 10 seconds instead of hanging.
		ui = Ui.startInstalled().get(10, TimeUnit.SECONDS);
	}
}
