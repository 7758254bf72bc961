/*
 * Receives broadcasts from the service and forwards them to a PersonalizationDictionaryUpdater
 * according to the intent's integer "type" extra: 0 sends the "corpus" extra to onUpdateData, 1
 * sends it to onRemoveData, and any other value is only logged.
 */
package com.android.inputmethod.latin.amanatto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.inputmethod.latin.personalization.PersonalizationDictionaryUpdater;

/**
 * This receiver catches and handles notifications from Amanatto App.
 */
public class AmanattoNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = AmanattoNotificationReceiver.class.getSimpleName();

    private final PersonalizationDictionaryUpdater mPersonalizationDictionaryUpdater;

    public AmanattoNotificationReceiver(final PersonalizationDictionaryUpdater updater) {
        mPersonalizationDictionaryUpdater = updater;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing type extra yields -1, which falls to the default branch.
        final int type = intent.getIntExtra("type", -1);
        // May be null when the intent has no corpus extra; it is passed on unchanged.
        final String corpus = intent.getStringExtra("corpus");
        switch (type) {
            case 0:
                // Data of the corpus was updated.
                mPersonalizationDictionaryUpdater.onUpdateData(corpus);
                break;
            case 1:
                // Data of the corpus was removed.
                mPersonalizationDictionaryUpdater.onRemoveData(corpus);
                break;
            default:
                Log.w(TAG, "receiverd invalid notification type.");
                break;
        }
    }
}
