/*
 * Checks the About screen that SettingsActivity shows: the version and rights texts, that help and
 * licences open the right activities, and that the privacy policy text holds a clickable link.
 * Each test starts a new SettingsActivity in setUp. Views are found by id on the activity, since
 * the fragment puts them into the activity's hierarchy.
 */
package com.android.inputmethod.latin.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutPreferencesTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so the fragment's views exist.
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private TextView view(final int id) {
        return mActivity.findViewById(id);
    }

    @Test
    public void showsVersionAndRights() {
        assertEquals("Version 1.0", view(R.id.application_version).getText().toString());
        // The rights text must name the current year, read from the calendar at test time.
        assertTrue(view(R.id.application_rights).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void helpAndFeedbackOpensHelpPage() {
        view(R.id.help_and_feedback_text).performClick();
        // Robolectric records started activities instead of running them, so the intent can be
        // read back.
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(mActivity.getString(R.string.help_and_feedback_url),
                intent.getDataString());
    }

    @Test
    public void licensesShowsNotice() {
        view(R.id.licenses_text).performClick();
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the licence activity with the intent that the click produced.
        final Activity license = Robolectric.buildActivity(LicenseActivity.class, intent)
                .setup().get();
        final ViewGroup content = license.findViewById(android.R.id.content);
        // The content view holds a ScrollView whose only child is the notice TextView, as
        // LicenseActivity builds it.
        final TextView notice = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(license.getString(R.string.license_notice), notice.getText().toString());
    }

    @Test
    public void privacyPolicyLinksToAddress() {
        final TextView privacy = view(R.id.privacy_policy_text);
        // Reads the URL spans over the whole text; the first span is expected to carry the policy
        // address.
        final URLSpan[] spans = ((Spanned) privacy.getText()).getSpans(0,
                privacy.length(), URLSpan.class);
        assertEquals("http://www.google.com/policies/privacy/", spans[0].getURL());
        // LinkMovementMethod is what lets a tap on the span open the link.
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
    }
}
