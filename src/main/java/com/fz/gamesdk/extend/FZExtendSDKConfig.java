package com.fz.gamesdk.extend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.util.PhoneUtils;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The SDK's settings and session: game id, server domains, the logged-in user's token, the app
 * context and screen kept by init, and the share and phone-info calls built on them.
 */
public class FZExtendSDKConfig {

    public static String GAME_ID = "";
    public static String TOKEN = "";
    public static String FZ_USER_ID = "";
    /** The SDK server's address; setSdkDomain points it at another. */
    public static String WEB_DOMAIN = "";
    public static String LOG_DOMAIN = "";
    public static String AppScreenOrientation = "landscape";
    public static int screenW = 0;
    public static int screenH = 0;

    static final String WX_PACKAGE = "com.tencent.mm";
    private static Context context;

    public static void init(Activity act, String gameId, String orientation) {
        context = act.getApplicationContext();
        GAME_ID = gameId;
        AppScreenOrientation = orientation;
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    public static Context getContext() {
        return context;
    }

    public static void setGAMEID(Context ctx, String gameId) {
        GAME_ID = gameId;
        SPUtil.setSP(ctx, "FZG_KEY_GAME_ID", gameId);
    }

    public static String getGAMEID() {
        return GAME_ID;
    }

    /**
     * The game id, read back from the saved one when this process has not set it.
     */
    public static String getGAMEID(Context ctx) {
        if (StringUtils.isNull(GAME_ID) && ctx != null) {
            GAME_ID = SPUtil.getSP(ctx, "FZG_KEY_GAME_ID", "");
        }
        return GAME_ID;
    }

    /**
     * The device's ANDROID_ID, null before init.
     */
    public static String getDeviceId() {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The one setting of the server's address: both the SDK and the log domain use it.
     */
    public static void setSdkDomain(String url) {
        WEB_DOMAIN = url;
        LOG_DOMAIN = url;
    }

    public static String getPhoneConfig(Activity act) {
        return PhoneUtils.getPhoneInfo(act);
    }

    /**
     * The url with the logged-in user's token added as a query parameter.
     */
    public static String addToken2Url(String url) {
        return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode("" + TOKEN);
    }

    /**
     * Shares to WeChat: flag 0 a chat, 1 Moments. Without WeChat installed the callback gets -1.
     */
    public static void shareWX(Activity act, String title, String content, Bitmap bitmap, String url, int flag, Callback callback) {
        try {
            act.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(-1, "WeChat is not installed", null);
            }
            return;
        }
        String target = flag == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI";
        share(act, title, content, bitmap, url, new ComponentName(WX_PACKAGE, target), callback);
    }

    /**
     * Shares through the system share sheet.
     */
    public static void shareOS(Activity act, String title, String content, Bitmap bitmap, String url, Callback callback) {
        share(act, title, content, bitmap, url, null, callback);
    }

    /**
     * Sends the image when there is one, else the text and url, to target or, when it is null,
     * through a chooser. The callback gets 0 once the share starts, -1 when it cannot.
     */
    private static void share(Activity act, String title, String content, Bitmap bitmap, String url, ComponentName target, Callback callback) {
        int code = 0;
        String msg = "";
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            if (bitmap != null) {
                File file = new File(act.getExternalCacheDir() != null ? act.getExternalCacheDir() : act.getCacheDir(), "fzg_share.png");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content + (StringUtils.isNull(url) ? "" : " " + url));
            }
            if (target != null) {
                intent.setComponent(target);
            } else {
                intent = Intent.createChooser(intent, title);
            }
            act.startActivity(intent);
        } catch (Exception e) {
            code = -1;
            msg = "" + e.getMessage();
        }
        if (callback != null) {
            callback.callback(code, msg, null);
        }
    }
}
