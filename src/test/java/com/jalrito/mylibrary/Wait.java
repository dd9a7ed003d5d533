package com.jalrito.mylibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until something arrives, failing after 10 s.
 */
public final class Wait {

    public static <T> T until(String what, Callable<T> probe) throws Exception {
        // Counted, not timed: Robolectric's clock stands still while the looper idles.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("waited 10 s for " + what + "; Unity got " + messages());
        return null;
    }

    /** The payload of the first message for method that reached Unity, which is taken off. */
    public static String message(final String method) throws Exception {
        return until(method, () -> {
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    if (m[0].equals("FzSdkManager") && m[1].equals(method)) {
                        UnityPlayer.messages.remove(m);
                        return m[2];
                    }
                }
            }
            return null;
        });
    }

    /** Runs the main looper for a while so that anything due would arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static String messages() {
        StringBuilder all = new StringBuilder();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                all.append(m[1]).append('(').append(m[2]).append(") ");
            }
        }
        return all.toString();
    }
}
