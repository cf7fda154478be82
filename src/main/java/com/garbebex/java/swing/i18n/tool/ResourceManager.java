package com.garbebex.java.swing.i18n.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The one resource bundle of the program, with the listeners to tell when its language changes.
 */
public class ResourceManager {

	private static final String BUNDLE = "res.Resource";
	private static ResourceManager instance = null;

	private ResourceBundle m_bundle = ResourceBundle.getBundle(BUNDLE);
	private final List<LanguageChangeListener> m_listeners = new ArrayList<LanguageChangeListener>();

	private ResourceManager() {
	}

	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public String getString(String key) {
		return m_bundle.getString(key);
	}

	public synchronized void addListener(LanguageChangeListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Loads the bundle of the locale and has every listener relabel itself.
	 */
	public void changeLang(Locale locale) {
		List<LanguageChangeListener> listeners;
		synchronized (this) {
			m_bundle = ResourceBundle.getBundle(BUNDLE, locale);
			listeners = new ArrayList<LanguageChangeListener>(m_listeners);
		}
		for (LanguageChangeListener listener : listeners) {
			listener.updateResource();
		}
	}
}
