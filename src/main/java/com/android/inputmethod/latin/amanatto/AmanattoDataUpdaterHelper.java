/*
 * Wraps an AppDataSearchClient and runs every request on one shared background thread, so connect,
 * disconnect and fetch tasks run one at a time in the order they were queued. asyncConnect sets an
 * availability flag after a successful connect, and asyncDisconnect clears it. Each fetch first
 * checks that flag, then reconnects if the client dropped, and reports to its listener on the
 * worker thread. There are two fetch paths. Paged IME updates, read with an iteration token,
 * become PersonalizationDataChunk lists. Per-package contextual updates become ContextualPhrase
 * lists.
 */
package com.android.inputmethod.latin.amanatto;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.android.inputmethod.latin.personalization.ContextualPhrase;
import com.android.inputmethod.latin.personalization.PersonalizationDataChunk;
import com.google.android.gms.appdatasearch.AppDataSearchClient;
import com.google.android.gms.appdatasearch.PIMEUpdate;
import com.google.android.gms.appdatasearch.PIMEUpdateResponse;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for getting amanatto data and returning them to caller class.
 */
public class AmanattoDataUpdaterHelper implements AmanattoDataUpdaterHelperInterface {
    private static final String TAG = AmanattoDataUpdaterHelper.class.getSimpleName();
    /**
     * The pool is static with a single thread, so it is shared by all helper instances. A
     * disconnect queued after a fetch therefore runs only after that fetch finishes.
     */
    private static final ExecutorService sSingleExecutorService = Executors
            .newFixedThreadPool(1, new BackgroundThreadFactory());

    private final AppDataSearchClient mAmanattoDataSearchClient;
    /**
     * Set true only inside asyncConnect's task after a connection succeeds, and false by
     * asyncDisconnect; all fetch methods refuse to run while it is false.
     */
    private boolean mIsAmanattoServiceAvailable;

    public AmanattoDataUpdaterHelper(final Context context) {
        mAmanattoDataSearchClient = new AppDataSearchClient(context);
        mIsAmanattoServiceAvailable = false;
    }

    private static void execute(final Runnable r) {
        sSingleExecutorService.execute(r);
    }

    @Override
    public void asyncConnect(final Context context,
            final Runnable connectionEstablishedRunnable) {
        execute(new Runnable() {
            @Override
            public void run() {
                // connectInternal runs only when the client is not already connected. If
                // connecting fails, the flag stays as it was and the runnable is not run, so the
                // caller gets no signal.
                if (mAmanattoDataSearchClient.isConnected() || connectInternal()) {
                    mIsAmanattoServiceAvailable = true;
                    if (connectionEstablishedRunnable != null) {
                        connectionEstablishedRunnable.run();
                    }
                }
            }
        });
    }

    /**
     * This blocks calling thread.
     */
    private boolean connectInternal() {
        try {
            // Blocks the worker thread for up to 30000 ms (30 seconds). Any non-SUCCESS code, or
            // an IllegalStateException, makes the method return false.
            final ConnectionResult connectionResult =
                    mAmanattoDataSearchClient.connectWithTimeout(30000L);
            final int errorCode = connectionResult.getErrorCode();
            if (errorCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                Log.e(TAG, "Cannot connect to app data search client. errorCode: " + errorCode);
            }
        } catch (final IllegalStateException e) {
            Log.e(TAG, "Cannot connect to app data search client.", e);
        }
        return false;
    }

