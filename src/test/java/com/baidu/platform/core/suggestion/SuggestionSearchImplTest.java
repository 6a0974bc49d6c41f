/*
 * Runs the suggestion search against a local stub server loaded from a TSV file of places. Each
 * test starts a search and then pumps the paused main looper until a recording listener receives
 * the answer. The stub's address is published in a system property that the search reads its
 * server from; the property is set before each test and cleared after it, and without it a search
 * will not start. The tests cover delivery on the main thread, choosing the listener when the
 * answer arrives, network and server failures, city limits in the request URL, and parsing of full
 * and empty JSON answers.
 */
package com.baidu.platform.core.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.ERRORNO;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.BaseSearch;
import com.baidu.platform.stub.SuggestionServer;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionSearchImplTest {

    private SuggestionServer server;
    /**
     * JUnit builds a new test object for each test method, so each test gets its own search
     * instance.
     */
    private final SuggestionSearchImpl search = new SuggestionSearchImpl();

    /** Records each result and whether it came on the main thread. */
    private static class Recorder implements OnGetSuggestionResultListener {
        final List<SuggestionResult> results = new ArrayList<SuggestionResult>();
        /**
         * Starts true and is ANDed with each call's thread check, so a single call off the main
         * thread leaves it false for good.
         */
        boolean onMain = true;

        @Override
        public void onGetSuggestionResult(SuggestionResult result) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(result);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new SuggestionServer(Paths.get("stubs/suggestion/places.tsv"), 0);
        System.setProperty(BaseSearch.SERVER_PROPERTY, server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that the next test starts with no server configured.
        System.clearProperty(BaseSearch.SERVER_PROPERTY);
    }

    /** Waits until the answer is posted to the main thread, then runs it. */
    private static void deliver() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The answer comes from another thread and is posted to the main looper. This loop polls
        // every 10 ms until something is queued or 10 s have passed; after a timeout, idle() runs
        // nothing and the test's assertions fail rather than hang.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Runs the queued tasks on the main looper, which calls the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAnswersListenerOnMainThread() throws Exception {
        Recorder recorder = new Recorder();
        search.setListener(recorder);
        // search returns true once the request has been started; the result arrives later through
        // deliver().
        assertTrue(search.search(new SuggestionSearchOption().keyword("tiananmen").city("Beijing")));
        deliver();
        assertEquals(1, recorder.results.size());
        assertTrue(recorder.onMain);
        SuggestionResult result = recorder.results.get(0);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        // The stub data give two matches for "tiananmen" in Beijing.
        assertEquals(2, result.getAllSuggestions().size());
        SuggestionResult.SuggestionInfo first = result.getAllSuggestions().get(0);
        assertEquals("Tiananmen Square", first.key);
        assertEquals("Beijing", first.city);
        assertEquals("Dongcheng", first.district);
        // Coordinates are compared to within a millionth of a degree.
        assertEquals(39.90374, first.latitude, 1e-6);
        assertEquals(116.397827, first.longitude, 1e-6);
    }

    @Test
    public void listenerIsReadWhenAnswerArrives() throws Exception {
        Recorder cleared = new Recorder();
        search.setListener(cleared);
        search.search(new SuggestionSearchOption().keyword("west lake"));
        // The listener is cleared after the search starts but before the answer is delivered;
        // nothing reaches the old listener, so the listener is looked up when the answer arrives
        // and is not kept from search time.
        search.clearListener();
        deliver();
        assertTrue(cleared.results.isEmpty());

        Recorder replacement = new Recorder();
        search.setListener(cleared);
        search.search(new SuggestionSearchOption().keyword("west lake"));
        // The listener is swapped while the request is in flight, and only the replacement
        // receives the answer.
        search.setListener(replacement);
        deliver();
        assertTrue(cleared.results.isEmpty());
        assertEquals(2, replacement.results.get(0).getAllSuggestions().size());
    }

    @Test
    public void failedRequestReachesListenerAsFailure() throws Exception {
        int closedPort;
        // A socket is bound and closed at once to get a port with nothing listening, so the
        // request's connection fails and is reported as NETWORK_ERROR.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(BaseSearch.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        Recorder recorder = new Recorder();
        search.setListener(recorder);
        assertTrue(search.search(new SuggestionSearchOption().keyword("bund")));
        deliver();
        assertEquals(ERRORNO.NETWORK_ERROR, recorder.results.get(0).error);

        // A body that is not JSON and a nonzero status both map to SEARCH_SERVER_INTERNAL_ERROR.
        assertEquals(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR, new SuggestionTask().parse("<html>").error);
        assertEquals(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR,
                new SuggestionTask().parse("{\"status\":2,\"result\":[]}").error);

        System.clearProperty(BaseSearch.SERVER_PROPERTY);
        // With the property cleared there is no server to ask, so search returns false.
        assertFalse(search.search(new SuggestionSearchOption().keyword("bund")));
    }

    @Test
    public void cityLimitKeepsToCity() throws Exception {
        // Expected URL: the fixed path, the keyword form-encoded with "+" for the space, the city
        // as region and city_limit=true, in that order.
        String url = new SuggestionRequest(new SuggestionSearchOption().keyword("West Lake")
                .city("Hangzhou").citylimit(true)).toUrl("http://h");
        assertEquals("http://h/place/v2/suggestion?output=json&query=West+Lake&region=Hangzhou"
                + "&city_limit=true", url);

        Recorder recorder = new Recorder();
        search.setListener(recorder);
        search.search(new SuggestionSearchOption().keyword("west lake").city("Hangzhou").citylimit(true));
        deliver();
        // "west lake" with no city limit gave two matches above; limited to Hangzhou, only the one
        // in that city remains.
        assertEquals(1, recorder.results.get(0).getAllSuggestions().size());
        assertEquals("Hangzhou", recorder.results.get(0).getAllSuggestions().get(0).city);
    }

    @Test
    public void parsesFullAndEmptyAnswers() {
        // The second entry has only a name, yet parse still yields an entry for it.
        SuggestionResult full = new SuggestionTask().parse("{\"status\":0,\"result\":[{\"name\":\"A\","
                + "\"city\":\"C\",\"district\":\"D\",\"location\":{\"lat\":1.5,\"lng\":2.5}},{\"name\":\"B\"}]}");
        assertEquals(ERRORNO.NO_ERROR, full.error);
        assertEquals(2, full.getAllSuggestions().size());
        assertEquals(2.5, full.getAllSuggestions().get(0).longitude, 0);
        assertEquals("B", full.getAllSuggestions().get(1).key);
        // Status 0 with an empty list is reported as RESULT_NOT_FOUND, not NO_ERROR.
        SuggestionResult empty = new SuggestionTask().parse("{\"status\":0,\"result\":[]}");
        assertEquals(ERRORNO.RESULT_NOT_FOUND, empty.error);
        assertTrue(empty.getAllSuggestions().isEmpty());
    }
}
