/*
 * Shows a full-screen layout inflated from loading_view as an application window over an activity,
 * and takes it down again. show and dismiss share the activity and loadView fields. show records
 * the activity, then reuses or builds the view for it and adds it only if it is not already
 * attached. dismiss clears loadView at once and posts the actual removal to that activity's UI
 * thread. getWindowManager reads the activity field, so show assigns the field before fetching the
 * manager.
 */
package cn.uc.gamesdk.loading;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.R;

public class LoadingOverlay {

    /**
     * Last activity passed to show; dismiss uses its window manager and posts the removal to its
     * UI thread.
     */
    private Activity activity;
    /**
     * The overlay view, or null once dismissed; its context is compared with the activity to
     * decide whether it can be reused.
     */
    private View loadView;

    public boolean show(Activity activity) {

        if (activity == null) {
            return false;
        }
        // A view still on another activity's window is taken off it first.
        if (activity != this.activity) {
            dismiss();
        }
        this.activity = activity;

        // Fetched after the field is set, so it is the new activity's manager.
        WindowManager wm = getWindowManager();
        try {
            // 更新Activity
            if (loadView == null || loadView.getContext() != this.activity){
                loadView = new LoadingView(this.activity);
            }

            // A view that already has a parent is on the window, so calling show twice for the
            // same activity adds it only once.
            if (null == loadView.getParent()) {
                wm.addView(loadView, createLayoutParams());
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public void dismiss() {
        // The view is let go at once, so a show before the posted removal runs adds a new one.
        final View view = loadView;
        if (view == null) {
            return;
        }
        loadView = null;

        final Activity acti = this.activity;
        if (acti != null) {
            // Looked up now, while the activity field still names the window the view was added
            // to.
            final WindowManager windowManager = getWindowManager();
            acti.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an attached view can be removed, e.g. not after a show that failed to add it.
                    if (view.getParent() != null && windowManager != null) {
                        windowManager.removeView(view);
                    }
                }
            });
        }
    }


    private WindowManager getWindowManager() {
        if (activity != null) {
            return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        } else {
            return null;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not-touch-modal sends touches outside this window to the windows behind it;
        // not-focusable keeps key input with the activity.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                         | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Asks for portrait orientation while this window is shown.
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return wmParams;
    }

    private static class LoadingView extends RelativeLayout {

        /**
         * attachToRoot is true, so the inflated layout becomes a child of this view.
         */
        public LoadingView(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.loading_view, this, true);
        }
    }
}
