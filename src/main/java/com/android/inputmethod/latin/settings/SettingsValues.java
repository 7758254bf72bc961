/*
 * Builds the derived setting values from resources once per Settings.init; for now these are only
 * the word separators.
 */
package com.android.inputmethod.latin.settings;

import android.content.res.Resources;

/**
 * The values of the settings, built when the settings are initialized.
 */
public final class SettingsValues {
    public final SpacingAndPunctuations mSpacingAndPunctuations;

    public SettingsValues(final Resources res) {
        mSpacingAndPunctuations = new SpacingAndPunctuations(res);
    }
}
