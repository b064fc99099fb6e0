/*
 * Runs each GET or POST as a task on one daemon thread, so requests go out one after another in
 * submission order and the caller never blocks. A task opens an HttpURLConnection with 10-second
 * timeouts and writes a UTF-8 JSON body when one is given. It then reads the response or error
 * stream as UTF-8 text. A 2xx status goes to onSuccess with the body and any other status to
 * onFailed. The callback runs on the gc-http thread, so callers that touch views must switch
 * threads themselves.
 */
package com.bradaza.gcframework.net;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP to the SDK server, one request at a time off the calling thread. The callback runs on that
 * worker thread.
 */
public class HttpRequester {

    private static final HttpRequester INSTANCE = new HttpRequester();
    /**
     * Applies to both the connect and the read, so one request can wait about 10 s at each step. A
     * timeout arrives as an IOException and ends in onFailed.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * A single thread, so a slow request delays every request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gc-http");
        // A daemon thread, so a queued or running request does not keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    /** GET of the url. */
    public void request(String url, GCDataCallbackInterface callback) {
        execute(url, null, callback);
    }

    /** POST of a JSON body to the url. */
    public void post(String url, String body, GCDataCallbackInterface callback) {
        // A null body also becomes a GET, since execute switches to POST only when a body is
        // given.
        execute(url, body, callback);
    }

    private void execute(final String url, final String body, final GCDataCallbackInterface callback) {
        executor.execute(() -> {
            String reply;
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // For a status of 400 and above the body comes from the error stream, because
                // getInputStream throws for those statuses.
                reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
            } catch (IOException e) {
                callback.onFailed(e.toString());
                return;
            }
            // Only 200 to 299 count as success. For example, a 404 with body x reaches onFailed as
            // "HTTP 404 x".
            if (status / 100 == 2) {
                callback.onSuccess(reply);
            } else {
                callback.onFailed("HTTP " + status + " " + reply);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can be null when there is no body, and the reply is then empty.
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at end of stream. read returns at least one byte for a
            // non-empty buffer, so the loop cannot stop early on 0.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
