package BelraVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * PIN cache on with a timeout, or off; the timeout rule; the user PIN checked by the token; a
 * setting that cannot be written.
 */
class PinCacheTest {

	static final String RANGE = "Enter a timeout of 1 to 999 minutes, or tick Always.";

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	/** Opens the PIN cache dialog, ticks or unticks its box and goes on to the next dialog. */
	Dialog next(boolean cache) {
		ui.click(ui.tool.pincache);
		Dialog first = Ui.dialog("Security");
		ui.later(() -> Ui.all(first, JCheckBox.class).get(0).setSelected(cache)).join();
		ui.click(Ui.button(first, "Next"));
		return Ui.dialog(d -> d != first);
	}

	/** Types into the dialog and presses its OK. */
	void ok(Dialog d, String text) {
		ui.submit(d, "OK", text);
	}

	@Test
	void timeoutAlwaysAndOffAreSavedAfterTheRightUserPin() throws Exception {
		ui = Ui.start();
		ui.clickToken(1).join();
		Dialog timeout = next(true);
		for (String wrong : new String[] {"0", "1000", "2a", ""}) {
			ok(timeout, wrong);
			assertEquals(RANGE, ui.message());
		}
		ok(timeout, "30");
		Dialog pin = Ui.dialog("User PIN");
		ok(pin, "000000");
		assertEquals("Wrong user PIN. Tries left: 5.", ui.message());
		ok(pin, "123456");
		assertEquals("The PIN cache setting has been saved.", ui.message());
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 1}, Files.readAllBytes(Ui.OPTION.toPath()));

		Dialog always = next(true);
		ui.later(() -> Ui.button(always, "Always").setSelected(true)).join();
		ui.click(Ui.button(always, "OK"));
		ok(Ui.dialog("User PIN"), "123456");
		assertEquals("The PIN cache setting has been saved.", ui.message());
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1}, Files.readAllBytes(Ui.OPTION.toPath()));

		Dialog off = next(false);
		ok(off, "123456");
		assertEquals("The PIN cache setting has been saved.", ui.message());
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, Files.readAllBytes(Ui.OPTION.toPath()));

		Ui.OPTION.delete();
		Ui.OPTION.getParentFile().renameTo(new File(Ui.INSTALL, "tools.gone"));
		try {
			ok(next(false), "123456");
			assertEquals("The PIN cache setting could not be saved.", ui.message());
		} finally {
			new File(Ui.INSTALL, "tools.gone").renameTo(Ui.OPTION.getParentFile());
		}
	}
}
