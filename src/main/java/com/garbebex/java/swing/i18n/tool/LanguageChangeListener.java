package com.garbebex.java.swing.i18n.tool;

/**
 * Told by ResourceManager when the language changes, so it can relabel itself.
 */
public interface LanguageChangeListener {

	void updateResource();
}
