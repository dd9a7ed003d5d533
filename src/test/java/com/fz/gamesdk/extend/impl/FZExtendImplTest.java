/*
 * Checks the sharing calls and other public helpers of FZExtendImpl, reached through SDKActivity,
 * FZExtendSDK and the static methods. Started intents are read from the activity's shadow. Results
 * come back in three ways: screenshot sharing reports to Unity and is read with Wait.message,
 * shareWX reports a code through the result method, and the MD5, phone config, metadata and
 * game-time calls are checked on their return values.
 */
package com.fz.gamesdk.extend.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.util.PhoneUtils;
import com.jalrito.mylibrary.SDKActivity;
import com.jalrito.mylibrary.Wait;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Sharing and the other public calls of FZExtendImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class FZExtendImplTest {

    SDKActivity activity;
    /**
     * Holds the last code given to result; MIN_VALUE means no callback has arrived yet.
     */
    int[] code = {Integer.MIN_VALUE};

    @Before
    public void start() {
        // UnityPlayer.messages is static and shared by every test, so it is emptied before the
        // activity is built.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
    }

    /**
     * Matches the callback shape shareWX takes and keeps only the code.
     */
    private void result(int c, String msg, Map<String, String> map) {
        code[0] = c;
    }

    @Test
    public void screenshotShareCarriesTheImageOrElseTheText() throws Exception {
        // Writes a real 4x4 PNG into the cache so the share can decode an image from this path.
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a decodable image, the share is a chooser wrapping an image/png send intent whose
        // stream URI points at a non-empty file.
        activity.SystemShareScreenShot("text", "http://127.0.0.1/", png.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Unity receives onShareSucceedCallBack with payload "1".
        assertEquals("1", Wait.message("onShareSucceedCallBack"));

        // Makes BitmapFactory refuse bytes that are not an image, so the text file below does not
        // decode and the share falls back to plain text with no stream.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
        activity.SystemShareScreenShot("text", "http://127.0.0.1/", text.getPath());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("1", Wait.message("onShareSucceedCallBack"));
    }

    @Test
    public void shareWXIsAimedAtWeChatWhenInstalled() {
        // Before the package com.tencent.mm is installed, the code is -1 and no activity starts.
        FZExtendSDK.shareWX(activity, "t", "c", null, "http://127.0.0.1/", 0, this::result);
        assertEquals("not installed", -1, code[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Installing a PackageInfo under that name makes the package manager report the package as
        // present.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        shadowOf(activity.getPackageManager()).installPackage(wx);
        // With the int argument 1, the intent targets that package and its text is the content and
        // the URL joined by a space.
        FZExtendSDK.shareWX(activity, "t", "c", null, "http://127.0.0.1/", 1, this::result);
        assertEquals(0, code[0]);
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", moments.getComponent().getPackageName());
        assertEquals("c http://127.0.0.1/", moments.getStringExtra(Intent.EXTRA_TEXT));
        // With 0 and an empty URL, the intent goes to a different component than in the 1 case.
        FZExtendSDK.shareWX(activity, "t", "c", null, "", 0, this::result);
        assertFalse(shadowOf(activity).getNextStartedActivity().getComponent().equals(moments.getComponent()));
    }

    @Test
    public void fileMD5OfANativeLibraryOrElseOfTheApk() throws Exception {
        // The package's mutable ApplicationInfo, so nativeLibraryDir and sourceDir can point at
        // test files.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        File lib = new File(activity.getCacheDir(), "lib");
        lib.mkdirs();
        Files.write(new File(lib, "libgame.so").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        info.nativeLibraryDir = lib.getPath();
        // The digest covers libgame.so's three bytes; a name missing from an existing library
        // folder gives an empty string, not null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FZExtendImpl.getFileMD5(activity, "libgame.so"));
        assertEquals("", FZExtendImpl.getFileMD5(activity, "libnone.so"));

        File apk = new File(activity.getCacheDir(), "base.apk");
        Files.write(apk.toPath(), new byte[0]);
        // Once the library folder itself does not exist, the digest is taken of the file at
        // sourceDir; the expected value is that of the zero-byte file written just above.
        info.nativeLibraryDir = new File(lib, "absent").getPath();
        info.sourceDir = apk.getPath();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FZExtendImpl.getFileMD5(activity, "libgame.so"));
    }

    @Test
    public void phoneConfigMetaDataAndTheGameTimeSnapshot() throws Exception {
        // getPhoneConfig returns the same JSON string as PhoneUtils.getPhoneInfo.
        assertEquals(PhoneUtils.getPhoneInfo(activity), FZExtendImpl.getPhoneConfig(activity));
        assertEquals("com.jalrito.game", new JSONObject(FZExtendImpl.getPhoneConfig(activity)).getString("packageName"));
        assertEquals("1001", FZExtendImpl.getMetaDataString(activity, "FZG_OTHER_GAME_ID"));
        // A missing metadata key gives null rather than an empty string.
        assertNull(FZExtendImpl.getMetaDataString(activity, "FZG_NONE"));

        // With an empty token, addGameTime still returns a snapshot, but with gameTime 0.
        FZExtendSDKConfig.TOKEN = "";
        assertEquals("0", new JSONObject(FZExtendSDK.getInstance().addGameTime(activity, 100)).getString("gameTime"));
        FZExtendSDKConfig.TOKEN = "t1";
        FZExtendSDKConfig.FZ_USER_ID = "u1";
        // After initLogin with a token and user id set, adding 100 gives gameTime and onlineTime
        // of 100 and addictionStatus 0.
        FZExtendSDK.getInstance().initLogin(activity);
        JSONObject snapshot = new JSONObject(FZExtendSDK.getInstance().addGameTime(activity, 100));
        assertEquals("100", snapshot.getString("gameTime"));
        assertEquals("100", snapshot.getString("onlineTime"));
        assertEquals("0", snapshot.getString("addictionStatus"));
    }
}
