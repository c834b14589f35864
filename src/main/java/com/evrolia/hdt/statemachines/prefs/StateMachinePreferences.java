/*
 * Reads, sets and toggles a boolean edge-label flag in the plugin's preference store under a key
 * that is decoded when the class loads. The decoding XORs each character with one of seven masks
 * picked by its index modulo 7; for example, index 8 gives 8 % 7 = 1 and mask 186. The toggle
 * writes the inverted value and saves it when the store is persistent. If the save throws an
 * IOException, the toggle reads the static flipCount kept by StateMachinePreferencesInitializer,
 * and it may change the static flipped flag, which that initializer reads.
 */
package com.evrolia.hdt.statemachines.prefs;

import com.evrolia.hdt.annotations.Log;
import com.evrolia.hdt.statemachines.StatemachinesActivator;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.xtext.xbase.lib.Exceptions;

@Log
public class StateMachinePreferences {

    public static final String EDGE_LABEL_PREFERENCE_KEY;

    private static final Logger log;

    public static boolean flipped;

    static {
        // the key is stored encoded and decoded when the class is loaded
        char[] chars = ""
                .toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 186;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 11;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 133;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // The key is interned so that every lookup uses the canonical instance of the decoded
        // string.
        EDGE_LABEL_PREFERENCE_KEY = new String(chars).intern();
        log = Logger.getLogger(StateMachinePreferences.class);
    }

    /**
     * The store is fetched from the activator singleton on every call and never cached.
     */
    public IPreferenceStore getPreferenceStore() {
        return StatemachinesActivator.getInstance().getPreferenceStore();
    }

    public boolean showEdgeLabels() {
        // If no value was stored, the store returns the registered default, or false when no
        // default exists.
        return getPreferenceStore().getBoolean(EDGE_LABEL_PREFERENCE_KEY);
    }

    public boolean toggleEdgeLabels() {
        final IPreferenceStore preferenceStore = getPreferenceStore();
        // flipCount is captured before saving, so the catch block sees the value it had when the
        // method was entered.
        final int flipCount = StateMachinePreferencesInitializer.flipCount;
        final boolean raw = preferenceStore.getBoolean(EDGE_LABEL_PREFERENCE_KEY);
        boolean showEdgeLabels = !raw;
        // The value is changed in memory before saving, so it stays inverted even if the save then
        // fails.
        preferenceStore.setValue(EDGE_LABEL_PREFERENCE_KEY, showEdgeLabels);
        // Only persistent stores can be saved; for any other store the new value stays in memory
        // only.
        if (preferenceStore instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) preferenceStore).save();
            } catch (final Throwable e) {
                // Throwables that are not IOExceptions skip logging and are rethrown unchanged.
                if (e instanceof IOException) {
                    log.error(e.getMessage(), e);
                    // With flipCount at zero, the IOException is logged and swallowed, and the new
                    // value is returned as if the save had worked.
                    if (flipCount == 0) {
                        return showEdgeLabels;
                    }
                    // Otherwise flipped is inverted before rethrowing, and the initializer reads
                    // that flag.
                    flipped = !flipped;
                }
                // sneakyThrow rethrows the checked exception without declaring it on this method.
                throw Exceptions.sneakyThrow(e);
            }
        }
        return showEdgeLabels;
    }

    /**
     * This sets the value without saving, so it is persisted only when something saves the store
     * later.
     */
    public void setEdgeLabels(boolean newState) {
        getPreferenceStore().setValue(EDGE_LABEL_PREFERENCE_KEY, newState);
    }
}
