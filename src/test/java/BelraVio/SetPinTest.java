/*
 * Changes the user PIN from 123456 to abcdef1, once by the Change PIN button and once by the
 * popup's Set PIN item, and checks that afterwards only the new PIN logs in. The button test first
 * sends six refused sets of old, new and repeated PIN, each with its message. The popup test uses
 * the factory token, whose dialog shows the must-change line; once the PIN has been changed the
 * line no longer shows, and Cancel then leaves the user logged out.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Change the user PIN by the Change PIN button and by the popup's Set PIN. */
class SetPinTest {

	/**
	 * Used for a short new PIN, a short old PIN and a new PIN made only of symbols.
	 */
	static final String TYPE = "The PIN must be 6 to 32 characters long. It may hold letters, digits and symbols."
			+ " At least one letter or digit is needed.";
	static final String MUST = "The PIN must be changed before it is used.";

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	/** Logs in by the User Login button; a wrong PIN must give the message, then Cancel. */
	void login(String pin, String wrong) {
		CompletableFuture<Void> done = ui.click(ui.tool.userLoginBtn);
		Dialog d = Ui.dialog("User Login");
		ui.submit(d, "OK", pin);
		// When a wrong PIN is expected the dialog stays open after the message, so it is cancelled
		// to let done end.
		if (wrong != null) {
			assertEquals(wrong, ui.message());
			ui.click(Ui.button(d, "Cancel"));
		}
		done.join();
	}

	/** Changes 123456 to abcdef1 in the open dialog, logs out; only the new PIN logs in. */
	void change(CompletableFuture<Void> done, boolean must) {
		Dialog d = Ui.dialog("Change User PIN");
		// True only when some label of the dialog shows MUST.
		assertEquals(must, Ui.all(d, JLabel.class).stream().anyMatch(l -> MUST.equals(l.getText())));
		ui.submit(d, "OK", "123456", "abcdef1", "abcdef1");
		assertEquals("The PIN has been changed.", ui.message());
		done.join();
		ui.click(ui.tool.logoutBtn).join();
		// The old PIN now fails and costs one try.
		login("123456", "Wrong user PIN. Tries left: 5.");
		login("abcdef1", null);
		assertTrue(ui.tool.changepinBtn.isEnabled());
	}

	@Test
	void changeByTheButtonRefusesBadPins() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		login("123456", null);
		CompletableFuture<Void> done = ui.click(ui.tool.changepinBtn);
		Dialog d = Ui.dialog("Change User PIN");
		// Each row is old PIN, new PIN, repeat and the expected message; the dialog stays open
		// after each message, so d is used again.
		String[][] refused = {{"123456", "abc12", "abc12", TYPE}, {"12345", "abcdef1", "abcdef1", TYPE},
				{"123456", "!!!!!!", "!!!!!!", TYPE}, {"123456", "123456", "123456", "The default PIN 123456 cannot be used."},
				{"123456", "abcdef1", "abcdef2", "The two PINs are not the same."},
				{"654321", "abcdef1", "abcdef1", "Wrong user PIN. Tries left: 5."}};
		for (String[] r : refused) {
			ui.submit(d, "OK", r[0], r[1], r[2]);
			assertEquals(r[3], ui.message());
		}
		change(done, false);
	}

	@Test
	void setPinFromThePopupWhileItMustBeChangedAndCancelLogsOut() throws Exception {
		// The factory token is used without the 0x40D flags of the other tests, so the dialog
		// below must show MUST.
		ui = Ui.start();
		ui.clickToken(1).join();
		login("123456", null);
		ui.clickToken(3).join();
		change(ui.press(ui.tool.m_mainTree.setPinMenuItem), true);
		assertEquals("abcdef1", Ui.readToken().getProperty("userPin"));
		ui.clickToken(3).join();
		CompletableFuture<Void> done = ui.press(ui.tool.m_mainTree.setPinMenuItem);
		Dialog d = Ui.dialog("Change User PIN");
		assertFalse(Ui.all(d, JLabel.class).stream().anyMatch(l -> MUST.equals(l.getText())));
		ui.click(Ui.button(d, "Cancel"));
		done.join();
		ui.clickToken(1).join();
		assertTrue(ui.tool.userLoginBtn.isEnabled());
		// Cancelling the Set PIN dialog has ended the user login.
		assertFalse(ui.tool.changepinBtn.isEnabled());
	}
}
