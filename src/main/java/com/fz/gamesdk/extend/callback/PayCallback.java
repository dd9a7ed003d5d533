package com.fz.gamesdk.extend.callback;

import android.content.Context;

/**
 * Pay result: 0 paid, -1 failed, 1 unknown (the player left payment).
 */
public interface PayCallback {
    void onPayFinish(Context context, int code, String msg, String pJsonStr);
}
