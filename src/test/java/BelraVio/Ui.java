package BelraVio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;

/**
 * Drives the program as its user does, under Xvfb: lays out the install folder, starts Tool as
 * main does, clicks the tree, menus and buttons, fills dialogs and closes message boxes.
 */
class Ui {

	static final File INSTALL = new File("/usr/lib/WatchData/BelraVio");
	static final File TOKEN = new File(INSTALL, "token.properties");
	static final File OPTION = new File(INSTALL, "tools/option");
	static final long WAIT_MS = 10000;

	Tool tool;

	/** The factory token file that ships in stubs/. */
	static Properties factoryToken() throws Exception {
		Properties token = new Properties();
		try (InputStream in = new FileInputStream("stubs/token.properties")) {
			token.load(in);
		}
		return token;
	}

	static Properties readToken() throws Exception {
		Properties token = new Properties();
		try (InputStream in = new FileInputStream(TOKEN)) {
			token.load(in);
		}
		return token;
	}

	/** Lays out the install folder as start.sh does, with this token in the reader. */
	static void install(Properties token) throws Exception {
		new File(INSTALL, "tools").mkdirs();
		Files.write(new File(INSTALL, "tools/version").toPath(), "1.0.0\n".getBytes());
		Files.copy(new File("stubs/p11tool").toPath(), new File(INSTALL, "tools/p11tool").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		new File(INSTALL, "tools/p11models").delete();
		OPTION.delete();
		try (OutputStream out = new FileOutputStream(TOKEN)) {
			token.store(out, null);
		}
	}

	/**
	 * Makes a PKCS#12 file (password "secret") with a new RSA key and its certificate for CN=cn,
	 * valid from start (keytool's -startdate, or null for now) for the given days.
	 */
	static File keystore(String cn, String start, int days) throws Exception {
		File file = File.createTempFile("cert", ".p12");
		file.delete();
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=" + cn,
				"-validity", Integer.toString(days), "-keystore", file.getPath(), "-storetype", "PKCS12",
				"-storepass", "secret", "-keypass", "secret"));
		if (start != null) {
			cmd.add("-startdate");
			cmd.add(start);
		}
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("keytool failed");
		}
		return file;
	}

	/** The DER encoding of the certificate in a keystore made by keystore(). */
	static byte[] der(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		Certificate cert = ks.getCertificate("key");
		return cert.getEncoded();
	}

	/** Writes a certificate to the installed token through the stand-in, as the user. */
	static void addCertificate(byte[] der, String label) throws Exception {
		add(new X509PublicKeyCertificate(label, label.getBytes(), der));
	}

	/** Writes a private key with the same id as the certificate of that label. */
	static void addKey(String label) throws Exception {
		add(new P11PrivateKey(label, label.getBytes(), new byte[16]));
	}

	private static void add(P11Object object) throws Exception {
		P11Session session = new P11Module(TOKEN.getPath()).getSlotList().getSlotArrary()[0].getP11Token()
				.getP11Session();
		session.login(true, readToken().getProperty("userPin").toCharArray());
		session.createObject(object);
		session.logout();
	}

	/** Starts the program as main does, with the factory token in the reader. */
	static Ui start() throws Exception {
		install(factoryToken());
		return startInstalled().join();
	}

	/**
	 * Starts the program as main does on another thread; the future ends when main returns, so
	 * message boxes that main shows can be answered meanwhile.
	 */
	static CompletableFuture<Ui> startInstalled() {
		return CompletableFuture.supplyAsync(() -> {
			Tool.main(new String[0]);
			Ui ui = new Ui();
			for (Window w : Window.getWindows()) {
				if (w instanceof Tool && w.isShowing()) {
					ui.tool = (Tool) w;
				}
			}
			ui.idle();
			return ui;
		});
	}

	/** Runs r on the event thread without waiting, since r may open a modal dialog. */
	CompletableFuture<Void> later(Runnable r) {
		CompletableFuture<Void> done = new CompletableFuture<Void>();
		EventQueue.invokeLater(() -> {
			try {
				r.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		return done;
	}

	/** Waits until the events posted so far have run. */
	void idle() {
		try {
			EventQueue.invokeAndWait(() -> {});
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	CompletableFuture<Void> click(AbstractButton button) {
		return later(button::doClick);
	}

	/** Clicks a row of a tree with the left (1) or right (3) mouse button. */
	CompletableFuture<Void> clickRow(JTree tree, int row, int button) {
		return later(() -> {
			Rectangle r = tree.getRowBounds(row);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					0, r.x + 5, r.y + r.height / 2, 1, button == 3, button));
		});
	}

	/** The token's row of the slot tree. */
	CompletableFuture<Void> clickToken(int button) {
		return clickRow(tool.m_mainTree, 1, button);
	}

	/** Presses a menu item with the left mouse button, as its mouse listeners expect. */
	CompletableFuture<Void> press(Component item) {
		return later(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	/** Waits for a showing dialog that the test matches. */
	static Dialog dialog(Predicate<Dialog> which) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && which.test((Dialog) w)) {
					return (Dialog) w;
				}
			}
			sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	static Dialog dialog(String title) {
		return dialog(d -> title.equals(d.getTitle()));
	}

	/** Waits for a message box, closes it with its first button and gives its text. */
	String message() {
		Dialog d = dialog(w -> !all(w, JOptionPane.class).isEmpty());
		JOptionPane pane = all(d, JOptionPane.class).get(0);
		String text = String.valueOf(pane.getMessage());
		later(() -> pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]));
		long end = System.currentTimeMillis() + WAIT_MS;
		while (d.isShowing() && System.currentTimeMillis() < end) {
			sleep(20);
		}
		return text;
	}

	/** Types the texts into the dialog's editable text fields, in their order. */
	void fill(Container c, String... texts) {
		later(() -> type(c, texts)).join();
	}

	/**
	 * Types the texts and presses the button in one event, so that nothing the dialog does when it
	 * is activated (some clear their fields) can come between.
	 */
	CompletableFuture<Void> submit(Container c, String button, String... texts) {
		return later(() -> {
			type(c, texts);
			button(c, button).doClick();
		});
	}

	/** Submits the dialog and gives the text of the message box that answers. */
	String answer(Container c, String button, String... texts) {
		CompletableFuture<Void> done = submit(c, button, texts);
		String text = message();
		done.join();
		return text;
	}

	/** Logs in with the PIN in the login dialog that the button opens. */
	void login(AbstractButton button, String pin) {
		CompletableFuture<Void> done = click(button);
		submit(dialog(d -> d instanceof login), "OK", pin);
		done.join();
	}

	private static void type(Container c, String... texts) {
		List<JTextComponent> fields = new ArrayList<JTextComponent>();
		for (JTextComponent field : all(c, JTextComponent.class)) {
			if (field.isEditable() && field.isShowing()) {
				fields.add(field);
			}
		}
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
	}

	/** The button of the container that shows this text. */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Closes every window the test left open. */
	void close() {
		later(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		}).join();
	}
}
