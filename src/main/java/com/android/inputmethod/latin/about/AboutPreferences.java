/*
 * Builds the "About" screen by inflating a layout and filling in its text views: the version (only
 * when one is known), a rights line stamped with the current year, and three underlined entries.
 * Help and feedback and licenses are opened by click listeners that use the fragment's activity.
 * Privacy policy is opened by its own link span.
 */
package com.android.inputmethod.latin.about;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.FeedbackUtils;

import java.util.Calendar;

/**
 * "About" fragment showing the version, rights and links to help, licenses and privacy policy.
 */
public final class AboutPreferences extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = AboutPreferences.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedState) {
        // With a null root, no parent is passed to the inflater, so no parent layout params are
        // applied to the layout's top view; the fragment machinery attaches the returned view
        // itself.
        final View contentView =
                inflater.inflate(R.layout.preferences_about, null /* root */);

        // Sets the version string.
        final Activity activity = getActivity();
        // When the version name is empty or null, the version view is left with whatever text the
        // layout gives it.
        final String versionName = ApplicationUtils.getVersionName(activity);
        if (!TextUtils.isEmpty(versionName)) {
            final TextView versionNameTextView =
                    contentView.findViewById(R.id.application_version);
            versionNameTextView.setText(getString(R.string.version_text, versionName));
        }
        // The rights string takes the current calendar year as its format argument, so the year
        // shown follows the device clock.
        TextView rightsTextView = contentView.findViewById(R.id.application_rights);
        rightsTextView.setText(getString(
                R.string.application_rights, Calendar.getInstance().get(Calendar.YEAR)));

        // Sets the "Show help and feedback" clickable and underlined.
        final String helpAndFeedbackText = getString(R.string.help_and_feedback);
        final SpannableString showHelpAndFeedbackUnderlined =
                new SpannableString(helpAndFeedbackText);
        // The empty-URL span is only for the underlined link look. This view gets no
        // LinkMovementMethod, so taps reach the OnClickListener below instead of the span.
        showHelpAndFeedbackUnderlined.setSpan(new URLSpan(""),
                0 /* start */, helpAndFeedbackText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        final TextView helpAndFeedbackView =
                contentView.findViewById(R.id.help_and_feedback_text);
        helpAndFeedbackView.setText(showHelpAndFeedbackUnderlined);
        // The listener captures the activity fetched above, so a click opens the help and feedback
        // form with that activity.
        helpAndFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.showHelpAndFeedbackForm(activity);
            }
        });

        // Sets the license button clickable and underlined.
        final String licensesText = getString(R.string.licenses);
        final SpannableString showLicensesUnderlined = new SpannableString(licensesText);
        // As with help and feedback, the span only styles the text; the click listener below does
        // the navigation.
        showLicensesUnderlined.setSpan(new URLSpan(""),
                0 /* start */, licensesText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        final TextView licenseView = contentView.findViewById(R.id.licenses_text);
        licenseView.setText(showLicensesUnderlined);
        licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LicenseActivity through an explicit intent built from the captured
                // activity.
                Intent intent = new Intent(activity, LicenseActivity.class);
                activity.startActivity(intent);
            }
        });

        final String privacyPolicyText = getString(R.string.privacy_policy_text);
        final SpannableString showPrivacyPolicyUnderlined = new SpannableString(
                privacyPolicyText);
        // Unlike the two spans above, this span carries a real URL, and the movement method set
        // below is what makes it open on tap.
        showPrivacyPolicyUnderlined.setSpan(
                new URLSpan("http://www.google.com/policies/privacy/"),
                0 /* start */, privacyPolicyText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        final TextView privacyPolicyView = contentView
                .findViewById(R.id.privacy_policy_text);
        // Without LinkMovementMethod the URLSpan would be drawn but would not react to taps.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setText(showPrivacyPolicyUnderlined);

        return contentView;
    }

}
