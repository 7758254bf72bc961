/*
 * Defines the asynchronous calls a session makes to the data service, and the listener callbacks
 * through which results or failures come back. asyncConnect has to succeed before the fetch calls
 * will do anything but fail.
 */
package com.android.inputmethod.latin.amanatto;

import android.content.Context;

import com.android.inputmethod.latin.personalization.ContextualPhrase;
import com.android.inputmethod.latin.personalization.PersonalizationDataChunk;

import java.util.List;

/**
 * This interface represents the frontend of messages to/from Amanatto service.
 */
public interface AmanattoDataUpdaterHelperInterface {

    public interface AmanattoGetCorpusHandlesListener {
        /**
         * The helper passes null when the service is unavailable or cannot be reached.
         */
        public void onGetCorpusHandles(String[] corpusHandles);
    }

    public interface AmanattoDataUpdaterListener {
        public void onFailure();
        /**
         * nextToken is the iteration token to pass to the next asyncGetAmanattoData call to
         * continue paging.
         */
        public void onGetAmanattoData(byte[] nextToken, List<PersonalizationDataChunk> datachunks);
    }

    public interface ContextualDataUpdaterListener {
        public void onFailure();
        public void onGetContextualData(List<ContextualPhrase> data);
    }

    void asyncConnect(Context context, Runnable connectionEstablishedRunnable);
    void asyncDisconnect();

    void asyncGetCorpusHandlesRegisteredForIME(AmanattoGetCorpusHandlesListener listener);

    void asyncGetAmanattoData(byte[] iterToken, AmanattoDataUpdaterListener listener);

    /**
     * Reflects the last connect or disconnect task that has finished running, not one still
     * queued.
     */
    boolean isAmanattoServiceAvailable();
}
