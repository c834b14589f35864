/*
 * Registers true as the default edge-label value under a key decoded with the same XOR scheme but
 * different masks. Each call also raises the static flipCount while
 * StateMachinePreferences.flipped is set, and toggleEdgeLabels checks that count after a failed
 * save.
 */
package com.evrolia.hdt.statemachines.prefs;

import com.google.inject.Inject;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class StateMachinePreferencesInitializer extends AbstractPreferenceInitializer {

    private static final String key;

    /**
     * This field must be injected before initializeDefaultPreferences runs, because it is used
     * there without a check.
     */
    @Inject
    private StateMachinePreferences preferences;

    public static int flipCount;

    static {
        // the key is stored encoded and decoded when the class is loaded
        char[] chars = ""
                .toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 249;
                    break;
                case 2:
                    mask = 180;
                    break;
                case 3:
                    mask = 235;
                    break;
                case 4:
                    mask = 212;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 215;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        key = new String(chars).intern();
    }

    @Override
    public void initializeDefaultPreferences() {
        int count = flipCount;
        // setDefault changes only the fallback value, so a value stored explicitly still takes
        // precedence.
        preferences.getPreferenceStore().setDefault(key, true);
        // For example, with flipped set, flipCount goes from 0 to 1, so the next IOException in
        // toggleEdgeLabels is rethrown instead of swallowed.
        if (StateMachinePreferences.flipped) {
            count++;
            flipCount = count;
        }
    }
}
