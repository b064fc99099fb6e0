/*
 * Stand-in for the game SDK's server (not part of the game, and not the real server): it runs on
 * this machine only, started by the tests and the start example, and computes its answers from
 * what it is sent and from the data it is given: the sensitive words, the redeem codes, the open
 * orders and a folder of server-list index.json files. Reports and data events are recorded.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkServer extends LoopbackServer {

    /** The port the shipped settings point at. */
    public static final int PORT = 28561;

    private final List<String> words = new ArrayList<>();
    private final Map<String, JsonArray> redeemCodes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, JsonObject> openOrders = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private File serverListRoot;
    private boolean loginEnabled = true;
    private String loginDisableMsg = "";
    private String cpExtra = "";

    public SdkServer(int port) throws IOException {
        super(port);
    }

    public SdkServer sensitiveWords(String... list) {
        words.addAll(java.util.Arrays.asList(list));
        return this;
    }

    public SdkServer redeemCode(String code, JsonArray rewards) {
        redeemCodes.put(code, rewards);
        return this;
    }

    public SdkServer openOrder(String gcOpenid, JsonObject order) {
        openOrders.put(gcOpenid, order);
        return this;
    }

    /** Serves GET /servers/... and /backup-servers/... from the files under this folder. */
    public SdkServer serverLists(File root) {
        serverListRoot = root;
        return this;
    }

    public SdkServer loginDisabled(String msg) {
        loginEnabled = false;
        loginDisableMsg = msg;
        return this;
    }

    public SdkServer cpExtra(String extra) {
        cpExtra = extra;
        return this;
    }

    /** The reports received so far (activation, data events, errors), oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The open id the server gives the channel account. */
    public static String openIdOf(String gameId, String account) {
        return md5Hex(gameId + ":" + account);
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, String body) {
        if ("GET".equals(method)) {
            if (path.equals("/question")) {
                return questionPage(query);
            }
            if ((path.startsWith("/servers/") || path.startsWith("/backup-servers/")) && serverListRoot != null) {
                File file = new File(serverListRoot, path.substring(1));
                try {
                    return file.isFile() ? Reply.json(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                            : Reply.notFound(path);
                } catch (IOException e) {
                    return new Reply(500, e.toString(), "text/plain");
                }
            }
            return Reply.notFound(path);
        }
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/sdk/init":
                return Reply.json(init());
            case "/sdk/login":
                return Reply.json(login(params));
            case "/sdk/sensitive-word":
                return Reply.json(sensitiveWord(text(params, "word")));
            case "/sdk/single-order":
                return Reply.json(singleOrder(text(params, "gcOpenId")));
            case "/sdk/redeem":
                return Reply.json(redeem(params));
            case "/sdk/report":
                reports.add(params);
                return Reply.json(result(0, "ok"));
            default:
                return Reply.notFound(path);
        }
    }

    private JsonObject init() {
        JsonObject config = new JsonObject();
        config.addProperty("enableLogin", loginEnabled ? "1" : "0");
        config.addProperty("loginDisableMsg", loginDisableMsg);
        config.addProperty("cpExtra", cpExtra);
        config.addProperty("enableLocalLog", "0");
        config.addProperty("redeemCodeUrl", baseUrl() + "/sdk/redeem");
        config.addProperty("serverUrl", baseUrl() + "/servers");
        config.addProperty("backupServerUrl", baseUrl() + "/backup-servers");
        config.addProperty("questionUrl", baseUrl() + "/question");
        JsonObject reply = result(0, "ok");
        reply.add("sdkConfig", config);
        return reply;
    }

    /** The stand-in channel SDK signs accounts in with the session id "sid_" + account. */
    private JsonObject login(JsonObject params) {
        String token = JsonParser.parseString(params.get("channelData").getAsString()).getAsJsonObject()
                .get("token").getAsString();
        if (!token.startsWith("sid_") || token.length() == 4) {
            return result(2001, "登录校验失败");
        }
        String account = token.substring(4);
        JsonObject user = new JsonObject();
        user.addProperty("gcOpenid", openIdOf(params.get("gameId").getAsString(), account));
        user.addProperty("gcUserName", account);
        JsonObject reply = result(0, "登录成功");
        reply.add("data", user);
        return reply;
    }

    private JsonObject sensitiveWord(String text) {
        for (String word : words) {
            if (text.contains(word)) {
                return result(3001, "包含敏感词：" + word);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("word", text);
        JsonObject reply = result(0, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject singleOrder(String gcOpenid) {
        JsonObject order = openOrders.get(gcOpenid);
        JsonObject reply = result(0, order == null ? "没有未完成的订单" : "ok");
        reply.add("data", order == null ? new JsonObject() : order);
        return reply;
    }

    private JsonObject redeem(JsonObject params) {
        String code = text(params, "activityCode");
        JsonArray rewards = redeemCodes.get(code);
        if (rewards == null) {
            return result(4001, "兑换码无效");
        }
        if (!redeemed.add(code + "/" + params.get("roleId"))) {
            return result(4002, "兑换码已使用");
        }
        JsonObject reply = result(0, "兑换成功");
        reply.add("data", rewards);
        return reply;
    }

    private Reply questionPage(String query) {
        String shown = "";
        if (query != null && query.startsWith("requestBody=")) {
            shown = new String(Base64.getUrlDecoder().decode(query.substring("requestBody=".length())), StandardCharsets.UTF_8);
            shown = URLDecoder.decode(shown, StandardCharsets.UTF_8).replace("<", "&lt;");
        }
        return new Reply(200, "<html><body><h3>问卷</h3><p>" + shown + "</p></body></html>", "text/html; charset=utf-8");
    }

    private static String text(JsonObject params, String key) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
    }

    private static JsonObject result(int errCode, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errCode", errCode);
        reply.addProperty("msg", msg);
        return reply;
    }
}
