/*
 * Drives BabyApi's GET helper excuteInfo and its JSON POST helper sendInfo against the stub
 * servers, and checks the order of the listener callbacks each call produces. Every call gets a
 * fresh Recorder and then blocks in await until "finally" is recorded, so each assertion reads a
 * complete callback sequence. setUp starts the servers before each test. A test that stops them
 * restarts them in a finally block, so they run again whatever the outcome.
 */
package com.renrorel;

import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.eldetia.coolpianofree.TestSupport;
import com.jalritec.baby.http.DownloadPublication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PushServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BabyApiTest {

    /**
     * The first test fetches this URL while the servers run, then again while they are stopped,
     * expecting the same body both times.
     */
    private static final String INFO_URL = "http://push.example/index.php/PianoApp/getappInfo?aid=1";

    /** Records the callbacks in their order, with the body of a success. */
    static class Recorder implements DownloadPublication.myOnsendInfomationListener {
        /**
         * Tests compare the whole list, so an extra, missing or reordered callback fails them.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Holds the toString of the success object; it stays null when onSendSuccess never ran.
         */
        String body;

        public void onSendSuccess(Object obj) {
            body = obj.toString();
            calls.add("success");
        }

        public void onNetWorksError() {
            calls.add("networkError");
        }

        public void onSendFaild() {
            calls.add("failed");
        }

        public void onFinaly() {
            calls.add("finally");
        }

        /**
         * Blocks through TestSupport.waitUntil until onFinaly has been recorded, which the tests
         * treat as the last callback. It returns this so the helpers can return the finished
         * recorder in one step.
         */
        Recorder await() {
            waitUntil("the last callback", () -> calls.contains("finally"));
            return this;
        }
    }

    /**
     * excuteInfo needs a context, so it gets the Robolectric application. The helper returns only
     * after the sequence has ended.
     */
    private static Recorder get(String url) {
        Recorder recorder = new Recorder();
        BabyApi.excuteInfo(RuntimeEnvironment.getApplication(), url, recorder);
        return recorder.await();
    }

    /**
     * Unlike excuteInfo, sendInfo takes no context.
     */
    private static Recorder post(String url, JSONObject body) {
        Recorder recorder = new Recorder();
        BabyApi.sendInfo(url, body, recorder);
        return recorder.await();
    }

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    @Test
    public void getReachesSuccessAndIsServedFromTheCacheWhileTheServerIsDown() throws Exception {
        Recorder online = get(INFO_URL);
        assertEquals(asList("success", "finally"), online.calls);
        assertEquals("More free apps for you and your children, tap one to get it",
                new JSONObject(online.body).getString("about"));

        // With the servers down, only a cached answer can still reach success.
        StubServers.stop();
        try {
            Recorder cached = get(INFO_URL);
            assertEquals(asList("success", "finally"), cached.calls);
            assertEquals(online.body, cached.body);
            // The query names a URL that no test fetches first, so nothing is cached for it and
            // the expected result is networkError, then finally.
            assertEquals(asList("networkError", "finally"),
                    get("http://push.example/index.php/PianoApp/getapp?aid=1&never=fetched").calls);
        } finally {
            TestSupport.startServers();
        }
    }

    @Test
    public void anErrorStatusIsANetworkErrorAndNotCached() {
        assertEquals(asList("networkError", "finally"), get("http://push.example/index.php/PianoApp/getappInfo?aid=77").calls);
        // The identical second call must fail again, so the first failed answer was not stored as
        // a cached success.
        assertEquals(asList("networkError", "finally"), get("http://push.example/index.php/PianoApp/getappInfo?aid=77").calls);
    }

    @Test
    public void sendInfoPostsTheJsonAndReachesSuccess() throws Exception {
        // The URL value lets the last assertion check how slashes are written in the posted body.
        JSONObject info = new JSONObject().put("page", "http://files.example/a").put("score", 88);
        Recorder sent = post("http://api.example/index.php/PianoApp/info", info);
        assertEquals(asList("success", "finally"), sent.calls);
        // The last entry is this request. The test reads index 0 as the request path and index 1
        // as the raw body.
        String[] received = PushServer.InfoReceiver.POSTS.get(PushServer.InfoReceiver.POSTS.size() - 1);
        assertEquals("/index.php/PianoApp/info", received[0]);
        assertEquals(new JSONObject(received[1]).getString("page"), "http://files.example/a");
        assertEquals(PushServer.InfoReceiver.POSTS.size(), new JSONObject(sent.body).getInt("received"));
        assertEquals("the body goes out with plain slashes", -1, received[1].indexOf("\\/"));

        // The same body posted to the push host instead of the api host must end as a network
        // error.
        assertEquals(asList("networkError", "finally"), post("http://push.example/index.php/PianoApp/info", info).calls);
    }
}
