/*
 * Sets up the settings and the personalization pipeline when the input method service is created,
 * and tears the pipeline down when it is destroyed.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.latin.personalization.PersonalizationDictionaryUpdater;
import com.android.inputmethod.latin.settings.Settings;

/**
 * The input method service.
 */
public class KeyboardService extends InputMethodService {
    private PersonalizationDictionaryUpdater mPersonalizationDictionaryUpdater;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the dictionary and updater are built, so the Settings singleton has its
        // preferences when they use it.
        Settings.init(this);
        final DictionaryFacilitator dictionaryFacilitator =
                new DictionaryFacilitator(this, getResources().getConfiguration().locale);
        mPersonalizationDictionaryUpdater =
                new PersonalizationDictionaryUpdater(this, dictionaryFacilitator);
    }

    @Override
    public void onDestroy() {
        // Unregisters the notification receiver and closes the session that the updater's
        // constructor opened.
        mPersonalizationDictionaryUpdater.close();
        super.onDestroy();
    }
}
