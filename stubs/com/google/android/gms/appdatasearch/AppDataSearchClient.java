/*
 * Stand-in for Google Play services' app data search client, which no package registry serves.
 * One in-process index stands for the service's store: the apps that index text are stood for by
 * addUpdate and removeCorpus. Iteration tokens encode a position in that index.
 */
package com.google.android.gms.appdatasearch;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppDataSearchClient {
    /** Each update under its position; positions only grow, so a token stays valid. */
    private static final Map<Integer, PIMEUpdate> sUpdates = new LinkedHashMap<>();
    private static final Map<Integer, String> sCorpusOfUpdate = new LinkedHashMap<>();
    private static int sNextPosition = 0;

    private boolean mConnected;

    /**
     * The context is ignored here, whereas the Play services client uses it to reach the remote
     * service.
     */
    public AppDataSearchClient(final Context context) {
    }

    public static synchronized void addUpdate(final String corpusHandle, final PIMEUpdate update) {
        sCorpusOfUpdate.put(sNextPosition, corpusHandle);
        sUpdates.put(sNextPosition++, update);
    }

    public static synchronized void removeCorpus(final String corpusHandle) {
        sUpdates.keySet().removeIf(position -> corpusHandle.equals(sCorpusOfUpdate.get(position)));
        sCorpusOfUpdate.values().removeIf(corpusHandle::equals);
    }

    /**
     * The timeout is ignored and the result is always SUCCESS, whereas the Play services client
     * binds to a remote service and can fail or time out.
     */
    public ConnectionResult connectWithTimeout(final long timeoutMillis) {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public String[] getCorpusHandlesRegisteredForIME() {
        synchronized (AppDataSearchClient.class) {
            return sCorpusOfUpdate.values().stream().distinct().toArray(String[]::new);
        }
    }

    public PIMEUpdateResponse getIMEUpdates(final int numUpdates, final byte[] iterToken) {
        return query(null, numUpdates, iterToken);
    }

    public PIMEUpdateResponse getContextualIMEUpdates(final String packageName,
            final int numUpdates, final byte[] iterToken) {
        return query(packageName, numUpdates, iterToken);
    }

    /**
     * Up to numUpdates updates from the token's position on, of the package if one is given.
     */
    private static synchronized PIMEUpdateResponse query(final String packageName,
            final int numUpdates, final byte[] iterToken) {
        int position = iterToken == null ? 0 : ByteBuffer.wrap(iterToken).getInt();
        final List<PIMEUpdate> batch = new ArrayList<>();
        for (final Map.Entry<Integer, PIMEUpdate> entry : sUpdates.entrySet()) {
            final PIMEUpdate update = entry.getValue();
            if (batch.size() < numUpdates && entry.getKey() >= position
                    && (packageName == null || packageName.equals(update.sourcePackageName))) {
                batch.add(update);
                position = entry.getKey() + 1;
            }
        }
        return new PIMEUpdateResponse(batch.toArray(new PIMEUpdate[0]),
                ByteBuffer.allocate(4).putInt(position).array(), null);
    }
}
