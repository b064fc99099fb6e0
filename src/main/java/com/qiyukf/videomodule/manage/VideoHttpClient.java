/*
 * Posts small JSON bodies to the video server and hands the outcome to the caller's callback on
 * the main thread. getToken, changeRoom and videoHangUp each build a two-key body with object and
 * send it through post. post appends the path to the configured server address and runs the
 * request on one background thread. getToken reads the room name from VideoUIKit's meeting info
 * and videoHangUp reads its session, so VideoUIKit has to hold them first.
 */
package com.qiyukf.videomodule.manage;

import android.os.Handler;
import android.os.Looper;

import com.qiyukf.basemodule.interfaces.VideoRequestCallback;
import com.qiyukf.videomodule.R;
import com.qiyukf.videomodule.constant.HangUpReason;

import org.json.JSONException;
import org.json.JSONObject;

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
 * HTTP to the video server, whose address is the ysf_video_server_url setting. Answers come back
 * on the main thread: onSuccess with the reply, onFailed with the HTTP status, onException when
 * the server cannot be reached.
 */
public final class VideoHttpClient {

    /**
     * With a single daemon thread, requests run one at a time in the order they were submitted,
     * and this thread does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ysf-video-http");
        thread.setDaemon(true);
        return thread;
    });

    private VideoHttpClient() {
    }

    /** The token for the uid's room; the reply's "result". */
    public static void getToken(String uid, VideoRequestCallback<JSONObject> callback) {
        // The chained call throws NullPointerException on the caller's thread if VideoUIKit has no
        // meeting info yet; in that case nothing is sent.
        post("/video/token", object("uid", uid, "roomName", VideoUIKit.getInstance().getMainMeetingInfo().getChannelName()),
                callback);
    }

    /** The token for the uid in another room; the reply's "result". */
    public static void changeRoom(String uid, String roomName, VideoRequestCallback<JSONObject> callback) {
        post("/video/room", object("uid", uid, "roomName", roomName), callback);
    }

    /** Tells the server the call ended, and why; the callback may be null. */
    public static void videoHangUp(HangUpReason reason, VideoRequestCallback<JSONObject> callback) {
        post("/video/hangup", object("sessionId", VideoUIKit.getInstance().getSessionId(), "type", reason.getType()),
                callback);
    }

    private static void post(final String path, final JSONObject body, final VideoRequestCallback<JSONObject> callback) {
        // The address is built on the caller's thread, so VideoUIKit.init must already have set
        // the context.
        final String url = VideoUIKit.getInstance().getContext().getString(R.string.ysf_video_server_url) + path;
        EXECUTOR.execute(() -> {
            Runnable answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode sends the request and waits for the status; every status other
                // than 200, including 201 or 204, goes to onFailed with that code.
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    // A 200 reply whose body is not a JSON object raises JSONException here and
                    // ends in onException.
                    JSONObject reply = new JSONObject(read(connection.getInputStream()));
                    answer = () -> callback.onSuccess(reply);
                } else {
                    answer = () -> callback.onFailed(status);
                }
                connection.disconnect();
            } catch (IOException | JSONException e) {
                answer = () -> callback.onException(e);
            }
            // The answer is built even when the callback is null, but it is only posted when the
            // callback is not null, so a null callback drops the outcome.
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        });
    }

    /**
     * put throws JSONException for a null key or a non-finite number, which becomes
     * IllegalArgumentException. A null value leaves its key out of the body.
     */
    private static JSONObject object(String key1, Object value1, String key2, Object value2) {
        JSONObject object = new JSONObject();
        try {
            object.put(key1, value1);
            object.put(key2, value2);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
            // only after all of them are gathered, so a UTF-8 character split across two reads
            // still decodes whole.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
