/*
 * Stand-in for Google Play services' PIMEUpdateResponse, which no package registry serves: a batch
 * of updates and the token that resumes after it.
 */
package com.google.android.gms.appdatasearch;

public final class PIMEUpdateResponse {
    public final PIMEUpdate[] updates;
    public final byte[] nextIterToken;
    private final String mErrorMessage;

    public PIMEUpdateResponse(final PIMEUpdate[] updates, final byte[] nextIterToken,
            final String errorMessage) {
        this.updates = updates;
        this.nextIterToken = nextIterToken;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
