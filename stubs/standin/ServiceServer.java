/*
 * Stand-in for the customer-service server behind the IM client (not part of the game, and not the
 * real server): in-process, started by the tests and the start example and driven by them with the
 * data they give it. It records what the client sends and answers on its own where the protocol
 * asks it to: a service request gets a session, an evaluation updates its message, a submitted
 * inquiry form comes back as a worksheet-submit message, and closing a session ends it. Messages,
 * inquiry-form requests, queue news, video commands and call invitations are sent when asked.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceServer {

    /** The attachment types of the protocol. */
    public static final int QUEUE_CANCEL = 90;
    public static final int EVALUATION = 91;
    public static final int WORKSHEET_SUBMIT = 92;
    public static final int INQUIRY_FORM = 93;

    private static final AtomicInteger SESSIONS = new AtomicInteger(10001);
    private static ServiceServer running;

    /** The connected client's side. */
    public interface Client {
        void deliverMessage(String sessionId, String uuid, String attachmentJson, boolean fromUser);

        void deliverCommand(String json);
    }

    private final List<JSONObject> commands = new ArrayList<>();
    private final Map<String, JSONObject> sent = new LinkedHashMap<>();
    private Client client;
    private String account;
    private String sessionId;

    public static ServiceServer start() {
        running = new ServiceServer();
        return running;
    }

    public static ServiceServer running() {
        return running;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    // ---------------------------------------------------------------- the client's side

    public void login(Client client, String appKey, String account, String data) {
        this.client = client;
        this.account = account;
    }

    public void logout() {
        account = null;
        sessionId = null;
    }

    public void receiveCommand(String json) {
        JSONObject command = parse(json);
        commands.add(command);
        switch (command.optString("type")) {
            case "apply":
                sessionId = String.valueOf(SESSIONS.getAndIncrement());
                sendCommand(object("type", "session", "sessionId", sessionId));
                break;
            case "close_session":
                sendCommand(object("type", "session_closed", "sessionId", command.optString("sessionId")));
                sessionId = null;
                break;
            case "evaluation":
                JSONObject evaluation = sent.get(command.optString("messageUuid"));
                if (evaluation != null) {
                    put(evaluation, "evaluated", true);
                    put(evaluation, "evaluationTimes", evaluation.optInt("evaluationTimes") + 1);
                    put(evaluation, "lastSource", command.optInt("option"));
                    put(evaluation, "lastRemark", command.optString("remark"));
                    client.deliverMessage(command.optString("sessionId"), command.optString("messageUuid"),
                            evaluation.toString(), false);
                }
                break;
            default:
                break;
        }
    }

    public void receiveMessage(String sessionId, String uuid, String attachmentJson) {
        JSONObject attachment = parse(attachmentJson);
        commands.add(object("type", "message", "sessionId", sessionId, "attachment", attachment));
        if (attachment.optInt("cmd") == INQUIRY_FORM) {
            JSONArray items = new JSONArray();
            JSONArray form = parseArray(attachment.optString("formData"));
            for (int i = 0; i < form.length(); i++) {
                JSONObject item = form.optJSONObject(i);
                items.put(object("question", item.optString("question"), "value", item.optString("value"),
                        "type", item.optInt("type")));
            }
            deliver(object("cmd", WORKSHEET_SUBMIT, "label", attachment.optString("title"), "items", items), true);
        }
    }

    // ---------------------------------------------------------------- what the tests see and send

    /** What the client sent, oldest first: commands as they came, messages as type "message". */
    public List<JSONObject> commands() {
        return new ArrayList<>(commands);
    }

    public String sessionId() {
        return sessionId;
    }

    public String account() {
        return account;
    }

    /** Sends a message from the service into the current session; returns its id. */
    public String sendMessage(JSONObject attachment) {
        return deliver(attachment, false);
    }

    public void sendCommand(JSONObject command) {
        client.deliverCommand(command.toString());
    }

    public void videoCommand(int code, String content) {
        sendCommand(object("type", "video_cmd", "code", code, "content", content));
    }

    /** Answers the client's call request: the room for the session, and the staff who takes it. */
    public void acceptCall(String staffName, String staffAvatar) {
        videoCommand(11087, object("roomName", "room_" + sessionId, "sessionid", sessionId,
                "userInfoV2", object("name", account == null ? "访客" : account),
                "staffInfoV2", object("name", staffName, "avatar", staffAvatar)).toString());
    }

    private String deliver(JSONObject attachment, boolean fromUser) {
        String uuid = UUID.randomUUID().toString();
        sent.put(uuid, attachment);
        client.deliverMessage(sessionId, uuid, attachment.toString(), fromUser);
        return uuid;
    }

    /** A JSON object of the given keys and values. */
    public static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
