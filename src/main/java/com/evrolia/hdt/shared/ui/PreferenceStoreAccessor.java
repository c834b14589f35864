/*
 * Reads and saves the State Machine view's pin through the injected preference store under one
 * key. Saving sets the value and, only when the store can persist, writes it to its backing file
 * straight away. A failed write is logged rather than thrown, and the value still stays in memory.
 */
package com.evrolia.hdt.shared.ui;

import com.google.inject.Inject;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reads and keeps the views' settings in the plug-in's preference store.
 */
public class PreferenceStoreAccessor {

	private static final String PINNED_STATE_MACHINE = "pinnedStateMachine";

	private static final Logger log = Logger.getLogger(PreferenceStoreAccessor.class);

	@Inject
	private IPreferenceStore preferenceStore;

	/** @return the URI the state machine view is pinned to, or an empty string */
	public String getPinnedStateMachine() {
		return preferenceStore.getString(PINNED_STATE_MACHINE);
	}

	public void savePinnedStateMachine(String pinString) {
		preferenceStore.setValue(PINNED_STATE_MACHINE, pinString);
		if (preferenceStore instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) preferenceStore).save();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
