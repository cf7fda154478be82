/*
 * Checks user and SO login from the buttons, and which buttons each login enables. PINs outside 6
 * to 32 characters are refused without using a try. Each wrong user PIN reports the tries left,
 * down to a lock that also refuses the right PIN. The SO test checks the tries counter in the
 * token file after one wrong and then one right SO PIN. Each test starts on the factory token and
 * clicks its row first.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** User login (tries left, lock), admin (SO) login. */
class LoginTest {

	/**
	 * Shown for both 5 and 33 characters.
	 */
	static final String LENGTH = "The PIN must be 6 to 32 characters long. It may hold letters, digits and symbols.";

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	@Test
	void rightUserPinEnablesTheUserButtons() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		CompletableFuture<Void> done = ui.click(ui.tool.userLoginBtn);
		ui.submit(Ui.dialog("User Login"), "OK", "123456");
		done.join();
		assertTrue(ui.tool.logoutBtn.isEnabled() && ui.tool.changepinBtn.isEnabled() && ui.tool.importcertBtn.isEnabled());
		assertFalse(ui.tool.userLoginBtn.isEnabled());
	}

	@Test
	void badLengthsCostNoTryWrongPinsCountDownAndTheLastLocks() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		CompletableFuture<Void> done = ui.click(ui.tool.userLoginBtn);
		Dialog d = Ui.dialog("User Login");
		// Neither refusal costs a try, since the countdown below still starts at 5.
		for (String pin : new String[] {"12345", "1".repeat(33)}) {
			ui.submit(d, "OK", pin);
			assertEquals(LENGTH, ui.message());
		}
		// Five wrong PINs report 5, 4, 3, 2 and 1 tries left; after that the PIN is locked.
		for (int left = 5; left > 0; left--) {
			ui.submit(d, "OK", "654321");
			assertEquals("Wrong user PIN. Tries left: " + left + ".", ui.message());
		}
		// Once locked, even the right PIN 123456 only gets the lock message.
		for (String pin : new String[] {"654321", "123456"}) {
			ui.submit(d, "OK", pin);
			assertEquals("The PIN is locked.", ui.message());
		}
		ui.click(Ui.button(d, "Cancel"));
		done.join();
		assertTrue(ui.tool.userLoginBtn.isEnabled());
		assertFalse(ui.tool.logoutBtn.isEnabled());
	}

	@Test
	void soLoginEnablesTheSoButtons() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		CompletableFuture<Void> done = ui.click(ui.tool.pukLoginBtn);
		Dialog d = Ui.dialog("SO Login");
		ui.submit(d, "OK", "123456");
		assertEquals("Wrong SO PIN. Tries left: 5.", ui.message());
		ui.submit(d, "OK", "5744535050");
		done.join();
		assertTrue(ui.tool.initTokenBtn.isEnabled() && ui.tool.resetuserpinBtn.isEnabled() && ui.tool.logoutBtn.isEnabled());
		assertFalse(ui.tool.changepinBtn.isEnabled() || ui.tool.userLoginBtn.isEnabled());
		// One wrong try showed 5 left, and the right PIN brings the stored count back to 6.
		assertEquals("6", Ui.readToken().getProperty("soTries"));
	}
}
