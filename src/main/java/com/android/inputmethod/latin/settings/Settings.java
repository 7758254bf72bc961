/*
 * Holds process-wide settings in a singleton whose preferences and values are set by init. Every
 * reader and writer needs init called first, or mPrefs and mSettingsValues are still null. The
 * personalization token is kept as a Base64 string and the corpus handles as a string set. Writes
 * use apply, so they reach the in-memory preferences at once and the disk later.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Collections;
import java.util.Set;

/**
 * The settings of the input method, read from and kept in the default shared preferences.
 */
public final class Settings {
    private static final String PREF_LAST_USED_PERSONALIZATION_TOKEN =
            "pref_last_used_personalization_token";
    private static final String PREF_CORPUS_HANDLES_FOR_PERSONALIZATION =
            "pref_corpus_handles_for_personalization";

    /**
     * Built eagerly, so getInstance always returns the same object, but that object holds nothing
     * until init.
     */
    private static final Settings sInstance = new Settings();

    private SharedPreferences mPrefs;
    private SettingsValues mSettingsValues;

    private Settings() {
        // Intentional empty constructor for singleton.
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        // Calling init again replaces both the preferences and the values with ones built from the
        // new context.
        sInstance.onCreate(context);
    }

    private void onCreate(final Context context) {
        mPrefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Built once here, so resource changes after init are seen only after another init.
        mSettingsValues = new SettingsValues(context.getResources());
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    public byte[] readLastUsedPersonalizationToken() {
        final String token = mPrefs.getString(PREF_LAST_USED_PERSONALIZATION_TOKEN, null);
        // Returns null both when no token was ever saved and after a null write removed it.
        return token == null ? null : Base64.decode(token, Base64.DEFAULT);
    }

    /**
     * A null token removes the saved one.
     */
    public void writeLastUsedPersonalizationToken(final byte[] token) {
        if (token == null) {
            mPrefs.edit().remove(PREF_LAST_USED_PERSONALIZATION_TOKEN).apply();
        } else {
            // NO_WRAP keeps the string on one line; decoding with DEFAULT reads it back to the
            // same bytes.
            mPrefs.edit().putString(PREF_LAST_USED_PERSONALIZATION_TOKEN,
                    Base64.encodeToString(token, Base64.NO_WRAP)).apply();
        }
    }

    public Set<String> readCorpusHandlesForPersonalization() {
        // Returns an empty set when nothing was saved, so callers never get null here.
        return mPrefs.getStringSet(PREF_CORPUS_HANDLES_FOR_PERSONALIZATION,
                Collections.<String>emptySet());
    }

    public void writeCorpusHandlesForPersonalization(final Set<String> corpusHandles) {
        // Replaces the saved set whole rather than merging into it.
        mPrefs.edit().putStringSet(PREF_CORPUS_HANDLES_FOR_PERSONALIZATION, corpusHandles)
                .apply();
    }
}
