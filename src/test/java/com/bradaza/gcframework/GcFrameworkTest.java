/*
 * Robolectric tests of GcFramework's own server features: init with and without the server, login
 * switched off, redeem codes, server lists served from files, sensitive words, orders, the
 * questionnaire, share and user centre. setUp gives the local SdkServer one sensitive word, one
 * redeem code with a reward list, and a temporary folder it serves server-list files from, then
 * launches the game activity. Most tests run init first and then use Phone.until to wait for
 * callbacks or for reports the server has recorded.
 */
package com.bradaza.gcframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.WebDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenvifen.sdk.GameSDKMainActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;
import testsupport.Phone;
import testsupport.Result;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class GcFrameworkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GcFramework sdk = GcFramework.getInstance();
    private SdkServer server;
    private Activity game;

    @Before
    public void setUp() throws IOException {
        // A single reward entry, which the redeem test expects back as the first item of the
        // response's data.
        JsonArray rewards = JsonParser.parseString("[{\"item\":\"gold\",\"count\":100}]").getAsJsonArray();
        server = new SdkServer(SdkServer.PORT).sensitiveWords("外挂").redeemCode("GIFT2026", rewards)
                .serverLists(folder.getRoot());
        game = Robolectric.buildActivity(GameSDKMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Result init() {
        return Sdk.init(game);
    }

    private void serverList(String folderName, String json) throws IOException {
        // Writes a list at folder/1001/12/1.0/index.json, the path the framework requests, as the
        // expected URL in the missing-list test shows.
        File file = new File(folder.getRoot(), folderName + "/1001/12/1.0/index.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void initShowsTheSplashAndKeepsTheServersConfig() {
        // The server's cpExtra must come back unchanged in init's data.
        server.cpExtra("vip");
        Result result = init();
        assertEquals("success", result.kind);
        assertEquals("初始化成功", result.msg());
        assertEquals("vip", result.data().get("cpExtra").getAsString());
        // The redeem URL is taken from the server's config, so later redeem calls go to this
        // server.
        assertEquals(server.baseUrl() + "/sdk/redeem", GCGlobalConfig.getInstance().getGCSdkConfigBean().getRedeemCodeUrl());
        // The activation report is sent in the background after init reports, so the test waits
        // for the server to record it.
        Phone.until(() -> server.reports().stream().anyMatch(r -> r.get("reportType").getAsString().equals("activation")));

        Result again = new Result();
        // A second init on the same framework fails with INIT_REPEAT_ERROR and leaves the first
        // init standing.
        sdk.init(game, "{\"gameVersion\":\"1.0\"}", again);
        assertEquals("failed", again.kind);
        assertEquals(ResultCode.INIT_REPEAT_ERROR, again.code());
    }

    @Test
    public void initWithoutTheServerStillSucceedsOffline() {
        // The server is closed before init, and init still succeeds, with the offline message.
        server.close();
        Result result = init();
        assertEquals("success", result.kind);
        assertEquals("初始化成功（离线）", result.msg());

        Result redeem = new Result();
        sdk.redeemCode("{\"sdkRedeemCode\":\"GIFT2026\"}", redeem);
        Phone.until(redeem::arrived);
        // Offline init leaves no redeem URL, so redeem fails with REDEEM_URL_EMPTY.
        assertEquals(ResultCode.REDEEM_URL_EMPTY, redeem.code());
    }

    @Test
    public void loginDisabledStopsInitAtItsDialog() {
        server.loginDisabled("停服维护中");
        // Sdk.start is used instead of init because the result is never awaited: the
        // login-disabled dialog stops init from finishing.
        Result result = Sdk.start(game);
        Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("停服维护中", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button leaves the dialog showing, and no init result ever arrives.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(result.arrived());
    }

    @Test
    public void redeemCodeOnceThenRefused() {
        init();
        Result redeem = new Result();
        sdk.redeemCode("{\"sdkRedeemCode\":\"GIFT2026\"}", redeem);
        Phone.until(redeem::arrived);
        // The first redemption gives code 0, with the rewards in the response's data array.
        assertEquals(0, redeem.code());
        assertEquals("gold", redeem.json.getAsJsonArray("data").get(0).getAsJsonObject().get("item").getAsString());

        Result again = new Result();
        sdk.redeemCode("{\"sdkRedeemCode\":\"GIFT2026\"}", again);
        Phone.until(again::arrived);
        assertEquals("success", again.kind);
        // The second use of the same code still arrives as success but with code 4002, so callers
        // must check the code and not only the kind.
        assertEquals(4002, again.code());

        Result empty = new Result();
        sdk.redeemCode("{\"sdkRedeemCode\":\"\"}", empty);
        Phone.until(empty::arrived);
        assertEquals(ResultCode.REDEEM_CODE_EMPTY, empty.code());
    }

    @Test
    public void serverListFromTheBackupThenFromThePrefetchedCache() throws IOException {
        // Both lists exist. The first getServerList is expected to answer from backup-servers, and
        // the primary list is only used once getServerListData has cached it.
        serverList("backup-servers", "{\"servers\":[\"backup\"]}");
        serverList("servers", "{\"servers\":[\"primary\"]}");
        init();
        Result backup = new Result();
        sdk.getServerList(backup);
        Phone.until(backup::arrived);
        assertEquals("backup", backup.data().getAsJsonArray("servers").get(0).getAsString());
        Phone.until(() -> server.reports().stream().anyMatch(r -> r.get("reportType").getAsString().equals("event")
                && r.get("eventValue").getAsString().contains("success")));

        // getServerListData stores the primary list in GCGlobalGame. After that, getServerList
        // answers from the cache without any wait.
        sdk.getServerListData();
        Phone.until(() -> GCGlobalGame.getInstance().getServerList() != null);
        Result cached = new Result();
        sdk.getServerList(cached);
        assertEquals("primary", cached.data().getAsJsonArray("servers").get(0).getAsString());
    }

    @Test
    public void serverListMissingOrNotJsonFailsWithItsUrl() throws IOException {
        init();
        // Both failures must report this backup-list URL.
        String url = server.baseUrl() + "/backup-servers/1001/12/1.0/index.json";
        Result missing = new Result();
        sdk.getServerList(missing);
        Phone.until(missing::arrived);
        assertEquals(ResultCode.SERVER_LIST_FAILED, missing.code());
        assertEquals(url, missing.data().get("url").getAsString());

        // Truncated JSON fails with the same code and URL as a missing file.
        serverList("backup-servers", "{\"zones\":[");
        Result notJson = new Result();
        sdk.getServerList(notJson);
        Phone.until(notJson::arrived);
        assertEquals("failed", notJson.kind);
        assertEquals(ResultCode.SERVER_LIST_FAILED, notJson.code());
        assertEquals(url, notJson.data().get("url").getAsString());
        // One failure event report is sent per attempt, so there are exactly two after both
        // attempts.
        Phone.until(() -> server.reports().stream().filter(r -> r.get("reportType").getAsString().equals("event")
                && r.get("eventValue").getAsString().contains("server_list")
                && r.get("eventValue").getAsString().contains("failed")).count() == 2);
    }

    @Test
    public void sensitiveWordRejectedAboveZeroAndPassedOtherwise() {
        Result hit = new Result();
        // No init is needed here. A text containing the server's configured word fails with code
        // 3001, and one without it succeeds and echoes the word back.
        sdk.checkSensitiveWord("我用外挂", hit);
        Phone.until(hit::arrived);
        assertEquals("failed", hit.kind);
        assertEquals(3001, hit.code());

        Result clean = new Result();
        sdk.checkSensitiveWord("你好", clean);
        Phone.until(clean::arrived);
        assertEquals("success", clean.kind);
        assertEquals("你好", clean.data().get("word").getAsString());
    }

    @Test
    public void singleOrderOfTheUser() {
        // The user is set directly instead of logging in, and the server's open order for that
        // open id is what comes back.
        GCGlobalUser.getInstance().setUser("openid-1", "player");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "A100");
        server.openOrder("openid-1", order);
        Result result = new Result();
        sdk.checkSingleOrder(result);
        Phone.until(result::arrived);
        assertEquals("A100", result.data().get("orderId").getAsString());
    }

    @Test
    public void questionnaireOpensWithTheRoleInItsQuery() {
        Result none = new Result();
        // Before init, showQuestionnaire only shows an alert.
        sdk.showQuestionnaire();
        Phone.idle();
        assertEquals("SDK尚未初始化", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        init();
        // The login role data supplies roleId and serverId for the questionnaire's query.
        sdk.submitExtendData("login", "{\"roleId\":\"r1\",\"gameServerId\":\"7\"}");
        sdk.showQuestionnaire();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        // The query is carried as URL-safe Base64 after requestBody= in the loaded URL. Decoding
        // it must show gid, roleId and serverId.
        String url = shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/question?requestBody="));
        String query = new String(Base64.decode(url.substring(url.indexOf('=') + 1), Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(query, query.contains("gid=1001") && query.contains("roleId=r1") && query.contains("serverId=7"));
        assertFalse(none.arrived());
    }

    @Test
    public void shareAndUserCenterWithoutAChannel() {
        Result share = new Result();
        sdk.share("{\"targetUrl\":\"u\",\"imagePath\":\"i\",\"title\":\"t\",\"description\":\"d\",\"extInfo\":\"e\"}", share);
        // With no share channel, share reports SHARE_NO_CHANNEL straight back, while userCenter
        // reports USER_CENTER_NO_CHANNEL to the server.
        assertEquals(ResultCode.SHARE_NO_CHANNEL, share.code());
        sdk.userCenter();
        Phone.until(() -> server.reports().stream().anyMatch(r -> r.has("code")
                && r.get("code").getAsInt() == ResultCode.USER_CENTER_NO_CHANNEL));

        // Follows the channel_shareStatus config entry as a lower-case string: with the entry
        // absent it gives "false", and with "TRUE" it gives "true".
        assertEquals("false", sdk.getShareStatus());
        GCGlobalConfig.getInstance().getChannelConfig().addProperty("channel_shareStatus", "TRUE");
        assertEquals("true", sdk.getShareStatus());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it finds, or null if
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
