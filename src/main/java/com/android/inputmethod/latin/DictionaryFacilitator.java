/*
 * Wraps one locale's personalization dictionary, an ExpandableBinaryDictionary whose file name is
 * built from the locale, and forwards clear, flush and waiting calls to it. Learning goes through
 * addEntriesToPersonalizationDictionary, which drops empty tokens and tokens holding any word
 * separator. It then hands the rest, with the chunk's timestamp, to the dictionary in one
 * asynchronous batch. Since the dictionary runs all its work on one thread in call order, a flush
 * asked after an add writes the added words.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.latin.personalization.PersonalizationDataChunk;
import com.android.inputmethod.latin.settings.SpacingAndPunctuations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Owns the dictionaries of one locale; here its personalization dictionary.
 */
public class DictionaryFacilitator {
    private final ExpandableBinaryDictionary mPersonalizationDictionary;

    public DictionaryFacilitator(final Context context, final Locale locale) {
        // For Locale.US the name is "personalization_en_US", which the dictionary turns into the
        // file personalization_en_US.dict under the app's files directory.
        mPersonalizationDictionary =
                new ExpandableBinaryDictionary(context, "personalization_" + locale);
    }

    public boolean hasPersonalizationDictionary() {
        return mPersonalizationDictionary != null;
    }

    public void clearPersonalizationDictionary() {
        mPersonalizationDictionary.clear();
    }

    public void flushPersonalizationDictionary() {
        mPersonalizationDictionary.flush();
    }

    /**
     * Waits until the dictionaries have loaded, at most for the given time.
     */
    public void waitForLoadingMainDictionary(final long timeout, final TimeUnit unit)
            throws InterruptedException {
        // Returns when loading ends or the timeout passes, whichever comes first; it does not tell
        // the caller which.
        mPersonalizationDictionary.waitForLoading(timeout, unit);
    }

    /**
     * Adds the chunk's tokens that hold no word separator, at the chunk's timestamp; the callback
     * runs when the dictionary has added them.
     */
    public void addEntriesToPersonalizationDictionary(
            final PersonalizationDataChunk personalizationDataChunk,
            final SpacingAndPunctuations spacingAndPunctuations,
            final ExpandableBinaryDictionary.AddMultipleDictionaryEntriesCallback callback) {
        final List<String> words = new ArrayList<>();
        for (final String token : personalizationDataChunk.mTokens) {
            // A separator rules out the whole token rather than splitting it: for the tokens
            // "hello", " ", "world", "." only "hello" and "world" are added, and "a.b" would be
            // dropped whole when "." is a separator.
            if (!token.isEmpty() && !containsWordSeparator(token, spacingAndPunctuations)) {
                words.add(token);
            }
        }
        // Duplicates stay in the list, so a word that appears twice in one chunk gets its count
        // raised twice.
        mPersonalizationDictionary.addMultipleEntries(words,
                personalizationDataChunk.mTimestampInSeconds, callback);
    }

    private static boolean containsWordSeparator(final String token,
            final SpacingAndPunctuations spacingAndPunctuations) {
        // Steps by code point, not by char, so a character outside the Basic Multilingual Plane is
        // tested as one value instead of as two surrogate halves.
        for (int i = 0; i < token.length(); i = token.offsetByCodePoints(i, 1)) {
            if (spacingAndPunctuations.isWordSeparator(token.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }
}
