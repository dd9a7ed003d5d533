/*
 * Runs the calls Unity makes on SDKActivity against an SdkServer started for each test, then
 * checks the requests the server logged and the messages Unity received through Wait. Before each
 * activity is built, the static token, user id and Unity message list are reset, so a message left
 * by one test is not picked up by the next. Most flows need initFzSDK with the server URL before
 * login, pay or time calls, and login() chains initFzSDK, showLoginView and the wait for
 * onLoginGameSucceed. Manifest metadata is edited in the shadow package manager to remove or
 * change the game id and channel code.
 */
package com.jalrito.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import sdkserver.SdkServer;

/**
 * The calls Unity makes on SDKActivity, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

    SdkServer server;
    String url;
    ActivityController<SDKActivity> controller;
    SDKActivity activity;

    @Before
    public void start() throws Exception {
        UnityPlayer.messages.clear();
        FZExtendSDKConfig.TOKEN = "";
        FZExtendSDKConfig.FZ_USER_ID = "";
        // Later assertions rely on this server reporting versionName 1.5 with needUpdate 1 and a
        // maintenance notice whose content is 22:00-23:00.
        server = new SdkServer(5, "1.5", "{\"title\":\"维护\",\"content\":\"22:00-23:00\"}", 3600);
        // start returns the base URL the activity is given in initFzSDK.
        url = server.start();
        controller = Robolectric.buildActivity(SDKActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void setMetaData(String key, String value) {
        android.os.Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // A null value deletes the key; otherwise the string is stored as given, with the value=
        // prefix these tests use.
        if (value == null) {
            meta.remove(key);
        } else {
            meta.putString(key, value);
        }
    }

    private int requests(String path) {
        int n = 0;
        // Holds the server's lock while walking its request list; in each entry, index 0 is the
        // path and index 1 the body.
        synchronized (server) {
            for (String[] r : server.requests) {
                if (r[0].equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }

    private JSONObject login() throws Exception {
        activity.initFzSDK("g1", url, 0);
        activity.showLoginView();
        // Waits for onLoginGameSucceed and parses its payload as the user JSON.
        return new JSONObject(Wait.message("onLoginGameSucceed"));
    }

    private void answerExitDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks a button on the latest AlertDialog, then runs the main looper so that any work
        // the click posted is done before the check.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverGetsUcEventsFromCreateUntilDestroy() throws Exception {
        activity.initFzSDK("g1", url, 0);
        activity.showQuitView();
        // Cancelling gives onQuitApplicationCancel with an empty payload.
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", Wait.message("onQuitApplicationCancel"));

        // Once the activity has been paused, stopped and destroyed, the same answer brings no
        // Unity message at all.
        controller.pause().stop().destroy();
        activity.showQuitView();
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        Wait.settle();
        assertEquals("", Wait.messages());
    }

    @Test
    public void initFzSDKSetsTheDomainAndStartsUcInit() throws Exception {
        // Logging in yields user 10000, both domains set to the server URL, and game id g1.
        assertEquals("10000", login().getString("userid"));
        assertEquals(url, FZExtendSDK.getSdkDomain());
        assertEquals(url, FZExtendSDK.getLogDomain());
        assertEquals("g1", FZExtendSDKConfig.getGAMEID());

        // A second init with an empty URL keeps the earlier domain.
        activity.initFzSDK("g2", "", 0);
        assertEquals(url, FZExtendSDK.getSdkDomain());
    }

    @Test
    public void withoutUcGameIdInitFailsAndLoginFails() throws Exception {
        // Without FZG_OTHER_GAME_ID, login fails and the ucuid path is never requested.
        setMetaData("FZG_OTHER_GAME_ID", null);
        activity.initFzSDK("g1", url, 0);
        activity.showLoginView();
        assertEquals("", Wait.message("onLoginGameFailed"));
        assertEquals(0, requests("/sdk/channel/ucuid"));
    }

    @Test
    public void withoutNetworkTheDialogsSettingsResultInitsAgain() throws Exception {
        setMetaData("FZG_OTHER_GAME_ID", null);
        activity.initFzSDK("g1", url, 0);
        // The id is put back after a first init without it, so that only the missing network stops
        // the next init.
        setMetaData("FZG_OTHER_GAME_ID", "value=1001");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Init now shows the no-network dialog, and its positive button starts the system settings
        // screen for a result.
        activity.initFzSDK("g1", url, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        // Delivering that result, with code 0 and no data, runs init again, after which login
        // succeeds.
        shadowOf(activity).receiveResult(settings, 0, null);
        activity.showLoginView();
        Wait.message("onLoginGameSucceed");
    }

    @Test
    public void splashSucceedsOnTheMainLooper() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        FZExtendSDK.getInstance().showSplashView(activity, new SplashCallback() {
            public void onSuccess() {
                calls.incrementAndGet();
            }

            public void onFailed() {
            }
        });
        // showSplashView posts onSuccess to the main looper instead of calling it inline, so the
        // count is 0 before idle and 1 after.
        assertEquals(0, calls.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
    }

    @Test
    public void loginSendsTheUserAndTokenTheServerIssued() throws Exception {
        JSONObject user = login();
        // The payload's token and userid equal the statics the SDK stored, and the channel is the
        // default ca001.
        assertEquals(FZExtendSDKConfig.TOKEN, user.getString("token"));
        assertEquals(FZExtendSDKConfig.FZ_USER_ID, user.getString("userid"));
        assertEquals("ca001", user.getString("channel"));
        // The first request the server logged is the login body, carrying gameId and otherGameId.
        JSONObject sent = new JSONObject(server.requests.get(0)[1]);
        assertEquals("g1", sent.getString("gameId"));
        assertEquals("1001", sent.getString("otherGameId"));
    }

    @Test
    public void anUnreachableServerFailsLoginAndPay() throws Exception {
        // With the server stopped before init, login and pay both fail with empty payloads.
        server.stop();
        activity.initFzSDK("g1", url, 0);
        activity.showLoginView();
        assertEquals("", Wait.message("onLoginGameFailed"));
        activity.showPayView("o1", "p1", "gems", "6", "ext", "");
        assertEquals("", Wait.message("onPurchaseProductFailed"));
    }

    @Test
    public void addGameTimeReportsTheGrowingOnlineTime() throws Exception {
        login();
        activity.addGameTime(100);
        JSONObject first = new JSONObject(Wait.message("onAddGameTimeCallBack"));
        // Online time accumulates: 100 after the first call, then 150 after adding 50.
        assertEquals("100", first.getString("onlineTime"));
        assertEquals("100", first.getString("gameTime"));
        assertEquals("0", first.getString("isKid"));
        activity.addGameTime(50);
        JSONObject second = new JSONObject(Wait.message("onAddGameTimeCallBack"));
        assertEquals("150", second.getString("onlineTime"));
        assertEquals("0", second.getString("addictionStatus"));
    }

    @Test
    public void addGameTimeRules() throws Exception {
        activity.initFzSDK("g1", url, 0);
        // Before login, addGameTime sends no online request; settle gives any stray request time
        // to arrive.
        activity.addGameTime(100);
        Wait.settle();
        assertEquals("before login", 0, requests("/sdk/acc/online"));

        login();
        activity.addGameTime(4000);
        // The reported gameTime is 300, not the 4000 passed in.
        assertEquals("300", new JSONObject(Wait.message("onAddGameTimeCallBack")).getString("gameTime"));

        // With a token the server never issued, the second online request is still sent, but its
        // code 1003 reply produces no Unity message.
        FZExtendSDKConfig.TOKEN = "not-issued";
        activity.addGameTime(10);
        Wait.until("the online request", () -> requests("/sdk/acc/online") == 2);
        Wait.settle();
        assertEquals("code 1003 sends nothing", "", Wait.messages());
    }

    @Test
    public void switchAccountIsReported() throws Exception {
        activity.initFzSDK("g1", url, 0);
        // switchAccount reports without any login.
        activity.switchAccount();
        assertEquals("", Wait.message("onSwitchAccountCallback"));
    }

    @Test
    public void setRoleInfoReachesSetarea() throws Exception {
        login();
        activity.setRoleInfo("r7", "Hero", "s1", "Server 1", "12");
        Wait.until("setarea", () -> requests("/sdk/channel/setarea") == 1);
        // The last logged request is the setarea body, with the role fields and the current token.
        String[] last = server.requests.get(server.requests.size() - 1);
        JSONObject role = new JSONObject(last[1]);
        assertEquals("r7", role.getString("roleId"));
        assertEquals("Hero", role.getString("roleName"));
        assertEquals("s1", role.getString("serviceAreaId"));
        assertEquals("12", role.getString("roleLevel"));
        assertEquals(FZExtendSDKConfig.TOKEN, role.getString("token"));
    }

    @Test
    public void quitConfirmedOrCancelled() throws Exception {
        activity.initFzSDK("g1", url, 0);
        activity.showQuitView();
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", Wait.message("onQuitApplication"));
        activity.showQuitView();
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", Wait.message("onQuitApplicationCancel"));
    }

    @Test
    public void payLeftUnpaidIsUnknown() throws Exception {
        login();
        activity.showPayView("o1", "p1", "gems", "6", "ext", "http://game/notify");
        // An order left unpaid ends as onPurchaseProductUnknow, and the last request carries the
        // game's order id.
        assertEquals("", Wait.message("onPurchaseProductUnknow"));
        JSONObject order = new JSONObject(server.requests.get(server.requests.size() - 1)[1]);
        assertEquals("o1", order.getString("gameOrderId"));
    }

    @Test
    public void payRefusedForMoneyNotAboveZero() throws Exception {
        login();
        // A money value of "0" fails the purchase.
        activity.showPayView("o1", "p1", "gems", "0", "ext", "");
        assertEquals("", Wait.message("onPurchaseProductFailed"));
    }

    @Test
    public void channelCodeFromTheManifestOrCa001() throws Exception {
        // With no FZG_CHANNEL_CODE the channel is ca001; the value uc01 comes back without its
        // value= prefix, and both channel checks are false.
        assertEquals("ca001", activity.getChannelCode());
        setMetaData("FZG_CHANNEL_CODE", "value=uc01");
        assertEquals("uc01", activity.getChannelCode());
        assertFalse(activity.isYYB());
        assertFalse(activity.isFzSDK());
    }

    @Test
    public void versionInfoSaysWhetherAnUpdateIsNeeded() throws Exception {
        activity.initFzSDK("g1", url, 0);
        activity.getGameVersionInfo();
        JSONObject info = new JSONObject(Wait.message("onGetVersionInfoCallBack"));
        // The server's version 1.5 makes needUpdate 1.
        assertEquals("1", info.getString("needUpdate"));
        assertEquals("1.5", info.getString("versionName"));

        // A second server reporting 1.0 gives needUpdate 0; a non-empty URL passed to initFzSDK
        // switches the SDK over to it.
        SdkServer current = new SdkServer(1, "1.0", null, 3600);
        activity.initFzSDK("g1", current.start(), 0);
        activity.getGameVersionInfo();
        assertEquals("0", new JSONObject(Wait.message("onGetVersionInfoCallBack")).getString("needUpdate"));
        current.stop();
    }

    @Test
    public void initChannelCachesTheMaintenanceNotice() throws Exception {
        activity.initFzSDK("g1", url, 0);
        // Before initChannel the maintenance config is an empty JSON object.
        assertEquals("{}", FZExtendSDK.getInstance().getMaintenanceConfig(activity));
        final AtomicInteger ok = new AtomicInteger();
        FZExtendSDK.getInstance().initChannel(activity, new InitCallback() {
            public void onSuccess() {
                ok.incrementAndGet();
            }

            public void onFailed() {
            }
        });
        // After success the cached notice holds the server's content, fetched with a single
        // /sdk/basic/init request.
        Wait.until("init", () -> ok.get() == 1);
        JSONObject notice = new JSONObject(FZExtendSDK.getInstance().getMaintenanceConfig(activity));
        assertEquals("22:00-23:00", notice.getString("content"));
        assertTrue(requests("/sdk/basic/init") == 1);
    }
}
