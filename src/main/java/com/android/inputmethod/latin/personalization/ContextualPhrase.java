/*
 * Holds one phrase's words and its score as final fields set once by the constructor; the array is
 * stored as given.
 */
package com.android.inputmethod.latin.personalization;

/**
 * A phrase used in an app's context, with its score.
 */
public final class ContextualPhrase {
    public final String[] mPhrase;
    public final int mScore;

    public ContextualPhrase(final String[] phrase, final int score) {
        mPhrase = phrase;
        mScore = score;
    }
}
