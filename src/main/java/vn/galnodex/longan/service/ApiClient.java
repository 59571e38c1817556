package vn.galnodex.longan.service;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import vn.galnodex.longan.app.MyApplication;

/**
 * The app's HTTP client for the JSON backend. Requests run on a background pool and their
 * callbacks arrive there too; callers post to the UI thread themselves.
 */
public class ApiClient {
    /** The code a failure gets when no HTTP answer came (no connection, a timeout). */
    public static final int NO_RESPONSE = -1;

    /**
     * Shared by every client; a cached pool starts a new thread when none is idle, so parallel
     * requests are not capped.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final Set<Future<?>> running = ConcurrentHashMap.newKeySet();
    private volatile Future<?> last;

    /**
     * The screens name the two outcomes in several ways; each default hands on to the next name,
     * so a callback overrides whichever pair it uses.
     */
    public interface ApiCallback {
        default void onSuccess(int statusCode, String response) {
            onResponse(statusCode, response);
        }

        default void onResponse(int statusCode, String response) {
            onLoginSuccess(statusCode, response);
        }

        default void onLoginSuccess(int statusCode, String response) {
        }

        default void onFailure(int statusCode) {
            onError(statusCode);
        }

        default void onError(int statusCode) {
            onLoginFailure(statusCode);
        }

        default void onLoginFailure(int statusCode) {
        }
    }

    public ApiClient(Context context) {
    }

    /** Sends a POST (form body) when post is true, else a GET (query string). */
    public void request(boolean post, String url, RequestParams params, ApiCallback callback) {
        // A one-slot array lets the task refer to its own Future, which exists only once submit
        // returns.
        Future<?>[] self = new Future<?>[1];
        // The lock is held until the Future is stored and added, so a task that finishes at once
        // waits here before removing itself and cannot leave a stale entry.
        synchronized (self) {
            self[0] = POOL.submit(() -> {
                try {
                    send(post, url, params, callback);
                } finally {
                    synchronized (self) {
                        running.remove(self[0]);
                    }
                }
            });
            running.add(self[0]);
            // Only the latest request is kept; cancel never reaches earlier ones.
            last = self[0];
        }
    }

    public void execute(boolean post, String url, RequestParams params, ApiCallback callback) {
        request(post, url, params, callback);
    }

    /** Drops this client's latest request if it is still in flight: its callback is not called. */
    public void cancel() {
        Future<?> f = last;
        if (f != null) f.cancel(true);
    }

    /** Drops all of this client's requests still in flight. */
    public void cancelAll() {
        for (Future<?> f : running) f.cancel(true);
        running.clear();
    }

    private void send(boolean post, String url, RequestParams params, ApiCallback callback) {
        // Null params give an empty body: a GET keeps its URL as given, a POST sends no bytes.
        String body = params == null ? "" : params.encode();
        int code = NO_RESPONSE;
        String text;
        try {
            // A GET carries the params as the query, joined with "&" when the URL already has one:
            // "list?page=1" with "id=5" becomes "list?page=1&id=5".
            HttpURLConnection connection = (HttpURLConnection) new URL(!post && !body.isEmpty()
                    ? url + (url.contains("?") ? "&" : "?") + body : url).openConnection();
            // 15 s to connect, 30 s per read; running out throws an IOException and ends in
            // onFailure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", MyApplication.getInstance().getUserAgent());
            connection.setRequestProperty("Accept", "application/json");
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which may be null; read
            // turns that into "".
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                text = read(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The code stays NO_RESPONSE when the failure came before a status was read.
            text = null;
        }
        // cancel(true) interrupts this thread; checking the flag here drops the callback of a
        // cancelled request.
        if (Thread.currentThread().isInterrupted()) return;
        // Only 2xx with a readable body count as success; redirects left unfollowed, 4xx and 5xx
        // go to onFailure with their code.
        if (text != null && code >= 200 && code < 300) callback.onSuccess(code, text);
        else callback.onFailure(code);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
