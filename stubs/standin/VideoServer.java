/*
 * Stand-in for the video-call server (not part of the game, and not the real server): on this
 * machine only, started by the tests and the start example. It hands out room tokens computed from
 * the uid (and room) it is sent, and records the hang-ups with their reasons.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoServer extends LoopbackServer {

    /** The port the video module's ysf_video_server_url setting points at. */
    public static final int PORT = 28562;

    private final List<JSONObject> hangUps = new ArrayList<>();

    public VideoServer(int port) throws IOException {
        super(port);
    }

    public synchronized List<JSONObject> hangUps() {
        return new ArrayList<>(hangUps);
    }

    /** The token the server gives a uid for a room. */
    public static String tokenOf(String uid, String room) {
        return "tk_" + md5Hex(uid + "@" + room);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, String body) {
        JSONObject request;
        try {
            request = new JSONObject(body == null ? "{}" : body);
        } catch (JSONException e) {
            return new Reply(400, "not JSON", "text/plain");
        }
        String uid = request.optString("uid");
        switch (path) {
            case "/video/token":
            case "/video/room":
                if (!uid.matches("\\d+")) {
                    return new Reply(400, "bad uid", "text/plain");
                }
                return Reply.json(ServiceServer.object("code", 200, "result", tokenOf(uid, request.optString("roomName"))));
            case "/video/hangup":
                hangUps.add(request);
                return Reply.json(ServiceServer.object("code", 200, "result", "ok"));
            default:
                return Reply.notFound(path);
        }
    }
}
