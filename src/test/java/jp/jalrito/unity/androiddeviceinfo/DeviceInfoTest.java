/*
 * Checks the Unity plug-in's static DeviceInfo and Identifier calls and the LoadingOverlay window,
 * with a Robolectric SDKActivity serving as UnityPlayer.currentActivity. Identifier values are
 * written to files under the app's internal or external files folder and read back. The overlay is
 * counted among the shadow window manager's views before and after show and dismiss, including
 * calls made from another thread and on a second activity.
 */
package jp.jalrito.unity.androiddeviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalrito.mylibrary.SDKActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cn.uc.gamesdk.loading.LoadingOverlay;
import jp.jalrito.unity.androiddeviceinfo.util.FileUtil;

/**
 * The Unity plug-in's statics and the loading overlay, with SDKActivity as Unity's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    SDKActivity activity;

    @Before
    public void start() {
        // Building the activity is what makes it UnityPlayer.currentActivity, as deviceInfoStatics
        // asserts.
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
    }

    @Test
    public void deviceInfoStatics() {
        // The Android id, locale and time zone are fixed so the statics return known values.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Locale.setDefault(Locale.JAPAN);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(activity, UnityPlayer.currentActivity);
        // With empty strings and false, UDIDForVendor returns the Android id as stored.
        assertEquals("a1b2c3", DeviceInfo.UDIDForVendor("", "", false));
        assertEquals(Build.MANUFACTURER, DeviceInfo.Device());
        assertEquals(Build.MODEL, DeviceInfo.DeviceName());
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.OSVersion());
        assertEquals("1.0", DeviceInfo.AppVersionName());
        assertEquals("1", DeviceInfo.AppVersionCode());
        assertEquals("com.jalrito.game", DeviceInfo.PackageName());
        assertEquals("Asia/Tokyo", DeviceInfo.TimeZone());
        assertEquals("ja", DeviceInfo.LanguageCode());
        assertEquals("JP", DeviceInfo.CountryCode());
    }

    @Test
    public void identifierRoundTripsInBothFolders() throws Exception {
        // The same sequence runs for both folders: a missing id reads null, setting it returns
        // true, the stored text does not contain the plain value, and delete returns true once,
        // then false.
        for (boolean external : new boolean[] {false, true}) {
            assertNull(Identifier.getIdentifier("ids", "k1", external));
            assertFalse(Identifier.hasIdentifier("ids", external));
            assertTrue(Identifier.setIdentifier("ids", "player-7", "k1", external));
            assertTrue(Identifier.hasIdentifier("ids", external));
            assertEquals("player-7", Identifier.getIdentifier("ids", "k1", external));
            String stored = FileUtil.readFile(FileUtil.getSavePath("ids", external));
            assertFalse("stored encrypted", stored.contains("player-7"));
            assertTrue(Identifier.deleteIdentifier("ids", external));
            assertFalse(Identifier.deleteIdentifier("ids", external));
        }
        Context app = activity.getApplicationContext();
        assertTrue(FileUtil.getSavePath("ids", false).startsWith(app.getFilesDir().getPath()));
        assertTrue(FileUtil.getSavePath("ids", true).startsWith(app.getExternalFilesDir(null).getPath()));
    }

    @Test
    public void aWrongKeyThrowsToTheCaller() {
        // Reading with key k2 instead of k1 throws IllegalArgumentException out of getIdentifier
        // and leaves the file in place.
        Identifier.setIdentifier("ids", "player-7", "k1", false);
        try {
            String text = Identifier.getIdentifier("ids", "k2", false);
            fail("gave " + text);
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(new File(FileUtil.getSavePath("ids", false)).exists());
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // All windows on the activity's window manager, including ones that are not the overlay.
        return wm.getViews();
    }

    @Test
    public void loadingOverlayIsAddedOnceAndDismissed() {
        // The count of windows already present, so that only the overlay's own window is measured.
        int before = windows().size();
        LoadingOverlay overlay = new LoadingOverlay();
        // show(null) returns false, and a second show on the same activity adds no second window.
        assertFalse(overlay.show(null));
        assertTrue(overlay.show(activity));
        assertTrue(overlay.show(activity));
        assertEquals(before + 1, windows().size());
        // The overlay window's first child is a ProgressBar.
        assertTrue(((ViewGroup) windows().get(before)).getChildAt(0) instanceof ProgressBar);
        // The window goes only once the looper runs; a second dismiss with nothing shown is
        // accepted.
        overlay.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, windows().size());
        overlay.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingOverlayShownAgainBeforeTheRemovalRunsOrOnAnotherActivity() throws Exception {
        int before = windows().size();
        LoadingOverlay overlay = new LoadingOverlay();
        assertTrue(overlay.show(activity));
        // dismiss is called off the main thread, and a show before the looper runs keeps the
        // overlay, so one window remains.
        Thread worker = new Thread(overlay::dismiss);
        worker.start();
        worker.join();
        assertTrue(overlay.show(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still shown", before + 1, windows().size());

        SDKActivity next = Robolectric.buildActivity(SDKActivity.class).setup().get();
        int withNext = windows().size();
        // Showing on a second activity moves the window: the count is unchanged, and the last
        // view's context is the new activity.
        assertTrue(overlay.show(next));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("moved, not copied", withNext, windows().size());
        assertEquals(next, windows().get(withNext - 1).getContext());
    }
}
