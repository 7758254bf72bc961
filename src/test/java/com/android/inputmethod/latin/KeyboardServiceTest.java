/*
 * Drives KeyboardService end to end under Robolectric. Updates are put into AppDataSearchClient,
 * the service is created, notifications are broadcast, and the dictionary file is read back
 * through PersonalizationDictionaryFile.awaitWords. The tests check which words are learned and
 * that update notifications fetch only new data. They also check that remove notifications refetch
 * everything, that unknown types are ignored, and that destroying the service saves the token and
 * unregisters the receiver.
 */
package com.android.inputmethod.latin;

import static com.android.inputmethod.latin.PersonalizationDictionaryFile.awaitWords;
import static com.android.inputmethod.latin.PersonalizationDictionaryFile.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.inputmethod.latin.amanatto.AmanattoNotificationReceiver;
import com.android.inputmethod.latin.personalization.PersonalizationDictionaryUpdater;
import com.android.inputmethod.latin.settings.Settings;
import com.google.android.gms.appdatasearch.AppDataSearchClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    private static final String GMAIL = "com.google.android.gm";

    private final Application mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both corpora are emptied after each test, so the next test starts with no updates.
        AppDataSearchClient.removeCorpus("mail");
        AppDataSearchClient.removeCorpus("notes");
    }

    private void notify(final Integer type) {
        final Intent intent =
                new Intent(PersonalizationDictionaryUpdater.ACTION_AMANATTO_NOTIFICATION);
        // A null type leaves the extra out, to check a notification that carries no type.
        if (type != null) {
            intent.putExtra("type", type.intValue());
        }
        mContext.sendBroadcast(intent.putExtra("corpus", "mail"));
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // notify returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startImportsAndUpdateFetchesMore() throws Exception {
        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "hello"));
        // The same corpus but from another package; only the GMAIL update is expected in the
        // dictionary.
        AppDataSearchClient.addUpdate("mail", update("chat.app", true, "secret"));
        final ServiceController<KeyboardService> service =
                Robolectric.buildService(KeyboardService.class).create();
        // awaitWords polls because the dictionary writes its file on its own thread.
        assertEquals(Map.of("hello", 1), awaitWords(mContext, Map.of("hello", 1)));

        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "world"));
        // Type 0 is an update: "hello" stays at count 1, so the fetch resumed past data already
        // learned.
        notify(0);
        assertEquals(Map.of("hello", 1, "world", 1),
                awaitWords(mContext, Map.of("hello", 1, "world", 1)));

        // Removing the token first shows that destroy itself writes it back.
        Settings.getInstance().writeLastUsedPersonalizationToken(null);
        service.destroy();
        assertNotNull(Settings.getInstance().readLastUsedPersonalizationToken());
        for (final ShadowApplication.Wrapper receiver :
                shadowOf(mContext).getRegisteredReceivers()) {
            // No registered receiver may still be the notification receiver after destroy.
            assertFalse(receiver.getBroadcastReceiver() instanceof AmanattoNotificationReceiver);
        }
    }

    @Test
    public void removeRefetchesAllAndOtherTypesAreIgnored() throws Exception {
        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "hello"));
        // The same package in a second corpus, so both words come in at first.
        AppDataSearchClient.addUpdate("notes", update(GMAIL, true, "world"));
        Robolectric.buildService(KeyboardService.class).create();
        assertEquals(Map.of("hello", 1, "world", 1),
                awaitWords(mContext, Map.of("hello", 1, "world", 1)));

        // Type 7 and a missing type are both ignored: the token is not reset, and the receiver
        // logs once for each.
        notify(7);
        notify(null);
        assertNotNull(Settings.getInstance().readLastUsedPersonalizationToken());
        assertEquals(2, ShadowLog.getLogsForTag("AmanattoNotificationReceiver").size());

        // With the notes corpus gone, type 1 clears the dictionary and refetches, leaving only
        // "hello".
        AppDataSearchClient.removeCorpus("notes");
        notify(1);
        assertEquals(Map.of("hello", 1), awaitWords(mContext, Map.of("hello", 1)));
    }
}
