package BelraVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J1: the window, the module, the library info, the token in the tree, the P11 tool run. */
class StartTest {

	Ui ui;

	@AfterEach
	void close() {
		ui.close();
	}

	@Test
	void startShowsTheTokenAndRegistersTheModule() throws Exception {
		ui = Ui.start();
		mainTree tree = ui.tool.m_mainTree;
		assertEquals(2, tree.getRowCount());
		assertEquals("Security Token", tree.getPathForRow(1).getLastPathComponent().toString().trim());
		assertEquals("BelraVio " + Ui.TOKEN, Files.readString(new File(Ui.INSTALL, "tools/p11models").toPath()).trim());
		assertTrue(ui.tool.userLoginBtn.isShowing());
	}
}
