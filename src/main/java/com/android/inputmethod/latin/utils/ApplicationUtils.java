/*
 * A static helper that reads the app's version name from the package manager.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class ApplicationUtils {
    private static final String TAG = ApplicationUtils.class.getSimpleName();

    private ApplicationUtils() {
        // This utility class is not publicly instantiable.
    }

    /**
     * The version name from the manifest, or "" when the package is not found.
     */
    public static String getVersionName(final Context context) {
        try {
            // Flags 0 asks for the basic package info only, which already holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not find version info.", e);
        }
        // Reached only after the lookup fails and the error is logged, so on that path callers get
        // an empty string rather than null.
        return "";
    }
}
