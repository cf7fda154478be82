/*
 * Static lookups of single resource keys. Each call asks the ResourceManager again, so the text is
 * in whatever language is current at that moment.
 */
package BelraVio;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

/**
 * First texts of menus and dialog labels, before their updateResource relabels them.
 */
public class SystemLocale {

	private static String text(String key) {
		return ResourceManager.getInstance().getString(key);
	}

	public static String getMenuModule() {
		return text("menu.module");
	}

	public static String getMenuImportCert() {
		return text("menu.import");
	}

	public static String getDlgLabel() {
		return text("label.about.ln1");
	}

	public static String getDlgPinLength() {
		return text("label.pinlength");
	}

	public static String getDlgPinRange() {
		return text("label.pinrange");
	}

	public static String getDlgNewPin() {
		return text("label.newpin");
	}

	public static String getDlgConfirmPin() {
		return text("label.confirmpin");
	}

	public static String getDlgOldPin() {
		return text("label.oldpin");
	}

	/**
	 * Uses the same key as getDlgNewPin, so both return the same text.
	 */
	public static String getDlgUserNewPin() {
		return text("label.newpin");
	}

	public static String getDlgUserConfirmPin() {
		return text("label.confirmusrpin");
	}
}
