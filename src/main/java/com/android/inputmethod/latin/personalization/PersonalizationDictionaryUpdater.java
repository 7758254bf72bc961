/*
 * Ties the notification receiver to an AmanattoDataUpdaterSession that feeds the given
 * DictionaryFacilitator. The constructor registers the receiver and connects at once, so data is
 * fetched from the start. onUpdateData reconnects to fetch newer data, while onRemoveData first
 * wipes the dictionary and the token so the next fetch starts from nothing. close must be called
 * once at the end to unregister the receiver and close the session.
 */
package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.IntentFilter;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.amanatto.AmanattoDataUpdaterSession;
import com.android.inputmethod.latin.amanatto.AmanattoNotificationReceiver;

/**
 * Keeps the personalization dictionary up to date with the data of the Amanatto service, from its
 * start and on each of its notifications, until it is closed.
 */
public class PersonalizationDictionaryUpdater {
    /**
     * The action of the notifications that the Amanatto service sends.
     */
    public static final String ACTION_AMANATTO_NOTIFICATION =
            "com.android.inputmethod.latin.amanatto.NOTIFICATION";

    private final Context mContext;
    private final AmanattoDataUpdaterSession mSession;
    private final AmanattoNotificationReceiver mReceiver;

    public PersonalizationDictionaryUpdater(final Context context,
            final DictionaryFacilitator dictionaryFacilitator) {
        mContext = context;
        mSession = new AmanattoDataUpdaterSession(context, dictionaryFacilitator);
        // The receiver gets this object so that it can call onUpdateData or onRemoveData for
        // incoming notifications.
        mReceiver = new AmanattoNotificationReceiver(this);
        // Exported, since the notifications come from another app.
        context.registerReceiver(mReceiver, new IntentFilter(ACTION_AMANATTO_NOTIFICATION),
                Context.RECEIVER_EXPORTED);
        // Runs after registration, so from here on notifications reach this updater.
        mSession.connect(context);
    }

    /**
     * Fetches what was added since the saved token.
     */
    public void onUpdateData(final String corpus) {
        mSession.connect(mContext);
    }

    /**
     * Clears the dictionary and fetches all data anew.
     */
    public void onRemoveData(final String corpus) {
        // Order matters: the dictionary is emptied and the token dropped before connecting, so the
        // fetch runs from the first update and no word is counted on top of its old count.
        mSession.clearAndFlushDictionary();
        mSession.resetToken();
        mSession.connect(mContext);
    }

    public void close() {
        // Unregisters before closing the session, so no notification reaches a closed session.
        mContext.unregisterReceiver(mReceiver);
        mSession.closeSession(mContext);
    }
}
