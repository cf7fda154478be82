/*
 * Drives the two ways of setting a new user PIN while the SO is logged in: the Unlock User PIN
 * dialog on a locked token, and the reset dialog's challenge and response followed by the PIN
 * check dialog. Each dialog gets bad input first, then a good PIN, and the token file is read back
 * afterwards.
 */
package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import watchdata.pkcs.pkcs11.P11Token;

/** Unlock the user PIN from the popup, reset the user PIN by challenge and response. */
class UnlockResetTest {

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	@Test
	void unlockRefusesBadPinsAndUnlocksALockedUserPin() throws Exception {
		Properties token = Ui.factoryToken();
		// 0x4040D includes 0x40000, the token stub's locked-user-PIN bit, so the token starts with
		// the user PIN locked and no tries left.
		token.setProperty("flags", "0x4040D");
		token.setProperty("userTries", "0");
		Ui.install(token);
		ui = Ui.startInstalled().join();
		ui.clickToken(1).join();
		ui.login(ui.tool.pukLoginBtn, "5744535050");
		ui.clickToken(3).join();

		// press returns while the modal dialog is still open, so the dialog is answered from here
		// and the future is joined only after the accepted answer.
		CompletableFuture<Void> unlock = ui.press(ui.tool.m_mainTree.UnlockPinMenuItem);
		Dialog d = Ui.dialog("Unlock User PIN");
		assertTrue(ui.answer(d, "OK", "abc12", "abc12").startsWith(LoginTest.LENGTH));
		assertEquals("The default PIN 123456 cannot be used.", ui.answer(d, "OK", "123456", "123456"));
		assertEquals("The two PINs are not the same.", ui.answer(d, "OK", "abc123", "abc124"));
		assertEquals("The user PIN has been set.", ui.answer(d, "OK", "abc123", "abc123"));
		unlock.join();

		Properties after = Ui.readToken();
		assertEquals("abc123", after.getProperty("userPin"));
		// The stub's initpin copies maxTries into userTries, so 6 shows the tries were restored
		// from 0.
		assertEquals("6", after.getProperty("userTries"));
		assertEquals(0, Long.decode(after.getProperty("flags")) & 0x40000);
		assertTrue(ui.tool.m_mainTree.m_certTree.m_p11token.isSoLogin());
	}

	@Test
	void resetShowsTheChallengeRefusesWrongResponsesAndSetsAGoodPin() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		ui.login(ui.tool.pukLoginBtn, "5744535050");
		CompletableFuture<Void> reset = ui.click(ui.tool.resetuserpinBtn);
		Dialog d = Ui.dialog(w -> w instanceof ResetUserPin);
		assertEquals("5744000012345678", Ui.all(d, JTextField.class).get(0).getText());
		assertTrue(Ui.all(d, JTextField.class).get(1).getText().matches("[0-9]{8}"));
		// Empty, 10-digit and 11-digit responses all get the same refusal, and the dialog stays
		// open.
		for (String wrong : new String[] {"", "0000000000", "12345678901"}) {
			assertEquals("The response code is wrong.", ui.answer(d, "Proceed", wrong));
		}
		assertTrue(d.isShowing());

		P11Token token = ui.tool.m_mainTree.m_certTree.m_p11token;
		// The check dialog is opened directly on the reset dialog, so no right response has to be
		// worked out here.
		CompletableFuture<Void> check = ui.later(() -> new ResetUserPINCheck(d, token));
		Dialog c = Ui.dialog(w -> w instanceof ResetUserPINCheck);
		String ok = "Reset User PIN";
		assertEquals(LoginTest.LENGTH, ui.answer(c, ok, "abc12", "abc12"));
		// The 6-character PIN with a 5-character repeat gets the length message rather than the
		// mismatch one, so length is checked before the two PINs are compared.
		assertEquals(LoginTest.LENGTH, ui.answer(c, ok, "abc123", "abc12"));
		assertEquals(LoginTest.LENGTH, ui.answer(c, ok, "a".repeat(33), "a".repeat(33)));
		assertEquals("The PIN must hold at least one letter or digit.", ui.answer(c, ok, "!!!!!!", "!!!!!!"));
		assertEquals("The two PINs are not the same.", ui.answer(c, ok, "abc123", "abc124"));
		// No refused answer has written to the token yet.
		assertEquals("123456", Ui.readToken().getProperty("userPin"));
		assertEquals("The user PIN has been set.", ui.answer(c, ok, "abc123", "abc123"));
		check.join();
		assertTrue(((ResetUserPINCheck) c).Successed());
		assertEquals("abc123", Ui.readToken().getProperty("userPin"));
		// Disposing the reset dialog ends the reset action, so its future can be joined.
		ui.later(d::dispose);
		reset.join();
	}
}
