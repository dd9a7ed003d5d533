/*
 * Reads and writes string and int values by key in one private SharedPreferences file, and each
 * write finishes before it returns.
 */
package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, kept in one SharedPreferences file.
 */
public class SPUtil {

    private static final String SP_NAME = "fzg_sdk_sp";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSP(Context ctx, String key, String def) {
        return sp(ctx).getString(key, def);
    }

    public static int getSP(Context ctx, String key, int def) {
        // A key that holds a string makes getInt throw a ClassCastException instead of returning
        // def.
        return sp(ctx).getInt(key, def);
    }

    public static void setSP(Context ctx, String key, String value) {
        // commit writes synchronously, so the value is stored when setSP returns, and the calling
        // thread waits for it.
        sp(ctx).edit().putString(key, value).commit();
    }

    public static void setSP(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).commit();
    }
}
