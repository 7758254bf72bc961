/*
 * Tests AmanattoDataUpdaterHelper against updates put into AppDataSearchClient. Every callback,
 * from either listener interface or the corpus handles lambda, adds what it got to one queue. next
 * takes the results in the order they came, so each test reads them back step by step. The tests
 * cover batched fetching with a resume token, contextual phrases for one package, and failure
 * reports when there is no connection.
 */
package com.android.inputmethod.latin.amanatto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.inputmethod.latin.personalization.ContextualPhrase;
import com.android.inputmethod.latin.personalization.PersonalizationDataChunk;
import com.google.android.gms.appdatasearch.AppDataSearchClient;
import com.google.android.gms.appdatasearch.PIMEUpdate;
import com.google.android.gms.appdatasearch.PIMEUpdate.Token;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AmanattoDataUpdaterHelperTest {
    /**
     * onFailure adds this marker, so a failure can be told apart from a list.
     */
    private static final String FAILURE = "failure";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AmanattoDataUpdaterHelper mHelper = new AmanattoDataUpdaterHelper(mContext);
    /** What the listeners were given, in order; FAILURE for onFailure. */
    private final BlockingQueue<Object> mResults = new LinkedBlockingQueue<>();
    /**
     * The token from the last onGetAmanattoData, passed to the next fetch so that it resumes.
     */
    private byte[] mNextToken;
    private final Listener mListener = new Listener();

    private class Listener
            implements AmanattoDataUpdaterHelperInterface.AmanattoDataUpdaterListener,
            AmanattoDataUpdaterHelperInterface.ContextualDataUpdaterListener {
        @Override
        public void onFailure() {
            mResults.add(FAILURE);
        }

        @Override
        public void onGetAmanattoData(final byte[] nextToken,
                final List<PersonalizationDataChunk> chunks) {
            mNextToken = nextToken;
            // Adds the list itself, so the test inspects the chunks directly.
            mResults.add(chunks);
        }

        @Override
        public void onGetContextualData(final List<ContextualPhrase> data) {
            mResults.add(data);
        }
    }

    @After
    public void tearDown() {
        AppDataSearchClient.removeCorpus("mail");
        AppDataSearchClient.removeCorpus("chat");
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, so a missing callback fails an
        // assertion instead of hanging.
        return mResults.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void fetchesBatchesFromToken() throws Exception {
        AppDataSearchClient.addUpdate("mail", new PIMEUpdate("com.google.android.gm", true,
                1999L, 0, new Token("hello", true), new Token(" ", false)));
        // Eleven chat updates after one mail update make twelve in all.
        for (int i = 1; i < 12; i++) {
            AppDataSearchClient.addUpdate("chat", new PIMEUpdate("chat.app", false, 0L, 0,
                    new Token("w" + i, true)));
        }
        mHelper.asyncConnect(mContext, null);
        mHelper.asyncGetCorpusHandlesRegisteredForIME(
                handles -> mResults.add(Arrays.asList(handles)));
        // Handles come in the order in which their corpora first got updates.
        assertEquals(Arrays.asList("mail", "chat"), next());

        mHelper.asyncGetAmanattoData(null, mListener);
        List<?> chunks = (List<?>) next();
        // A fetch with no token starts at the first update and returns a batch of 10: the mail
        // update and w1 to w9.
        assertEquals(10, chunks.size());
        final PersonalizationDataChunk first = (PersonalizationDataChunk) chunks.get(0);
        assertEquals(true, first.mInputByUser);
        // The helper keeps separator tokens; filtering them is left to DictionaryFacilitator.
        assertEquals(Arrays.asList("hello", " "), first.mTokens);
        // The update's timestamp of 1999 becomes 1 in seconds.
        assertEquals(1, first.mTimestampInSeconds);
        assertEquals("com.google.android.gm", first.mPackageName);

        mHelper.asyncGetAmanattoData(mNextToken, mListener);
        chunks = (List<?>) next();
        assertEquals(Arrays.asList("w10"), ((PersonalizationDataChunk) chunks.get(0)).mTokens);
        // The rest are w10 and w11, making two chunks.
        assertEquals(2, chunks.size());

        final byte[] caughtUp = mNextToken;
        mHelper.asyncGetAmanattoData(caughtUp, mListener);
        assertEquals(0, ((List<?>) next()).size());
        // Once caught up, a fetch returns no chunks and hands back the same token.
        assertArrayEquals(caughtUp, mNextToken);
    }

    @Test
    public void givesContextualPhrasesOfPackage() throws Exception {
        // The fourth argument, 7, becomes the phrase's score.
        AppDataSearchClient.addUpdate("chat", new PIMEUpdate("chat.app", true, 0L, 7,
                new Token("see", true), new Token(" ", false), new Token("you", true)));
        AppDataSearchClient.addUpdate("mail", new PIMEUpdate("mail.app", true, 0L, 9,
                new Token("other", true)));
        AppDataSearchClient.addUpdate("chat", new PIMEUpdate("chat.app", true, 0L, 3,
                new Token("bye", true)));
        mHelper.asyncConnect(mContext, null);
        // Only chat.app's updates are used, in order; the mail.app update is left out.
        mHelper.asyncGetContextualData("chat.app", mListener);
        final List<?> phrases = (List<?>) next();
        assertEquals(2, phrases.size());
        final ContextualPhrase first = (ContextualPhrase) phrases.get(0);
        // The separator token " " is dropped, leaving only the words.
        assertArrayEquals(new String[] { "see", "you" }, first.mPhrase);
        assertEquals(7, first.mScore);
        assertArrayEquals(new String[] { "bye" }, ((ContextualPhrase) phrases.get(1)).mPhrase);
    }

    @Test
    public void failsWhenNotConnected() throws Exception {
        AppDataSearchClient.addUpdate("mail", new PIMEUpdate("mail.app", true, 0L, 0,
                new Token("hello", true)));
        // The first pass is never connected; the second connects and then disconnects. Both passes
        // must behave the same.
        for (int connected = 0; connected < 2; connected++) {
            if (connected == 1) {
                mHelper.asyncConnect(mContext, null);
                mHelper.asyncDisconnect();
            }
            mHelper.asyncGetAmanattoData(null, mListener);
            assertEquals(FAILURE, next());
            mHelper.asyncGetContextualData("mail.app", mListener);
            assertEquals(FAILURE, next());
            mHelper.asyncGetCorpusHandlesRegisteredForIME(handles -> mResults.add(
                    String.valueOf(handles)));
            // The handles callback gets a null array, which String.valueOf turns into "null".
            assertEquals("null", next());
        }
    }
}
