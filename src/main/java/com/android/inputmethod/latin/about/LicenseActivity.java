/*
 * Shows the licence notice string in a TextView wrapped in a ScrollView, built in code with no
 * layout file, so a long notice can be scrolled.
 */
package com.android.inputmethod.latin.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.inputmethod.latin.R;

/**
 * Shows the licence notice.
 */
public final class LicenseActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView noticeView = new TextView(this);
        noticeView.setText(R.string.license_notice);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(noticeView);
        // The ScrollView becomes the only child of the content view; the licence test relies on
        // that nesting.
        setContentView(scrollView);
    }
}
