/*
 * Gathers the device id, brand, model, OS version, screen size, package, version code and channel
 * code into one JSON object text.
 */
package com.fz.gamesdk.extend.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fz.gamesdk.extend.FZExtendSDKConfig;

import org.json.JSONObject;

public class PhoneUtils {

    /**
     * The device and app as JSON text, "{}" when it cannot be built.
     */
    public static String getPhoneInfo(Activity act) {
        try {
            DisplayMetrics dm = act.getResources().getDisplayMetrics();
            JSONObject js = new JSONObject();
            // Prepending "" turns the null id that comes before init into the text "null".
            js.put("deviceId", "" + FZExtendSDKConfig.getDeviceId());
            js.put("brand", Build.BRAND);
            js.put("model", Build.MODEL);
            js.put("osVersion", Build.VERSION.RELEASE);
            // The size comes from this activity's display metrics, not from the values saved by
            // init.
            js.put("screenW", dm.widthPixels);
            js.put("screenH", dm.heightPixels);
            js.put("packageName", act.getPackageName());
            js.put("versionCode", ManifestUtil.getApkVersionCode(act));
            js.put("channelCode", ManifestUtil.getChannelCode(act));
            return js.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
