/*
 * Inflates the preferences screen and hooks every top-level preference, so that any change it
 * accepts sets PlayerFragment.needsReload.
 */
package com.ellelio.simpleiptv;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The settings, kept in the default shared preferences: the player that plays a channel and
 * whether channel numbers show. A change makes the open playlist redraw its page on return.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        PreferenceScreen screen = getPreferenceScreen();
        // Only direct children of the screen are hooked; a preference nested inside a category
        // would not set the flag.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            screen.getPreference(i).setOnPreferenceChangeListener((preference, value) -> {
                PlayerFragment.needsReload = true;
                // Returning true lets the new value be saved.
                return true;
            });
        }
    }
}