    @Override
    public void asyncDisconnect() {
        execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared even when the client was already disconnected.
                if (mAmanattoDataSearchClient.isConnected()) {
                    mAmanattoDataSearchClient.disconnect();
                }
                mIsAmanattoServiceAvailable = false;
            }
        });
    }

    @Override
    public void asyncGetCorpusHandlesRegisteredForIME(
            final AmanattoGetCorpusHandlesListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Both failure paths pass null, so the listener has to treat null as "handles
                // unavailable".
                if (!isAmanattoServiceAvailable()) {
                    listener.onGetCorpusHandles(null);
                    return;
                }
                if (!mAmanattoDataSearchClient.isConnected() && !connectInternal()) {
                    Log.e(TAG, "Cannot connect to app data search client to get corpus handles.");
                    listener.onGetCorpusHandles(null);
                    return;
                }
                listener.onGetCorpusHandles(
                        mAmanattoDataSearchClient.getCorpusHandlesRegisteredForIME());
            }
        });
    }

    private static PersonalizationDataChunk buildAmanattoDataChunk(
            final PIMEUpdate imeUpdate) {
        // Token contents are collected in iteration order. If iteration throws, the tokens read so
        // far are kept and a partial chunk is still built.
        ArrayList<String> tokenList = new ArrayList<>();
        try {
            for (final PIMEUpdate.Token token : imeUpdate.getTokenIterator()) {
                tokenList.add(token.content);
            }
        } catch (Exception e) {
            Log.e(TAG, "--- failed to read PIMEUpdate", e);
        }
        // Converts milliseconds to whole seconds, truncating, then narrows to int; for example
        // 1500 ms becomes 1 s.
        final int createdTimestampInSec =
                (int) TimeUnit.MILLISECONDS.toSeconds(imeUpdate.createdTimestamp);
        return new PersonalizationDataChunk(imeUpdate.inputByUser, tokenList,
                createdTimestampInSec, imeUpdate.sourcePackageName);
    }

    /**
     * Requests up to 20 contextual updates for the given package. Unavailability, a failed
     * reconnect, a thrown exception, or a missing update list each end in onFailure.
     */
    public void asyncGetContextualData(final String packageName,
                                       final ContextualDataUpdaterListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!isAmanattoServiceAvailable()) {
                    Log.e(TAG, "not avaliable");
                    listener.onFailure();
                    return;
                }
                if (!mAmanattoDataSearchClient.isConnected() && !connectInternal()) {
                    Log.e(TAG, "Cannot connect to app data search client to get "
                                        + "contextual data.");
                    listener.onFailure();
                    return;
                }

                PIMEUpdateResponse resp;
                try {
                    resp = mAmanattoDataSearchClient
                                    .getContextualIMEUpdates(packageName, 20, null);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in getContextualIMEUpdates().", e);
                    resp = null;
                }

                if (resp == null || resp.updates == null) {
                    Log.e(TAG, "Failed to get contextual suggestions.");
                    Log.e(TAG, "package name: " + packageName);

                    if (resp != null) {
                        Log.e(TAG, "Error message: " + resp.getErrorMessage());
                    }

                    listener.onFailure();
                    return;
                }

                ArrayList<ContextualPhrase> contextualData = new ArrayList<>();
                for (final PIMEUpdate update : resp.updates) {
                    // Only tokens flagged isToken are kept. Each update becomes one phrase
                    // carrying its score, even if no tokens pass the filter.
                    List<String> notBlankTokens = new ArrayList<String>();
                    for (final PIMEUpdate.Token token : update.getTokenIterator()) {
                        if (token.isToken) {
                            notBlankTokens.add(token.content);
                        }
                    }

                    contextualData.add(new ContextualPhrase(
                                            notBlankTokens.toArray(
                                                    new String[notBlankTokens.size()]),
                                            update.score));
                }
                listener.onGetContextualData(contextualData);
            }
        });
    }

    @Override
    public void asyncGetAmanattoData(final byte[] iterToken,
            final AmanattoDataUpdaterListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!isAmanattoServiceAvailable()) {
                    listener.onFailure();
                    return;
                }
                if (!mAmanattoDataSearchClient.isConnected() && !connectInternal()) {
                    Log.e(TAG, "Cannot connect to app data search client to get amanatto data.");
                    listener.onFailure();
                    return;
                }
                getAmanattoData(iterToken, listener);
            }
        });
    }

    /**
     * This blocks calling thread.
     */
    private void getAmanattoData(final byte[] iterToken,
            final AmanattoDataUpdaterListener listener) {
        // Each call fetches at most 10 updates, starting from iterToken. Only SecurityException is
        // caught around the request.
        final int BATCH_SIZE = 10;
        final PIMEUpdateResponse resp;
        try {
            resp = mAmanattoDataSearchClient.getIMEUpdates(BATCH_SIZE, iterToken);
        } catch (SecurityException e) {
            Log.w(TAG, "--- failed to get response.", e);
            listener.onFailure();
            return;
        }
        if (resp == null || resp.updates == null) {
            Log.w(TAG, "--- failed to get response.");
            if (resp == null) {
                Log.w(TAG, "--- PIMEUpdateResponse is null.");
            } else {
                Log.w(TAG, "--- PIMEUpdateResponse$updates is null.");
            }
            listener.onFailure();
            return;
        }
        final ArrayList<PersonalizationDataChunk> personalizationDataChunks = new ArrayList<>();
        for (final PIMEUpdate imeUpdate : resp.updates) {
            personalizationDataChunks.add(buildAmanattoDataChunk(imeUpdate));
        }
        final byte[] nextToken = resp.nextIterToken;
        // In this case the chunks built from the current batch are not delivered, and the listener
        // gets onFailure instead.
        if (nextToken == null) {
            // Without a next token there is nothing more to fetch, so stop here.
            Log.w(TAG, "Next token is null. Stop");
            listener.onFailure();
            return;
        }
        listener.onGetAmanattoData(nextToken, personalizationDataChunks);
    }

    @Override
    public boolean isAmanattoServiceAvailable() {
        return mIsAmanattoServiceAvailable;
    }

    /**
     * The priority is set inside the new thread's run because Process.setThreadPriority applies to
     * the calling thread.
     */
    private static class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r) {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
        }
    }
}
