package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer: the current Unity activity and UnitySendMessage, which here
 * logs each message and keeps it, so that a run can show what Unity received.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, in order, as {object, method, payload}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + payload + ")");
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, payload});
        }
    }
}
