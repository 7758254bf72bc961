/*
 * A static helper that opens the help page URL from resources in whatever activity handles
 * ACTION_VIEW for it.
 */
package com.android.inputmethod.latin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.inputmethod.latin.R;

public final class FeedbackUtils {
    private FeedbackUtils() {
        // This utility class is not publicly instantiable.
    }

    /**
     * Opens the help page.
     */
    public static void showHelpAndFeedbackForm(final Activity activity) {
        // Started from the given activity, so the help page opens on top of it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.help_and_feedback_url))));
    }
}
