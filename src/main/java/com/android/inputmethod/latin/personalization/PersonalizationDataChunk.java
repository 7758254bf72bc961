/*
 * Holds one indexed update as plain final fields: whether the user typed it, its tokens, its time
 * in seconds and the package it came from.
 */
package com.android.inputmethod.latin.personalization;

import java.util.List;

/**
 * Text that an app indexed, as the tokens to learn from.
 */
public final class PersonalizationDataChunk {
    public final boolean mInputByUser;
    /**
     * May hold separator tokens such as " " as well as words; DictionaryFacilitator filters these
     * out before learning.
     */
    public final List<String> mTokens;
    public final int mTimestampInSeconds;
    public final String mPackageName;

    public PersonalizationDataChunk(final boolean inputByUser, final List<String> tokens,
            final int timestampInSeconds, final String packageName) {
        mInputByUser = inputByUser;
        mTokens = tokens;
        mTimestampInSeconds = timestampInSeconds;
        mPackageName = packageName;
    }
}
