/*
 * Stand-in for Google Play services' PIMEUpdate, which no package registry serves: one update of
 * text that an app indexed, as a list of tokens.
 */
package com.google.android.gms.appdatasearch;

import java.util.Arrays;

public final class PIMEUpdate {
    public final String sourcePackageName;
    public final boolean inputByUser;
    public final long createdTimestamp;
    public final int score;
    private final Token[] mTokens;

    public PIMEUpdate(final String sourcePackageName, final boolean inputByUser,
            final long createdTimestamp, final int score, final Token... tokens) {
        this.sourcePackageName = sourcePackageName;
        this.inputByUser = inputByUser;
        this.createdTimestamp = createdTimestamp;
        this.score = score;
        mTokens = tokens;
    }

    public Iterable<Token> getTokenIterator() {
        return Arrays.asList(mTokens);
    }

    /**
     * A piece of the text: a word when isToken, else what stands between words.
     */
    public static final class Token {
        public final String content;
        public final boolean isToken;

        public Token(final String content, final boolean isToken) {
            this.content = content;
            this.isToken = isToken;
        }
    }
}
