/*
 * Loads the word separator characters from a string resource and answers whether a code point is
 * one of them.
 */
package com.android.inputmethod.latin.settings;

import android.content.res.Resources;

import com.android.inputmethod.latin.R;

/**
 * The characters that end a word.
 */
public final class SpacingAndPunctuations {
    private final String mWordSeparators;

    public SpacingAndPunctuations(final Resources res) {
        mWordSeparators = res.getString(R.string.symbols_word_separators);
    }

    public boolean isWordSeparator(final int code) {
        // indexOf with an int matches whole code points, surrogate pairs included; -1 means the
        // code point is not a separator.
        return mWordSeparators.indexOf(code) >= 0;
    }
}
