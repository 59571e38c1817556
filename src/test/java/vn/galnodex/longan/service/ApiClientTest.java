/*
 * Tests ApiClient against a BackendServer started on a free port before each test and stopped
 * after it. Results arrive through the recorder callback, which puts either the response body or
 * the failure status into a queue. next waits up to 10 s for one entry, so each request is matched
 * by exactly one next call.
 */
package vn.galnodex.longan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer backend;
    /**
     * Capacity is 4, and add throws IllegalStateException on a full queue, so more than four
     * unread outcomes would fail inside the callback.
     */
    private final BlockingQueue<Object> outcomes = new ArrayBlockingQueue<>(4);
    private final ApiClient.ApiCallback recorder = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(int statusCode, String response) {
            outcomes.add(response);
        }

        @Override
        public void onFailure(int statusCode) {
            outcomes.add(statusCode);
        }
    };

    @Before
    public void startBackend() {
        // Port 0 lets the server choose a free port; the tests build every URL from baseUrl.
        backend = BackendServer.start(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Object next() throws InterruptedException {
        // Returns null on timeout, and the assertion comparing the result then fails.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getSendsParamsAsQueryAndPostAsForm() throws Exception {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        RequestParams search = new RequestParams();
        search.put("keyword", "thanh long");
        // With false the request is a GET with the params in the query, and the search must return
        // an article whose title contains the keyword.
        client.request(false, backend.baseUrl() + "v1/article/search", search, recorder);
        JSONObject found = new JSONObject((String) next());
        assertEquals(200, found.getInt("status"));
        String title = found.getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("title");
        assertTrue(title, title.toLowerCase().contains("thanh long"));

        RequestParams login = new RequestParams();
        login.put("email", "0912345678");
        login.put("password", "123456");
        // With true the params are posted as a form, and the login must return a non-empty
        // access_token.
        client.request(true, backend.baseUrl() + "v1/user/login", login, recorder);
        JSONObject user = new JSONObject((String) next());
        assertEquals(200, user.getInt("status"));
        assertTrue(user.getJSONObject("result").getString("access_token").length() > 0);
    }

    @Test
    public void refusedConnectionAndHttpErrorReachFailure() throws Exception {
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        int closedPort;
        // The socket is bound and then closed at once, so nothing listens on that port and the
        // connection is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        client.request(false, "http://127.0.0.1:" + closedPort + "/v1/home/main", null, recorder);
        // A refused connection reaches onFailure with NO_RESPONSE, while an unknown path reports
        // the HTTP status 404.
        assertEquals(ApiClient.NO_RESPONSE, next());
        client.request(false, backend.baseUrl() + "v1/no/such/path", null, recorder);
        assertEquals(404, next());
    }

    @Test
    public void cancelDropsTheReplyOfARequestInFlight() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
            client.request(false, "http://127.0.0.1:" + silent.getLocalPort() + "/v1/home/main", null, recorder);
            // accept blocks until the client has connected, so cancel runs while the request is in
            // flight; after the socket closes, no callback may arrive within 1 s.
            Socket accepted = silent.accept();
            client.cancel();
            accepted.close();
            assertNull(outcomes.poll(1, TimeUnit.SECONDS));
        }
    }
}
