/*
 * Drives the floating icon through the FloatManager singleton on a Robolectric activity. It finds
 * the icon and its dot as ImageViews in the shadow window manager, then reads their layout params
 * and drawable resource ids. Touches go straight to the icon view, and time passes only when idle
 * advances the main looper, so each test idles after initMI to let the show, the full-opacity step
 * and the later half-hide run. A tap opens a FloatWebDialog, whose WebView, clients and script
 * object are then called directly. Because the manager is one shared instance, a kept icon
 * position carries across initMI calls within a test.
 */
package com.fz.gamesdk.extend.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.jalrito.game.R;
import com.jalrito.mylibrary.SDKActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating icon as game code drives it: FloatManager.getInstance().initMI(activity, url).
 * The screen is 470x320 in landscape and the icon 48 px square.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {

    /**
     * Rebuilt before each test and handed to initMI as the host for the icon windows.
     */
    SDKActivity activity;
    FloatManager fm;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before the SDK config and
        // the icon use it.
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        FZExtendSDKConfig.init(activity, "g1", "landscape");
        // This TOKEN is the value the page test expects appended to the page URL as token=t1.
        FZExtendSDKConfig.TOKEN = "t1";
        fm = FloatManager.getInstance();
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then, so idle(0)
        // runs only the tasks already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The icon and its dot, in the order they were added. */
    private List<ImageView> windows() {
        List<ImageView> views = new ArrayList<ImageView>();
        // Shadow.extract reaches Robolectric's record of every view added through this activity's
        // window manager, including windows that are not ImageViews.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof ImageView) {
                views.add((ImageView) v);
            }
        }
        return views;
    }

    private ImageView icon() {
        // Throws IndexOutOfBoundsException once no ImageView window is left, which is why the
        // removal checks use windows().size() instead.
        return windows().get(0);
    }

    private WindowManager.LayoutParams at() {
        // In these params x and y are the icon's screen position and alpha its window opacity.
        return (WindowManager.LayoutParams) icon().getLayoutParams();
    }

    private int drawable(ImageView v) {
        // The resource id the drawable was created from, so tests can compare it with R.drawable
        // constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, int x, int y) {
        // Down time and event time both take the current uptime; the last argument to obtain is
        // the meta state, left at 0.
        long now = SystemClock.uptimeMillis();
        icon().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single MOVE straight to the target, then UP there; in the drag test the icon's y
        // follows the pointer's y change, from 136 to 136 + 50 = 186.
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private FloatWebDialog tapOpensPage() {
        // Down and up at the same point with no move between them make a tap; idle(100) lets the
        // dialog show before the latest dialog is read and cast to FloatWebDialog.
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        touch(MotionEvent.ACTION_UP, 10, 150);
        idle(100);
        return (FloatWebDialog) ShadowDialog.getLatestDialog();
    }

    private WebView web(Dialog page) {
        // fzg_web_show is the WebView inside the page dialog's layout.
        return page.findViewById(R.id.fzg_web_show);
    }

    @Test
    public void initMIShowsTheIconThenHalfHidesItAtTheLeftEdge() {
        // initMI adds two ImageView windows, the icon and its dot, and idle(0) runs what it queued
        // without moving the clock.
        fm.initMI(activity, "http://127.0.0.1/page");
        idle(0);
        assertEquals(2, windows().size());
        // The icon starts at the left edge and is centred vertically: (320 - 48) / 2 = 136 on the
        // 320 px landscape height.
        assertEquals(0, at().x);
        assertEquals((320 - 48) / 2, at().y);
        // By 400 ms the icon shows the normal drawable at full opacity.
        idle(400);
        assertEquals(R.drawable.fzg_mi_normal2, drawable(icon()));
        assertEquals(1.0f, at().alpha, 0);
        // After a further 2500 ms with no touch, it switches to the half-hidden left drawable at
        // alpha 0.5.
        idle(2500);
        assertEquals(R.drawable.fzg_mi_hide_left2, drawable(icon()));
        assertEquals(0.5f, at().alpha, 0);
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndTheSpotIsKept() {
        // An empty URL is enough for tests that only look at the icon.
        fm.initMI(activity, "");
        idle(3000);
        // The pointer moves from (10,150) to (400,200), so x ends past half of the 470 px width
        // and y moves down by 50.
        drag(10, 150, 400, 200);
        idle(500);
        // Snapping right puts x at 470 - 48 = 422, so the icon sits flush with the right side.
        assertEquals("right edge", 470 - 48, at().x);
        assertEquals(136 + 50, at().y);
        idle(2500);
        assertEquals(R.drawable.fzg_mi_hide_right, drawable(icon()));
        // Half-hiding on the right pushes x to 470 - 24 = 446, leaving half of the 48 px icon past
        // the edge.
        assertEquals(470 - 24, at().x);

        // A second initMI replaces both windows rather than adding two more, and it restores the
        // last snapped spot (422, 186), not the half-hidden x or the centred start.
        fm.initMI(activity, "");
        idle(500);
        assertEquals("a second initMI leaves no old windows", 2, windows().size());
        assertEquals(470 - 48, at().x);
        assertEquals(186, at().y);

        // Dragging from x 440 to 100 ends nearer the left edge, so x snaps back to 0.
        drag(440, 200, 100, 200);
        idle(500);
        assertEquals("left edge", 0, at().x);
    }

    @Test
    public void aDragBackToTheStartIsNoTap() {
        fm.initMI(activity, "");
        idle(3000);
        // The pointer leaves its down point and comes back before UP; the assertions show that any
        // move cancels the tap even though down and up coincide.
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        touch(MotionEvent.ACTION_MOVE, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 10, 150);
        touch(MotionEvent.ACTION_UP, 10, 150);
        idle(500);
        // Null because no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, at().x);
    }

    @Test
    public void aTouchDropsThePendingHalfHide() {
        fm.initMI(activity, "");
        // A DOWN with no UP, sent after the icon is shown, keeps the normal drawable and full
        // opacity through 3000 ms, past the time the half-hide would have run.
        idle(400);
        touch(MotionEvent.ACTION_DOWN, 10, 150);
        idle(3000);
        assertEquals(R.drawable.fzg_mi_normal2, drawable(icon()));
        assertEquals(1.0f, at().alpha, 0);
    }

    @Test
    public void aTapOpensThePageWithTheTokenWhileTheIconHides() {
        // The URL already has a query, so the expected token is joined after a=1 with &.
        fm.initMI(activity, "http://127.0.0.1/page?a=1");
        idle(3000);
        FloatWebDialog page = tapOpensPage();
        assertTrue(page.isShowing());
        assertEquals("http://127.0.0.1/page?a=1&token=t1", shadowOf(web(page)).getLastLoadedUrl());
        // While the page is open the icon view is GONE rather than removed, so icon() still finds
        // it.
        assertEquals(View.GONE, icon().getVisibility());

        // Clicking fzg_web_plate_right closes the page and makes the icon visible again.
        page.findViewById(R.id.fzg_web_plate_right).performClick();
        idle(500);
        assertFalse(page.isShowing());
        assertEquals(View.VISIBLE, icon().getVisibility());

        page = tapOpensPage();
        // The back key, handled in the dialog's onKeyDown, also closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertFalse("back key", page.isShowing());

        page = tapOpensPage();
        // removeBig on the manager dismisses an open page from outside and shows the icon again.
        fm.removeBig();
        idle(500);
        assertFalse("removeBig", page.isShowing());
        assertEquals(View.VISIBLE, icon().getVisibility());
    }

    @Test
    public void thePagesScriptObject() throws Exception {
        fm.initMI(activity, "http://127.0.0.1/page");
        idle(3000);
        FloatWebDialog page = tapOpensPage();
        // The object registered under fzgamejs is the dialog itself, so its methods are called
        // here the way page script would call them.
        FloatWebDialog js = (FloatWebDialog) shadowOf(web(page)).getJavascriptInterface("fzgamejs");

        // getPhoneInfo returns JSON whose packageName is the host app's package.
        assertEquals(activity.getPackageName(), new JSONObject(js.getPhoneInfo()).getString("packageName"));
        // setClipboard returns true and puts the text on the primary clip.
        assertTrue(js.setClipboard("code-42"));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // openBrowser hands the URL to an ACTION_VIEW intent started from the activity.
        js.openBrowser("http://127.0.0.1/more");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/more", view.getDataString());

        // With history present, goBack calls the WebView's goBack once and leaves the page open;
        // with none, the same call dismisses the page.
        shadowOf(web(page)).setCanGoBack(true);
        js.goBack();
        idle(100);
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertTrue(page.isShowing());
        shadowOf(web(page)).setCanGoBack(false);
        js.goBack();
        idle(500);
        assertFalse("goBack without history closes", page.isShowing());

        page = tapOpensPage();
        FloatWebDialog script = (FloatWebDialog) shadowOf(web(page)).getJavascriptInterface("fzgamejs");
        // The page is scrolled to y=40 first, so that the scroll back to the top by submitBtn
        // produces a scroll change whose thread can be recorded.
        web(page).scrollTo(0, 40);
        Thread[] scrolledOn = new Thread[1];
        web(page).setOnScrollChangeListener((v, x, y, oldX, oldY) -> scrolledOn[0] = Thread.currentThread());
        // submitBtn is called from a separate thread, as a JavaScript interface method is; join
        // makes sure it has returned before the looper runs what it posted.
        Thread bridge = new Thread(script::submitBtn);
        bridge.start();
        bridge.join();
        idle(500);
        // The scroll to the top ran on the main thread, and afterwards no icon or dot window
        // remains.
        assertEquals("submitBtn scrolls on the UI thread", Looper.getMainLooper().getThread(), scrolledOn[0]);
        assertEquals(0, web(page).getScrollY());
        assertEquals("submitBtn removes the icon", 0, windows().size());
    }

    @Test
    public void onlyLinksOnThePagesHostStayInTheView() {
        fm.initMI(activity, "http://127.0.0.1/page");
        idle(3000);
        WebView web = web(tapOpensPage());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePagesAlertIsAToastAndConfirmADialog() {
        fm.initMI(activity, "http://127.0.0.1/page");
        idle(3000);
        WebView web = web(tapOpensPage());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The JsResult has a null receiver; only the handler's return value and the toast text are
        // checked.
        assertTrue(chrome.onJsAlert(web, "", "saved", new JsResult(null)));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // A confirm shows an AlertDialog that carries the message, instead of a toast.
        assertTrue(chrome.onJsConfirm(web, "", "buy?", new JsResult(null)));
        assertEquals("buy?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void needShowFlagAndRemoval() {
        fm.initMI(activity, "");
        idle(3000);
        // hideAllMI hides the icon without removing its window.
        fm.hideAllMI();
        idle(100);
        assertEquals(View.GONE, icon().getVisibility());
        // showMI makes the icon visible again, and the half-hide during the 3000 ms does not
        // change that visibility.
        fm.showMI();
        idle(3000);
        assertEquals(View.VISIBLE, icon().getVisibility());
        // setNeedShow(false) hides both the icon and the dot.
        fm.setNeedShow(false);
        idle(100);
        assertEquals(View.GONE, windows().get(0).getVisibility());
        assertEquals(View.GONE, windows().get(1).getVisibility());

        // With the flag set first, setNeedShow(true) shows the icon and gives the dot the notice
        // shape drawable.
        fm.setFlagNeedShow(true);
        fm.setNeedShow(true);
        idle(500);
        assertEquals(View.VISIBLE, icon().getVisibility());
        assertEquals(R.drawable.fzg_icon_notice_shape, drawable(windows().get(1)));

        // setMIRemove takes both windows off the window manager.
        fm.setMIRemove();
        idle(100);
        assertEquals(0, windows().size());
        // After a fresh initMI, setMIDestroy also leaves no windows.
        fm.initMI(activity, "");
        idle(100);
        fm.setMIDestroy();
        idle(100);
        assertEquals(0, windows().size());
        // showBig runs while no icon exists; after a further initMI, setMIDestroy at 150 ms and
        // another 500 ms, no dialog has been shown.
        fm.showBig();
        idle(100);
        fm.initMI(activity, "");
        idle(150);
        fm.setMIDestroy();
        idle(500);
        assertNull("no page without an activity", ShadowDialog.getLatestDialog());
    }
}
