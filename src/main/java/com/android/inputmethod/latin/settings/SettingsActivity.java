/*
 * A launcher activity that puts an AboutPreferences fragment in the content area.
 */
package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.os.Bundle;

import com.android.inputmethod.latin.about.AboutPreferences;

/**
 * The launcher activity: shows the "About" screen.
 */
public final class SettingsActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutPreferences()).commit();
        }
    }
}
