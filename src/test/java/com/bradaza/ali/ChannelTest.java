/*
 * Robolectric tests of the channel side of GcFramework: application setup, login and logout,
 * payment, role data, reward video ads and failed init. Each test starts a local SdkServer on its
 * fixed port, launches the game activity, and usually runs Sdk.init on it first. Result collects a
 * callback's kind, code, message and data, and Phone.until is used before checking results that
 * arrive later. Tests that change static SDK state do it before init, so init picks up the changed
 * state.
 */
package com.bradaza.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bradaza.gcframework.GCApplication;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;

import java.io.IOException;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import xyz.fenvifen.sdk.GameSDKMainActivity;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;
import testsupport.Phone;
import testsupport.Result;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Role record in the shape submitExtendData takes. The role-data test expects roleId r9 and
     * gameServerId 7 to come through, with userLevel "30" turned into the long 30.
     */
    private static final String ROLE = "{\"roleId\":\"r9\",\"roleName\":\"剑客\",\"userLevel\":\"30\","
            + "\"gameServerId\":\"7\",\"gameServerName\":\"一区\",\"roleCTime\":1700000000}";

    private final GcFramework sdk = GcFramework.getInstance();
    private SdkServer server;
    private Activity game;

    @Before
    public void setUp() throws IOException {
        // A new server for each test on the same port. tearDown closes it so the next test can
        // bind the port again.
        server = new SdkServer(SdkServer.PORT);
        // setup() drives the launcher through create, start and resume, so the framework has had
        // its lifecycle calls before any test calls init.
        game = Robolectric.buildActivity(GameSDKMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Wraps a channel-specific orderJSON in the framework's pay request, with a fixed order id,
     * product and price of 600. orderJSON is inserted as raw text, so it must already be valid
     * JSON.
     */
    private static String order(String orderJson) {
        return "{\"orderId\":\"G1\",\"notifyUrl\":\"http://127.0.0.1/notify\",\"productId\":\"p6\",\"price\":600,"
                + "\"productName\":\"60钻石\",\"productDes\":\"钻石\",\"orderJSON\":" + orderJson + "}";
    }

    @Test
    public void applicationProxyHandsTheChannelConfigToTheAdModule() {
        // Cleared first so the assertions show that onCreate sets both values, not an earlier
        // test.
        GCContent.gcAppId = "";
        GCContent.isLandscape = false;
        GCApplication app = new GCApplication();
        // Follows the system's order: the base context is attached before onCreate runs.
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        assertEquals("2000517", GCContent.gcAppId);
        assertTrue(GCContent.isLandscape);
    }

    @Test
    public void loginIsVerifiedByTheServerAndTheFloatSwitchLogsTheRoleOut() {
        Sdk.init(game);
        UCGameSdk.defaultSdk().setAccount("player7");
        Result login = new Result();
        sdk.login(login);
        Phone.until(login::arrived);
        assertEquals("success", login.kind);
        assertEquals("player7", login.data().get("gcUserName").getAsString());
        // The stored open id must be the one the server derives from 1001 and the account name.
        assertEquals(SdkServer.openIdOf("1001", "player7"), GCGlobalUser.getInstance().getGcOpenid());

        Result floatLogout = new Result();
        sdk.setFloatLogoutCallback(floatLogout);
        // A switch from the channel's float menu must log out. It is checked without waiting, so
        // the float callback fires and the open id is cleared before switchAccount returns.
        UCGameSdk.defaultSdk().switchAccount();
        assertEquals("success", floatLogout.kind);
        assertNull(GCGlobalUser.getInstance().getGcOpenid());

        Result logout = new Result();
        sdk.logout(logout);
        assertEquals("success", logout.kind);
        Result exit = new Result();
        sdk.exit(exit);
        assertEquals("success", exit.kind);
    }

    @Test
    public void loginTheServerRefusesFails() {
        Sdk.init(game);
        // An empty account is refused by the server, and login fails with code 2001.
        UCGameSdk.defaultSdk().setAccount("");
        Result login = new Result();
        sdk.login(login);
        Phone.until(login::arrived);
        assertEquals("failed", login.kind);
        assertEquals(2001, login.code());
        // Sets the account back to guest so the empty name does not reach later tests through the
        // UCGameSdk singleton.
        UCGameSdk.defaultSdk().setAccount("guest");
    }

    @Test
    public void payEndsUnpaidAsACancelAndABadOrderFails() {
        Sdk.init(game);
        Result pay = new Result();
        // This order carries amount, accountId and sign. A payment that ends unpaid is expected to
        // report cancel with code 2, checked without waiting.
        sdk.pay(order("{\"orderInfo\":{\"amount\":\"6\",\"accountId\":\"a1\",\"sign\":\"9e1f\"}}"), pay);
        assertEquals("cancel", pay.kind);
        assertEquals(2, pay.data().get("code").getAsInt());

        Result bad = new Result();
        // With accountId and sign missing, the order fails with code 3.
        sdk.pay(order("{\"orderInfo\":{\"amount\":\"6\"}}"), bad);
        assertEquals("failed", bad.kind);
        assertEquals(3, bad.data().get("code").getAsInt());
    }

    @Test
    public void roleDataReachesTheChannelForItsThreeEventsOnly() {
        Sdk.init(game);
        // levelUp sends the role to the channel: the server id becomes zoneId, and the level
        // becomes a long.
        sdk.submitExtendData("levelUp", ROLE);
        SDKParams sent = UCGameSdk.defaultSdk().getRoleData();
        assertEquals("7", sent.get("zoneId"));
        assertEquals(30L, sent.get("roleLevel"));
        assertEquals("r9", GCGlobalGame.getInstance().getRoleId());

        sdk.submitExtendData("enterGame", ROLE.replace("r9", "r10"));
        // enterGame leaves the channel's role data as the same object, so nothing new was sent for
        // it, but the global role id still moves to r10.
        assertSame(sent, UCGameSdk.defaultSdk().getRoleData());
        assertEquals("r10", GCGlobalGame.getInstance().getRoleId());
    }

    @Test
    public void rewardVideoRewardsAndOtherAdTypesAreIgnored() {
        Sdk.init(game);
        Result ad = new Result();
        // The config JSON maps the ad type to its slot id. Success arrives later, so it is
        // awaited, and afterwards the slot id is kept in GCContent.gcAdRewardID.
        sdk.showAd("rewardAD", "", "{\"rewardAD\":\"945101\"}", ad);
        Phone.until(ad::arrived);
        assertEquals("success", ad.kind);
        assertEquals("945101", GCContent.gcAdRewardID);

        Result banner = new Result();
        sdk.showAd("bannerAD", "", "{\"bannerAD\":\"1\"}", banner);
        // Pending work is run first, and only then is it checked that the banner request produced
        // no callback at all.
        Phone.idle();
        assertFalse(banner.arrived());
    }

    @Test
    public void anInvalidRewardIsNoRewardAndAShowAskedForDuringThePreloadShows() {
        // Clearing the singleton makes init build a new UcRewardVideoAd, and the test then swaps
        // that object's loaded ad through reflection.
        Sdk.setStatic(UcRewardVideoAd.class, "instance", null);
        Sdk.init(game);
        // This fake ad plays through in one synchronous call but reports the reward as invalid,
        // with amount 0.
        NGRewardVideoAd invalidReward = new NGRewardVideoAd() {
            private RewardAdInteractionListener listener;

            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                this.listener = listener;
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardArrived(false, 0, new Bundle());
                listener.onAdClose();
            }
        };
        ReflectionHelpers.setField(UcRewardVideoAd.getInstance(), "mNGRewardVideoAd", invalidReward);
        Result ad = new Result();
        sdk.showAd("rewardAD", "", "{\"rewardAD\":\"945101\"}", ad);
        // An invalid reward ends as cancel, checked immediately because the fake calls back
        // synchronously.
        assertEquals("cancel", ad.kind);

        Result next = new Result();
        // The second request is expected to succeed only after a later callback, so the test waits
        // for it.
        sdk.showAd("rewardAD", "", "{\"rewardAD\":\"945101\"}", next);
        Phone.until(next::arrived);
        assertEquals("success", next.kind);
    }

    @Test
    public void adSdkNotInitialisedFailsTheAd() {
        // Both flags set to false and an empty ad app id leave NGAdSdk uninitialised, so showAd
        // fails with that message.
        Sdk.setStatic(NGAdSdk.class, "initialised", false);
        Sdk.setStatic(NGAdSdk.class, "started", false);
        Sdk.setStatic(UcRewardVideoAd.class, "instance", null);
        GCGlobalConfig.getInstance().getChannelConfig().addProperty("channel_AdAppId", "");
        Sdk.init(game);
        Result ad = new Result();
        sdk.showAd("rewardAD", "", "{\"rewardAD\":\"945101\"}", ad);
        assertEquals("failed", ad.kind);
        assertEquals("广告SDK未初始化完成", ad.msg());
    }

    @Test
    public void badChannelConfigFailsInit() {
        // Removing the channel's channel_ucGameID entry makes init fail with code 3.
        GCGlobalConfig.getInstance().getChannelConfig().remove("channel_ucGameID");
        Result init = Sdk.init(game);
        assertEquals("failed", init.kind);
        assertEquals(3, init.data().get("code").getAsInt());
    }
}
