/*
 * Runs the SDK activity through a game's calls in order under Robolectric, against a local
 * SdkServer, and prints what reaches Unity. After each call that answers through UnityPlayer,
 * unityGets runs the main looper and drains UnityPlayer.messages until the awaited method name
 * shows up, so the next call starts only after the previous result. It then prints the results of
 * direct device-info and identifier calls. Finally it counts the windows around a loading overlay
 * and taps the floating icon to see which page opens.
 */
package com.jalrito.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fz.gamesdk.extend.floating.FloatManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.uc.gamesdk.loading.LoadingOverlay;
import jp.jalrito.unity.androiddeviceinfo.DeviceInfo;
import jp.jalrito.unity.androiddeviceinfo.Identifier;
import sdkserver.SdkServer;

/**
 * The start: plays Unity's part under Robolectric. It starts the server stand-in, creates
 * SDKActivity as Unity does, makes a game's calls in order and prints each message that reaches
 * UnitySendMessage and each value returned. Inputs come from -Dexample.* properties:
 *
 *   mvn -B -ntp test -Dtest=UnityHostExample -Dexample.money=30 -Dexample.seconds=600
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Reads the property example.<name>, or def when it is unset; for example, -Dexample.money=30
     * makes in("money", "6") return "30".
     */
    private static String in(String name, String def) {
        return System.getProperty("example." + name, def);
    }

    /** Prints what Unity receives until method has arrived, or for a moment when it is null. */
    private static void unityGets(String method) throws Exception {
        boolean seen = false;
        // Runs at most 1000 rounds with about 10 ms of sleep each, so it gives up after roughly
        // ten seconds even if the method never arrives.
        for (int i = 0; i < 1000 && !seen; i++) {
            // Runs the work posted to the main thread so that callbacks queued there reach
            // UnityPlayer.messages before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Holds the list's lock from printing through clearing, so a writer that takes the
            // same lock cannot add a message that is then cleared without being printed.
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    System.out.println("Unity <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
                    // m[1] is the method name; m[0] and m[2] are printed only as the receiver and
                    // the argument.
                    seen |= m[1].equals(method);
                }
                UnityPlayer.messages.clear();
            }
            // With a null method there is no name to wait for, so the loop ends after round 50,
            // about half a second.
            seen |= method == null && i == 50;
            Thread.sleep(10);
        }
    }

    private static void returned(String call, Object value) {
        System.out.println(call + " = " + value);
    }

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(Integer.parseInt(in("latestVersion", "2")), "1.1",
                "{\"title\":\"维护公告\",\"content\":\"" + in("notice", "02:00-04:00") + "\"}", 7200);
        String domain = server.start();
        System.out.println("SDK server stand-in at " + domain);
        // setup() takes the activity through create, start and resume, as a host app would.
        SDKActivity game = Robolectric.buildActivity(SDKActivity.class).setup().get();
        // Robolectric's device has no ANDROID_ID of its own.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, in("androidId", "a1b2c3d4e5f60718"));

        // Passes the local server's domain so that every SDK request goes to SdkServer.
        game.initFzSDK(in("gameId", "g1001"), domain, 0);
        game.showSplashView();
        game.showLoginView();
        // Waits for login to succeed before setting the role, which keeps the calls in the order a
        // game makes them.
        unityGets("onLoginGameSucceed");
        game.setRoleInfo(in("roleId", "r1"), in("roleName", "勇者"), "s1", "一区", in("roleLevel", "10"));
        int seconds = Integer.parseInt(in("seconds", "300"));
        game.addGameTime(seconds);
        unityGets("onAddGameTimeCallBack");
        // Sends the same seconds a second time, and each call waits for its own callback.
        game.addGameTime(seconds);
        unityGets("onAddGameTimeCallBack");
        game.getGameVersionInfo();
        unityGets("onGetVersionInfoCallBack");
        game.showPayView(in("orderId", "order-1"), "p1", "60 gems", in("money", "6"), "ext", "");
        // Pay has no single callback to wait for, so this only drains messages for a short while.
        unityGets(null);
        game.switchAccount();
        unityGets("onSwitchAccountCallback");

        String image = in("image", "");
        // Without example.image, writes a blank 64x64 PNG to the cache folder so the share has a
        // real file.
        if (image.isEmpty()) {
            File shot = new File(game.getCacheDir(), "screenshot.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            image = shot.getPath();
        }
        game.SystemShareScreenShot("share", "http://127.0.0.1/", image);
        unityGets("onShareSucceedCallBack");
        game.showQuitView();
        // Only the exact text "confirm" presses the positive button; anything else, including the
        // default, cancels.
        boolean confirm = "confirm".equals(in("quit", "cancel"));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Expects the callback that matches the button that was pressed.
        unityGets(confirm ? "onQuitApplication" : "onQuitApplicationCancel");

        returned("getChannelCode", game.getChannelCode());
        returned("DeviceInfo.UDIDForVendor", DeviceInfo.UDIDForVendor("", "", false));
        returned("DeviceInfo.Device", DeviceInfo.Device());
        returned("DeviceInfo.DeviceName", DeviceInfo.DeviceName());
        returned("DeviceInfo.OSVersion", DeviceInfo.OSVersion());
        returned("DeviceInfo.AppVersionName", DeviceInfo.AppVersionName());
        returned("DeviceInfo.AppVersionCode", DeviceInfo.AppVersionCode());
        returned("DeviceInfo.PackageName", DeviceInfo.PackageName());
        returned("DeviceInfo.TimeZone", DeviceInfo.TimeZone());
        returned("DeviceInfo.LanguageCode", DeviceInfo.LanguageCode());
        returned("DeviceInfo.CountryCode", DeviceInfo.CountryCode());
        // The same key both encrypts and decrypts, so set and get agree; the calls then run in the
        // order set, has, get, delete.
        String key = in("idKey", "secret");
        returned("Identifier.setIdentifier", Identifier.setIdentifier("ids", in("idText", "player-0001"), key, false));
        returned("Identifier.hasIdentifier", Identifier.hasIdentifier("ids", false));
        returned("Identifier.getIdentifier", Identifier.getIdentifier("ids", key, false));
        returned("Identifier.deleteIdentifier", Identifier.deleteIdentifier("ids", false));

        // The window manager's shadow lists every view added as a window, which makes the overlay
        // countable.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        LoadingOverlay loading = new LoadingOverlay();
        returned("LoadingOverlay.show", loading.show(game));
        returned("windows while loading", windows.getViews().size());
        loading.dismiss();
        // Runs the posted removal so that the count after dismiss shows whether the window is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        returned("windows after dismiss", windows.getViews().size());

        FloatManager.getInstance().initMI(game, in("url", domain + "/page"));
        // Moves the looper clock three seconds ahead so that main-thread work delayed by up to
        // that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (View v : windows.getViews()) {
            if (v instanceof ImageView) {
                long now = SystemClock.uptimeMillis();
                // A down event and an up event at the same time and point (5, 100) make a tap on
                // the first ImageView window.
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 100, 0));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the WebView by its resource name fzg_web_show inside the latest dialog.
        WebView page = ShadowDialog.getLatestDialog().findViewById(game.getResources()
                .getIdentifier("fzg_web_show", "id", game.getPackageName()));
        returned("floating icon tapped, page opens", shadowOf(page).getLastLoadedUrl());
        server.stop();
    }
}
