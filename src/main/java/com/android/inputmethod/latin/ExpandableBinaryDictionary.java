/*
 * Keeps a word map in memory and mirrors it to a binary file, with every read and write of the map
 * confined to one single-thread executor so that no locking is needed. The constructor queues the
 * load and opens a latch when it ends. addMultipleEntries, clear and flush each queue one task, so
 * they run after the load and in the order called. Callers learn of completion only through the
 * add callback or, for the load, through waitForLoading.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A dictionary of words, each with its count and the timestamp of its last use, kept in a binary
 * file under the app's files directory. The file is loaded when the dictionary is made; every
 * change runs on the dictionary's own background thread, in the order asked.
 *
 * The file holds the number of words, then for each word its text, count and timestamp.
 */
public class ExpandableBinaryDictionary {
    private static final String TAG = ExpandableBinaryDictionary.class.getSimpleName();

    public interface AddMultipleDictionaryEntriesCallback {
        public void onFinished();
    }

    /**
     * Fixed at construction; load, clear and flush all use this same file.
     */
    private final File mDictFile;
    /** Each word with its count and last timestamp in seconds; used on the executor only. */
    private final Map<String, int[]> mWords = new HashMap<>();
    /**
     * One thread runs every task in submission order, which keeps mWords free of concurrent
     * access.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counted down once after loadDictionary returns, whether the load read words, found no file
     * or failed.
     */
    private final CountDownLatch mLoadedLatch = new CountDownLatch(1);

    public ExpandableBinaryDictionary(final Context context, final String dictName) {
        mDictFile = new File(context.getFilesDir(), dictName + ".dict");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadDictionary();
                mLoadedLatch.countDown();
            }
        });
    }

    private void loadDictionary() {
        // A missing file means an empty dictionary, as on first use or after clear.
        if (!mDictFile.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(mDictFile)))) {
            // Reads the count that flush writes first, then that many records of text, count and
            // timestamp, in the order flush writes them.
            for (int count = in.readInt(); count > 0; count--) {
                mWords.put(in.readUTF(), new int[] { in.readInt(), in.readInt() });
            }
        } catch (final IOException e) {
            // An IOException part way through keeps whatever words were read before it.
            Log.e(TAG, "Cannot load " + mDictFile, e);
        }
    }

    public void waitForLoading(final long timeout, final TimeUnit unit)
            throws InterruptedException {
        // Returns as soon as the latch opens or after the timeout; the boolean from await is
        // dropped.
        mLoadedLatch.await(timeout, unit);
    }

    public void addMultipleEntries(final List<String> words, final int timestamp,
            final AddMultipleDictionaryEntriesCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (final String word : words) {
                    final int[] entry = mWords.get(word);
                    // A new word starts at count 1 with this timestamp; for example, adding
                    // "hello" at 120 to an empty map stores [1, 120].
                    if (entry == null) {
                        mWords.put(word, new int[] { 1, timestamp });
                    } else {
                        entry[0]++;
                        // The stored timestamp only moves forward: with [3, 100], adding at 90
                        // gives [4, 100] and adding at 150 gives [4, 150].
                        entry[1] = Math.max(entry[1], timestamp);
                    }
                }
                // Called on the executor thread after every word of the list is applied, and
                // before any flush asked later.
                callback.onFinished();
            }
        });
    }

    /**
     * Empties the dictionary and deletes its file.
     */
    public void clear() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mWords.clear();
                // With the file gone, a later load finds nothing and starts empty; a flush queued
                // afterwards creates a new file.
                mDictFile.delete();
            }
        });
    }

    /**
     * Writes the dictionary to its file.
     */
    public void flush() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try (DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(mDictFile)))) {
                    // The file is rewritten whole each time, count first, so it matches what
                    // loadDictionary expects to read.
                    out.writeInt(mWords.size());
                    for (final Map.Entry<String, int[]> word : mWords.entrySet()) {
                        out.writeUTF(word.getKey());
                        out.writeInt(word.getValue()[0]);
                        out.writeInt(word.getValue()[1]);
                    }
                } catch (final IOException e) {
                    Log.e(TAG, "Cannot write " + mDictFile, e);
                }
            }
        });
    }
}
