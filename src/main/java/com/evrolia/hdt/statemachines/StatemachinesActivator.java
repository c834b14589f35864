/*
 * Keeps one process-wide instance, created by the first getInstance call, that owns a file-backed
 * preference store and a Guice injector. The injector answers every IPreferenceStore request by
 * calling getPreferenceStore, so every injected part shares the one store, which is created and
 * loaded from its file on first use. getInstance and getPreferenceStore are synchronized, so
 * concurrent first calls still make only one of each.
 */
package com.evrolia.hdt.statemachines;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The plug-in's shared state: its preference store, kept in a file, and the injector that creates its parts.
 */
public class StatemachinesActivator {

	/** The system property that names the preference file; by default it is in the user's home. */
	public static final String PREFERENCE_FILE_PROPERTY = "statemachines.preferences";

	private static StatemachinesActivator instance;

	private PreferenceStore preferenceStore;

	/**
	 * The store is bound through a provider rather than as an instance, so it is only made when
	 * something first needs it.
	 */
	private final Injector injector = Guice
			.createInjector(binder -> binder.bind(IPreferenceStore.class).toProvider(this::getPreferenceStore));

	public static synchronized StatemachinesActivator getInstance() {
		if (instance == null) {
			instance = new StatemachinesActivator();
		}
		return instance;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new PreferenceStore(System.getProperty(PREFERENCE_FILE_PROPERTY,
					new File(System.getProperty("user.home"), ".hdt-statemachines.prefs").getPath()));
			try {
				preferenceStore.load();
			} catch (IOException e) {
				// no file yet: the store starts empty
			}
		}
		return preferenceStore;
	}

	public Injector getInjector() {
		return injector;
	}
}
