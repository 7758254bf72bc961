/*
 * Tests AmanattoDataUpdaterSession with a real DictionaryFacilitator for Locale.US, reading back
 * both the dictionary file and the saved Settings. One test checks which updates are learned and
 * that a new session resumes from the saved token. The other drives onGetCorpusHandles directly to
 * see when the token and dictionary are kept and when they are reset.
 */
package com.android.inputmethod.latin.amanatto;

import static com.android.inputmethod.latin.PersonalizationDictionaryFile.awaitWords;
import static com.android.inputmethod.latin.PersonalizationDictionaryFile.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.settings.Settings;
import com.google.android.gms.appdatasearch.AppDataSearchClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AmanattoDataUpdaterSessionTest {
    private static final String GMAIL = "com.google.android.gm";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Settings mSettings;

    @Before
    public void setUp() {
        // The session reads and writes the token and corpus handles through Settings, so Settings
        // must be initialized first.
        Settings.init(mContext);
        mSettings = Settings.getInstance();
    }

    @After
    public void tearDown() {
        AppDataSearchClient.removeCorpus("mail");
        AppDataSearchClient.removeCorpus("chat");
    }

    private AmanattoDataUpdaterSession newSession() {
        return new AmanattoDataUpdaterSession(mContext,
                new DictionaryFacilitator(mContext, Locale.US));
    }

    @Test
    public void importsUserTypedWhitelistedWordsAndResumes() throws Exception {
        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "hello", "world"));
        AppDataSearchClient.addUpdate("chat", update("chat.app", true, "secret"));
        AppDataSearchClient.addUpdate("mail", update(GMAIL, false, "newsletter"));
        // Of the three updates, only the GMAIL one typed by the user is learned: chat.app is left
        // out, and so is the GMAIL update with inputByUser false.
        newSession().connect(mContext);
        assertEquals(Map.of("hello", 1, "world", 1), awaitWords(mContext,
                Map.of("hello", 1, "world", 1)));
        assertNotNull(mSettings.readLastUsedPersonalizationToken());
        // Both corpus handles are saved even though only mail's words were learned.
        assertEquals(Set.of("mail", "chat"), mSettings.readCorpusHandlesForPersonalization());

        // A new session resumes from the saved token: the old words are not counted again, and
        // it goes on past the first batch of 10 updates.
        for (int i = 0; i < 10; i++) {
            AppDataSearchClient.addUpdate("mail", update(GMAIL, false, "newsletter"));
        }
        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "hello", "again"));
        newSession().connect(mContext);
        final Map<String, Integer> expected = Map.of("hello", 2, "world", 1, "again", 1);
        // "hello" goes to 2 because only the new updates are read, and "again" comes from the
        // eleventh update, past the first batch.
        assertEquals(expected, awaitWords(mContext, expected));
    }

    @Test
    public void corpusHandleChangesKeepOrResetData() throws Exception {
        AppDataSearchClient.addUpdate("mail", update(GMAIL, true, "hello"));
        final AmanattoDataUpdaterSession session = newSession();
        session.connect(mContext);
        assertEquals(Map.of("hello", 1), awaitWords(mContext, Map.of("hello", 1)));
        // Kept to compare with after the handles change.
        final byte[] token = mSettings.readLastUsedPersonalizationToken();

        // A null list leaves the saved handles as they were.
        session.onGetCorpusHandles(null);
        assertEquals(Set.of("mail"), mSettings.readCorpusHandlesForPersonalization());

        session.onGetCorpusHandles(new String[] { "mail", "chat" });
        assertEquals(Set.of("mail", "chat"), mSettings.readCorpusHandlesForPersonalization());
        // Gaining a corpus keeps the token unchanged.
        assertArrayEquals(token, mSettings.readLastUsedPersonalizationToken());

        session.onGetCorpusHandles(new String[] { "chat" });
        assertEquals(Set.of("chat"), mSettings.readCorpusHandlesForPersonalization());
        // Losing a corpus drops the saved token and empties the dictionary file.
        assertNull(mSettings.readLastUsedPersonalizationToken());
        assertEquals(Map.of(), awaitWords(mContext, Map.of()));
    }
}
