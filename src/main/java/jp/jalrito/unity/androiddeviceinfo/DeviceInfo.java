/*
 * Static helpers that report device, OS, app and locale details as strings, read fresh on each
 * call with no shared state. The app-specific methods reach the package manager through the
 * application context of UnityPlayer.currentActivity, so they need a current Unity activity before
 * they are called. Build and locale values come straight from android.os.Build and the JVM
 * defaults.
 */
package jp.jalrito.unity.androiddeviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceInfo {

    public static String UDIDForVendor(String subFolder, String secretKey, boolean isExternalDir) {
        // Returns the ANDROID_ID secure setting, read through the current activity's content
        // resolver.
        return Settings.Secure.getString(
            UnityPlayer.currentActivity.getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }

    public static String Device() {
        return android.os.Build.MANUFACTURER;
    }

    public static String DeviceName() {
        return android.os.Build.MODEL;
    }

    public static String OSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String AppVersionName() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        String versionName = null;
        try {
            // Flags 0 requests no extra package data; on NameNotFoundException the method returns
            // null.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String AppVersionCode() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        String versionCode = null;
        try {
            // Appending "" turns the int code into its decimal text, so 42 becomes "42"; failure
            // still yields null.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String PackageName() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return context.getPackageName();
    }

    public static String TimeZone() {
    	// Returns a zone ID such as "Asia/Tokyo", not an offset.
    	return java.util.TimeZone.getDefault().getID();
    }

    public static String LanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String CountryCode() {
        return Locale.getDefault().getCountry();
    }
}
