package com.fz.gamesdk.extend.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in which a new one replaces the one still showing.
 */
public class ToastUtil {

    private Toast toast;

    public ToastUtil(Activity act) {
    }

    public void showToast(Activity act, int resId) {
        showToast(act, act.getString(resId));
    }

    public void showToast(Activity act, String msg) {
        show(Toast.makeText(act, msg, Toast.LENGTH_SHORT));
    }

    /**
     * The message with res drawn on its left, shown for about duration ms.
     */
    public void showToast(Activity act, CharSequence msg, Drawable res, long duration) {
        TextView view = new TextView(act);
        view.setText(msg);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablesWithIntrinsicBounds(res, null, null, null);
        Toast t = new Toast(act);
        t.setView(view);
        t.setDuration(duration > 2000L ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        show(t);
    }

    private void show(Toast t) {
        if (toast != null) {
            toast.cancel();
        }
        toast = t;
        toast.show();
    }
}
