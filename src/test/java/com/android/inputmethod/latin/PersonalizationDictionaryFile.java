/*
 * Gives tests two tools: update builds an update of word tokens with separators between them, and
 * awaitWords polls the dictionary file until it holds the expected words. read parses the format
 * that ExpandableBinaryDictionary.flush writes but keeps only each word's count.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.google.android.gms.appdatasearch.PIMEUpdate;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Test helper: reads the personalization dictionary's file, and builds updates for the stand-in
 * index.
 */
public final class PersonalizationDictionaryFile {
    private PersonalizationDictionaryFile() {
    }

    /**
     * An update of the given words, each a token, with a separator token after each.
     */
    public static PIMEUpdate update(final String packageName, final boolean inputByUser,
            final String... words) {
        final PIMEUpdate.Token[] tokens = new PIMEUpdate.Token[words.length * 2];
        for (int i = 0; i < words.length; i++) {
            tokens[2 * i] = new PIMEUpdate.Token(words[i], true);
            // For ("hello", "world") the tokens are hello, " ", world, "."; only the word tokens
            // are flagged true.
            tokens[2 * i + 1] = new PIMEUpdate.Token(i == words.length - 1 ? "." : " ", false);
        }
        return new PIMEUpdate(packageName, inputByUser, 1500L, 0, tokens);
    }

    /**
     * Waits up to 60 s until the file holds the expected words with their counts; returns what it
     * holds last.
     */
    public static Map<String, Integer> awaitWords(final Context context,
            final Map<String, Integer> expected) throws InterruptedException {
        // Must match the name DictionaryFacilitator builds for Locale.US, so sessions under test
        // must use that locale.
        final File file = new File(context.getFilesDir(), "personalization_" + Locale.US + ".dict");
        final long deadline = System.currentTimeMillis() + 60000;
        Map<String, Integer> words = read(file);
        // Checked every 100 ms for up to 60 s; on timeout the last read is returned, so the
        // caller's assertEquals shows what the file held.
        while (!expected.equals(words) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            words = read(file);
        }
        return words;
    }

    private static Map<String, Integer> read(final File file) {
        final Map<String, Integer> words = new HashMap<>();
        if (!file.exists()) {
            // A missing file reads as an empty map, the same as a dictionary that was cleared.
            return words;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int count = in.readInt(); count > 0; count--) {
                words.put(in.readUTF(), in.readInt());
                // The timestamp is read and dropped to reach the next record.
                in.readInt();
            }
        } catch (final IOException e) {
            // A null never equals an expected map, so awaitWords keeps polling.
            return null; // Being written.
        }
        return words;
    }
}
