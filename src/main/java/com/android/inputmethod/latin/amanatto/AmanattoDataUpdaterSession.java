/*
 * Pages IME update data from the service into the personalization dictionary. connect asks the
 * helper to connect; on success it checks corpus handles and starts fetching from the token saved
 * in Settings. Each batch callback stores the next token, imports the batch and requests the next
 * one. The chain ends on failure or an empty batch, which saves the token, disconnects and flushes
 * the dictionary. isFetchingData allows one request at a time, and the persisted token lets a
 * later session resume where this one stopped.
 */
package com.android.inputmethod.latin.amanatto;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.ExpandableBinaryDictionary;
import com.android.inputmethod.latin.personalization.PersonalizationDataChunk;
import com.android.inputmethod.latin.settings.Settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles interactions with Amanatto service.
 *
 * Method calls to this class affects on personalization dictionaries.
 */
public class AmanattoDataUpdaterSession implements
        AmanattoDataUpdaterHelperInterface.AmanattoDataUpdaterListener,
        AmanattoDataUpdaterHelperInterface.AmanattoGetCorpusHandlesListener {
    static final String TAG = AmanattoDataUpdaterSession.class.getSimpleName();
    /**
     * Five seconds, or 5000 ms, of pause after each imported chunk.
     */
    static final long SLEEP_DURATION_BETWEEN_PROCESSING_AMANATTO_DATA_CHUNKS =
            TimeUnit.SECONDS.toMillis(5);

    /**
     * Only chunks whose source package is in this set, and that were typed by the user, are
     * imported.
     */
    private static final Set<String> WHITELISTED_PACKAGE_NAMES = new HashSet<>();
    static {
        WHITELISTED_PACKAGE_NAMES.add("com.google.android.gm");
    }

    /**
     * Null before any batch arrives or after resetToken; written to Settings whenever fetching
     * ends.
     */
    private byte[] mLastNextToken = null;
    /**
     * Guards against a second in-flight request. It is set by compareAndSet in
     * getAmanattoDataAsync and cleared once a batch is handled or the chain ends.
     */
    private final AtomicBoolean isFetchingData = new AtomicBoolean();

    public final Locale mLocale;
    private final AmanattoDataUpdaterHelperInterface mHelper;
    private final Settings mSettings;
    private final DictionaryFacilitator mDictionaryFacilitator;

    public AmanattoDataUpdaterSession(final Context context, final Locale locale,
                                      final DictionaryFacilitator dictionaryFacilitator) {
        mLocale = locale;
        mHelper = new AmanattoDataUpdaterHelper(context);
        mSettings = Settings.getInstance();
        mLastNextToken = mSettings.readLastUsedPersonalizationToken();
        mDictionaryFacilitator = dictionaryFacilitator;
    }

    public AmanattoDataUpdaterSession(final Context context,
                                      final DictionaryFacilitator dictionaryFacilitator) {
        this(context, context.getResources().getConfiguration().locale, dictionaryFacilitator);
    }

    public void connect(final Context context) {
        mHelper.asyncConnect(context, new Runnable() {
            @Override
            public void run() {
                // Both requests go to the helper's single worker thread, so the corpus check runs
                // before the first data fetch.
                checkCorpusHandlesAsync();
                getAmanattoDataAsync(mLastNextToken);
            }
        });
    }

    public void checkCorpusHandlesAsync() {
        mHelper.asyncGetCorpusHandlesRegisteredForIME(this);
    }

    /**
     * end current session.
     * @param context the context that use this service
     */
    public void closeSession(final Context context) {
        // The context is not used; ending the session just ends fetching, which saves the token,
        // disconnects and flushes.
        endFetchingData();
    }

    public void clearAndFlushDictionary() {
        mDictionaryFacilitator.clearPersonalizationDictionary();
    }

    /**
     * Called when corpus handles are obtained from Amanatto.
     * If some of the previous handles are removed, reset data and token; a changed set of
     * handles is stored.
     */
    @Override
    public void onGetCorpusHandles(final String[] corpusHandles) {
        // A running fetch chain disconnects when it ends, so only an idle session disconnects here.
        if (!isFetchingData.get()) {
            mHelper.asyncDisconnect();
        }
        if (corpusHandles == null) {
            Log.e(TAG, "Cannot get corpus handles.");
            return;
        }
        final Set<String> previousCorpusHandles = mSettings.readCorpusHandlesForPersonalization();
        final Set<String> currentCorpusHandles = new HashSet<>(Arrays.asList(corpusHandles));
        if (currentCorpusHandles.equals(previousCorpusHandles)) {
            return;
        }
        // Example: previous {a, b} and current {a, c} lose b, so the dictionary is cleared, the
        // token is reset and {a, c} is stored. Previous {a} and current {a, b} only stores {a, b}.
        if (!currentCorpusHandles.containsAll(previousCorpusHandles)) {
            clearAndFlushDictionary();
            resetToken();
        }
        mSettings.writeCorpusHandlesForPersonalization(currentCorpusHandles);
    }

    public void retryGetAmanattoDataAsync() {
        getAmanattoDataAsync(mLastNextToken);
    }

    @Override
    public void onFailure() {
        endFetchingData();
    }

    private void endFetchingData() {
        // The flag is cleared first so a new fetch can start; the token is saved so the next
        // session resumes from it.
        isFetchingData.set(false);
        mSettings.writeLastUsedPersonalizationToken(mLastNextToken);
        mHelper.asyncDisconnect();
        if (mDictionaryFacilitator != null) {
            mDictionaryFacilitator.flushPersonalizationDictionary();
        }
    }

    public void resetToken() {
        mLastNextToken = null;
        mSettings.writeLastUsedPersonalizationToken(null);
    }

    public void getAmanattoDataAsync(final byte[] iterToken) {
        // Returns without a callback when the service is not connected or no personalization
        // dictionary exists.
        if (!mHelper.isAmanattoServiceAvailable()
                || !mDictionaryFacilitator.hasPersonalizationDictionary()) {
            return;
        }
        // When two callers race, only the one that flips false to true sends the request; the
        // other is dropped.
        if (isFetchingData.compareAndSet(false, true)) {
            mHelper.asyncGetAmanattoData(iterToken, this);
        } else {
            Log.d(TAG, "Ignoring new fetching request. Another task already exists.");
        }
    }

    @Override
    public void onGetAmanattoData(final byte[] nextToken,
                                  final List<PersonalizationDataChunk> personalizationDataChunks) {
        // An empty or null batch ends the chain, and its nextToken is not stored.
        if (personalizationDataChunks == null || personalizationDataChunks.size() == 0) {
            endFetchingData();
            return;
        }
        mLastNextToken = nextToken;
        importAmanattoDataChunks(personalizationDataChunks);
        // The flag must be cleared before the next request, or the compareAndSet in
        // getAmanattoDataAsync would reject it. This runs on the helper's worker thread, so the
        // next fetch is queued behind the current task.
        isFetchingData.set(false);
        getAmanattoDataAsync(mLastNextToken);
    }

    /**
     * Runs on the helper's single worker thread and blocks it, so other helper tasks wait until
     * the import ends. Each imported chunk takes at least 5 s: the fixed sleep, then up to 120 s
     * waiting for the dictionary callback.
     */
    private void importAmanattoDataChunks(
            final List<PersonalizationDataChunk> personalizationDataChunks) {
        // Blocks until the main dictionary is loaded, for at most 120 seconds.
        try {
            mDictionaryFacilitator.waitForLoadingMainDictionary(120, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for loading the main dictionary.", e);
        }

        for (final PersonalizationDataChunk personalizationDataChunk :
                personalizationDataChunks) {
            if (WHITELISTED_PACKAGE_NAMES.contains(personalizationDataChunk.mPackageName) &&
                    personalizationDataChunk.mInputByUser) {

                final CountDownLatch countDownLatch = new CountDownLatch(1);
                ExpandableBinaryDictionary.AddMultipleDictionaryEntriesCallback done =
                        new ExpandableBinaryDictionary.AddMultipleDictionaryEntriesCallback() {
                    @Override
                    public void onFinished() {
                        countDownLatch.countDown();
                    }
                };

                mDictionaryFacilitator.addEntriesToPersonalizationDictionary(
                        personalizationDataChunk, mSettings.getCurrent().mSpacingAndPunctuations,
                        done);

                try {
                    Thread.sleep(SLEEP_DURATION_BETWEEN_PROCESSING_AMANATTO_DATA_CHUNKS);
                } catch (final InterruptedException e) {
                    Log.e(TAG, "Interrupted while sleeping between amanatto data chunk "
                            + "processings.", e);
                }

                try {
                    // The await result is ignored, so after 120 s the loop moves on even if the
                    // dictionary work has not finished.
                    countDownLatch.await(120, TimeUnit.SECONDS);
                } catch (final InterruptedException e) {
                    Log.e(TAG, "Interrupted while waiting for finishing dictionary operations.",
                            e);
                }
            }
        }
    }
}
