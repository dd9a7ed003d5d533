/*
 * Puts a draggable icon with a small notice dot over an Activity's window, snaps it to the left or
 * right edge, fades it to a half-hidden edge state after two seconds without a touch, and opens a
 * web dialog when it is tapped. Public calls only post message codes to a main-looper Handler, so
 * view work runs one message at a time on the main thread. Movement is a loop of self-reposting
 * ANIM_MI messages that read frame values from FloatAnim, with listeners chaining the next step.
 * The state field, the isAnimating and isMoving flags, the two LayoutParams and needShow are
 * shared by the handler, the touch listener and the public methods. initMI must run first, since
 * it sets the activity, screen bounds and listeners and queues the add.
 */
package com.fz.gamesdk.extend.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

public class FloatManager {

    /**
     * Created lazily on the first getInstance call, so every caller shares the same views, params
     * and state.
     */
    private static FloatManager mFloatManager;

    private Activity act;
    private final String TAG = "FloatManager";
    /**
     * Replaced in initMI by the platform's scaled touch slop; a release counts as a tap only if it
     * moved less than this from the down point, and a drag disables clicking past twice this.
     */
    private int mSlop = 4; //拖动事件阈值
    private String url = ""; //浮标触发后的地址
    /**
     * Only minTop is read, in the drag clamp; maxRight and maxBottom hold the screen size in
     * pixels from initMI and are the bounds for edge snapping and the vertical clamp.
     */
    private int minLeft = 0, minTop = 0;//左边和上边的最小距离
    private int maxRight = 0, maxBottom = 0;//右边和下边的最大距离
    private WindowManager.LayoutParams markParams,//整个浮标显示的窗口参数
            flagParams; //浮标标记点显示的窗口参数
    private ImageView mMark = null; //整个浮标View
    private ImageView mFlag = null; //浮标标记小点的View
    private int width = 100, height = 100; //浮标宽度和高度
    /**
     * createIcon recomputes dx and dy as one eighth of the icon size, so a 96 px icon gets 12 px,
     * and reads flag_size from a dimension resource.
     */
    private int flag_dx = 25, flag_dy = 25, flag_size = 8;//浮标标记点的偏移量
    private boolean needFlag = false;//是否显示小红点

    private final int ADD_MI = 10000; //添加窗口
    private final int REMOVE_MI = 10001; // 移除窗口
    private final int SHOW_MI = 10002;//显示浮标
    private final int HIDE_MI = 10003; //半隐藏浮标
    private final int HIDE_ALL_MI = 10004;//隐藏浮标和标记点
    private final int UPDATE_MI = 10008;//根据条件状况显示小点
    private final int ANIM_MI = 10006; // 动画
    private final int DESTROY_MI = 10007;//移除所有
    private final int SHOW_BIG = 10010; //显示浮标的网页
    private final int REMOVE_BIG = 10011;//关闭浮标的网页

    /**
     * Delay in milliseconds between two ANIM_MI frames.
     */
    private final long ANIM_TIME = 10;

    final String Float_SP_X = "FZ_FLOAT_SP_X";
    final String Float_SP_Y = "FZ_FLOAT_SP_Y";
    FloatAnim mFloatAnim = null; //浮标移动动画
    private FloatWebDialog bigDialog; //打开着的浮标网页

    /**
     * The handler and touch listener choose their branch by these values; doRemoveMI returns to
     * STATE_GONE, doHideAllMI sets HIDE_ALL, doHideMI sets HIDE and doShowMI or a touch on a
     * half-hidden icon sets NORMAL.
     */
    private final int STATE_GONE = 0;  //消失
    private final int STATE_HIDE = 1; //半隐藏状态
    private final int STATE_HIDE_ALL = 2; //完全隐藏
    private final int STATE_NORMAL = 3; // 常规显示状态，没有透明度

    private int state = STATE_GONE; //默认隐藏
    private boolean isAnimating = false; //是否在移动位置
    private boolean isMoving = false;//是否在拖动浮标
    public boolean needShow = true; //是否需要显示
    private final long TIME_SPAN = 200; //进去和么有点击的时间区间
    private final long TIME_HIDE = 2000; //多久后浮标开始半隐藏状态

    private WindowManager wm = null; //获取系统window服务
    /**
     * Set on every ACTION_DOWN; a pending HIDE_MI whose timestamp is not newer than this is
     * dropped, so a touch cancels a half-hide scheduled before it.
     */
    public long downTime = 0; //记录当前点击时间
    private MoveAnimListener mMoveAnimListener; //浮标移动动画监听
    private HideAnimListener mHideAnimListener; //浮标隐藏动画监听
    private ShowAnimListener mShowAnimListener; //浮标显示动画监听
    public String initTab = "";//账号界面顶部Tab

    public static FloatManager getInstance() {
        if (mFloatManager == null) {
            mFloatManager = new FloatManager();
        }
        return mFloatManager;
    }

    /**
     * 初始化浮标的必要参数
     *
     * @param _context
     * @param _url
     */
    public void initMI(Activity _context, String _url) {
        // With no activity nothing is set up and no ADD_MI is queued, so the icon never appears.
        if (_context == null) {
            Log.e(TAG, "addIcon _context==null");
            return;
        }
        this.act = _context;
        this.url = _url;
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        maxRight = dm.widthPixels;
        maxBottom = dm.heightPixels;
        // Swaps the bounds when the SDK is configured for landscape but the metrics still read
        // portrait, e.g. 1080x1920 becomes maxRight 1920, maxBottom 1080.
        if ("landscape".equals(FZExtendSDKConfig.AppScreenOrientation) && maxRight < maxBottom) {
            int _w = maxRight;
            maxRight = maxBottom;
            maxBottom = _w;
        }

        ViewConfiguration vc = ViewConfiguration.get(_context);
        // Fresh FloatAnim and listener objects are made on each call, so a later initMI drops any
        // animation state kept from the previous activity.
        this.mSlop = vc.getScaledTouchSlop();
        this.state = STATE_GONE;

        needShow = true;
        mFloatAnim = new FloatAnim();
        mFloatAnim.resetAnim();
        mMoveAnimListener = new MoveAnimListener();
        mHideAnimListener = new HideAnimListener();
        mShowAnimListener = new ShowAnimListener();
        // The actual view creation happens later on the main thread in the ADD_MI branch.
        sendMsg(ADD_MI);
    }

    /**
     * Every view and window change goes through this main-looper handler, so calls from any thread
     * are queued and run in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case SHOW_MI: {
                    doShowMI();
                    break;
                }
                case HIDE_MI: {
                    // msg.obj carries the time the hide was requested as a string; a missing or
                    // bad value reads as 0. Example: hideMI at 1000 ms, touch at 1500 ms sets
                    // downTime 1500, and when the message arrives "1000" is not above 1500, so
                    // nothing hides.
                    if (StringUtils.str2Long((String) msg.obj, 0) > downTime) {
                        doHideMI();
                    }
                    break;
                }
                case HIDE_ALL_MI: {
                    doHideAllMI();
                    break;
                }
                case ADD_MI: {
                    // Removing first keeps a repeated initMI from leaving an earlier icon
                    // attached; createIcon must run before doAddMI2Window, which adds the new
                    // views.
                    doRemoveMI();
                    createIcon(act);
                    doAddMI2Window();
                    break;
                }
                case REMOVE_MI: {
                    doRemoveMI();
                    break;
                }
                case SHOW_BIG: {
                    doShowBig();
                    break;
                }
                case REMOVE_BIG: {
                    if (bigDialog != null) {
                        bigDialog.dismiss();
                    }
                    break;
                }
                case ANIM_MI: {
                    // The loop runs only while the animation is live and the user is not dragging
                    // or the icon fully hidden; any of these stopping it lands in the else branch,
                    // which resets FloatAnim.
                    if (mFloatAnim != null && !mFloatAnim.isCancel() && !mFloatAnim.isEnd() && !isMoving && state != STATE_HIDE_ALL) {
                        int _anim_type = mFloatAnim.getType();
                        if (_anim_type == 0) {
                            return;
                        } else {
                            isAnimating = true;

                            // Type is a bit mask, so one frame can apply the X move, the hide fade
                            // and the show step together.
                            if ((FloatAnim.TYPE_TRANSLATION_X & _anim_type) > 0) {
                                int _x_value = mFloatAnim.getXValue();
                                // A value of -10000 is taken as no further frame and marks the
                                // animation ended; the loop then stops on the next message.
                                if (_x_value != -10000) {
                                    markParams.alpha = 1.0f;
                                    flagParams.alpha = 1.0f;
                                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal2"));
                                    markParams.x = _x_value;
                                } else {
                                    mFloatAnim.setAnimEnd();
                                }
                            }

                            if ((FloatAnim.TYPE_HIDE & _anim_type) > 0) {
                                float _h_value = mFloatAnim.getHValue();
                                if (_h_value != -10000.0f) {
                                    // Below 0.5 the icon just fades, e.g. 0.3 gives alpha 0.7;
                                    // past that it switches to the edge drawables.
                                    if (_h_value < 0.5 && state != STATE_HIDE_ALL) {
                                        //透明度
                                        markParams.alpha = 1 - _h_value;
                                        mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal2"));
                                    } else {
                                        //设置是贴边还是完成透明隐藏
                                        if (markParams.x > maxRight / 2) {
                                            if (_h_value < 0.6 && state != STATE_HIDE_ALL) {
                                                markParams.alpha = 0.1f;
                                                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_transparent"));
                                                flagParams.alpha = 0.1f;
                                                setFlagShow(false);
                                            } else {
                                                markParams.alpha = 0.5f;
                                                flagParams.alpha = 0.5f;
                                                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_right"));
                                                if (mMark.getVisibility() != View.VISIBLE) {
                                                    mMark.setVisibility(View.VISIBLE);
                                                }
                                                if (mFlag.getVisibility() != View.VISIBLE) {
                                                    mFlag.setVisibility(View.VISIBLE);
                                                }
                                                setFlagShow(true);
                                            }
                                            // Example with maxRight 1920 and width 96: x becomes
                                            // 1872, which updatePosition recognises as the right
                                            // half-hidden spot.
                                            markParams.x = maxRight - width / 2;
                                        } else {

                                            markParams.alpha = 0.5f;
                                            flagParams.alpha = 0.5f;
                                            mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_left2"));
                                            if (mMark.getVisibility() != View.VISIBLE) {
                                                mMark.setVisibility(View.VISIBLE);
                                            }
                                            if (mFlag.getVisibility() != View.VISIBLE) {
                                                mFlag.setVisibility(View.VISIBLE);
                                            }

                                            markParams.x = 0;
                                        }
                                    }
                                } else {
                                    mFloatAnim.setAnimEnd();
                                }
                            }

                            if ((FloatAnim.TYPE_STEP & _anim_type) > 0) {
                                float _s_value = mFloatAnim.getSValue();
                                if (_s_value != -10000.0f) {
                                    markParams.alpha = 1.0f;
                                    flagParams.alpha = 1.0f;
                                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal2"));
                                    // Pulls the icon fully back on screen, e.g. x 1900 with width
                                    // 96 and maxRight 1920 becomes 1824.
                                    if (markParams.x + width > maxRight) {
                                        markParams.x = maxRight - width;
                                    }
                                } else {
                                    mFloatAnim.setAnimEnd();
                                }
                            }

                            // Pushes this frame's params to the window, then schedules the next
                            // frame 10 ms later.
                            updatePosition();
                            sendMsgDelayed(ANIM_MI, ANIM_TIME);
                            break;
                        }
                    } else {
                        if (mFloatAnim != null) {
                            mFloatAnim.resetAnim();
                        }
                    }
                    break;
                }
                case DESTROY_MI: {
                    doDestroyMI();
                    break;
                }
                case UPDATE_MI: {
                    setFlagShow(true);
                    updatePosition();
                    break;
                }
            }
        }
    };

    /**
     * 创建浮标View
     *
     * @param context
     */
    private void createIcon(Activity context) {
        // Views are only created here; doAddMI2Window attaches them. Any resource lookup failure
        // is logged and leaves the fields as they were.
        if (context != null) {
            try {
                mMark = new ImageView(context);
                mMark.setScaleType(ImageView.ScaleType.FIT_XY);
                mFlag = new ImageView(context);
                mFlag.setScaleType(ImageView.ScaleType.FIT_XY);
                TouchListener listener = new TouchListener();
                // The normal drawable's intrinsic size fixes the icon size used by all later
                // position math, though the icon first shows a transparent image until doShowMI
                // animates it in.
                Drawable normalDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "fzg_mi_normal2"));
                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                mMark.setOnTouchListener(listener);
                this.width = normalDrawable.getIntrinsicWidth();
                this.height = normalDrawable.getIntrinsicHeight();

                flag_dx = this.width / 8;
                flag_dy = this.height / 8;
                setFlagShow(false);
                flag_size = context.getResources().getDimensionPixelOffset(ResourceUtil.getDimenId(context, "fzg_flag_size"));
            } catch (Exception e) {
                LogDebugger.exception(e);
            }
        }
    }

    /**
     * 将浮标加入到WindowManager
     */
    private void doAddMI2Window() {
        // When needShow is false no view is added, wm stays unset, and later calls such as
        // setNeedShow do nothing until views exist.
        if (needShow) {
            try {
                if (this.act != null) {
                    wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
                }
                if (this.act != null) {
                    // Missing saved values read as -1000.
                    int _temp_x = SPUtil.getSP(act, Float_SP_X, -1000);
                    int _temp_y = SPUtil.getSP(act, Float_SP_Y, -1000);

                    // The saved x only picks a side: anything left of the middle, including the
                    // -1000 default, starts at 0, otherwise the icon sits flush at the right edge.
                    if (_temp_x < maxRight / 2) {
                        _temp_x = 0;
                    } else {
                        _temp_x = maxRight - this.width;
                    }
                    // A missing y centres the icon vertically, e.g. (1080 - 96) / 2 = 492.
                    _temp_y = _temp_y < 0 ? (maxBottom - height) / 2 : _temp_y;
                    markParams = getWindowParams(true, width, height);
                    markParams.x = _temp_x;
                    markParams.y = _temp_y;
                    wm.addView(mMark, markParams);
                    flagParams = getWindowParams(true, flag_size, flag_size);
                    // The dot sits inside the icon's top-right corner: with x 0, width 96 and
                    // offsets 12, the dot lands at x 84, y + 12.
                    flagParams.x = width + _temp_x - flag_dx;
                    flagParams.y = flag_dy + _temp_y;
                    wm.addView(mFlag, flagParams);
                    setFlagShow(true);
                    // The short delay lets the freshly added views be laid out before the show
                    // animation starts.
                    sendMsgDelayed(SHOW_MI, 100);
                }
            } catch (Exception e) {
                LogDebugger.exception(e);
            }

        }
    }

    /**
     * 保存浮标位置，退出游戏后再次打开上次的位置还在
     */
    void saveXY() {
        // Stores the current window position in shared preferences; called when an animation ends
        // so the next doAddMI2Window can restore the side and height.
        if (markParams != null) {
            if (this.act != null) {
                SPUtil.setSP(this.act, Float_SP_X, markParams.x);
                SPUtil.setSP(this.act, Float_SP_Y, markParams.y);
            }

        }
    }

    /**
     * 创建WindowManager所有的参数
     *
     * @param canTouch 是否可触摸
     * @param w        窗口的宽度（未使用，宽度为自适应）
     * @param h        窗口的高度
     * @return
     */
    private WindowManager.LayoutParams getWindowParams(boolean canTouch, int w, int h) {
        // TYPE_APPLICATION_PANEL places the window as a panel of the activity it was obtained
        // from. Not-touch-modal lets touches outside this small window reach the game, and
        // not-focusable leaves key input with the activity.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmParams.format = PixelFormat.RGBA_8888;
        if (canTouch) {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = h;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which all the position math assumes.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        return wmParams;
    }

    /**
     * 清空Activity并移除浮标
     */
    public void doDestroyMI() {
        try {
            // Clearing act first makes setFlagShow and doShowBig do nothing afterwards, and drops
            // the reference to the activity.
            act = null;
            doRemoveMI();
        } catch (Exception e) {
            LogDebugger.exception(e);
        }
    }

    /**
     * 从WindowManager中移除浮标
     */
    public void doRemoveMI() {

        // Removal errors are only logged; the fields below are cleared regardless, while
        // markParams and flagParams are kept.
        try {
            if (wm != null) {
                if (mMark != null) {
                    wm.removeView(mMark);
                }
                if (mFlag != null) {
                    wm.removeView(mFlag);
                }
            }
        } catch (Exception e) {
            LogDebugger.exception(e);
        }


        mMark = null;
        mFlag = null;
        wm = null;
        // Stops a running animation, whose next frame would reach the cleared views.
        cancelAnim();
        state = STATE_GONE;
    }

    /**
     * 更新浮标所在位置
     */
    public void updatePosition() {

        if (wm != null) {
            try {
                if (mMark != null && markParams != null) {

                    // The dot's x is worked out from the icon's new x, with one rule per edge
                    // state.
                    int _x = markParams.x;
                    int _y = markParams.y + flag_dy;

                    wm.updateViewLayout(mMark, markParams);

                    //自动隐藏
                    if (_x == maxRight - this.width / 2) {
                        flagParams.x = _x + flag_dx;
                    } else if (_x == 0 && state == STATE_HIDE) {
                        flagParams.x = width / 2 - flag_dx;
                    } else if (_x < 0) {
                        flagParams.x = width - flag_dx;
                    } else {
                        flagParams.x = width + _x - flag_dx;
                    }

                    flagParams.y = markParams.y + flag_dy;
                    wm.updateViewLayout(mFlag, flagParams);
                }
            } catch (Exception e) {
                LogDebugger.exception(e);
            }
        }
    }

    /**
     * 执行半隐藏动画
     */
    private void doHideMI() {
        // Ignored while moving or dragging so a half-hide never interrupts the user; the fade then
        // runs through the ANIM_MI loop and HideAnimListener.
        if (mMark != null && state != STATE_HIDE && !isAnimating && !isMoving && needShow) {
            state = STATE_HIDE;
            mFloatAnim.resetAnim();
            mFloatAnim.setHAnim(0, 8);
            mFloatAnim.setAnimListener(mHideAnimListener);
            sendMsg(ANIM_MI);
        }
    }

    /**
     * 直接隐藏
     */
    private void doHideAllMI() {
        // Stops any animation first so the ANIM_MI loop cannot bring the icon back.
        if (mMark != null && state != STATE_HIDE_ALL) {
            try {
                state = STATE_HIDE_ALL;
                this.isMoving = false;
                cancelAnim();

                int dx = 0;
                // Picks 0 or the right half-hidden x; the layout is pushed before this x is
                // stored, so it reaches the window only on a later update.
                if (markParams.x < maxRight / 2) {
                    dx = 0;
                } else {
                    dx = maxRight - width / 2;
                }
                mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                if (wm != null) {
                    wm.updateViewLayout(mMark, markParams);
                }
                markParams.x = dx;
                mMark.setVisibility(View.GONE);
                setFlagShow(false);
                if (wm != null) {
                    wm.updateViewLayout(mFlag, flagParams);
                }
                mFlag.setVisibility(View.GONE);
            } catch (Exception e) {
                LogDebugger.exception(e);
            }
        }
    }

    /**
     * 执行完全显示动画
     */
    private void doShowMI() {
        LogDebugger.info(TAG, "doShowMI state " + state + " isAnimating " + isAnimating + " isMoving " + isMoving + " needShow " + needShow);
        // Both views are set visible before the show step, and the animation ending schedules a
        // half-hide through ShowAnimListener.
        if (mMark != null && state != STATE_NORMAL && !isAnimating && !isMoving && needShow) {
            state = STATE_NORMAL;
            // hideAllMI may have left both views GONE.
            mMark.setVisibility(View.VISIBLE);
            mFlag.setVisibility(View.VISIBLE);
            mFloatAnim.resetAnim();
            mFloatAnim.setSAnim(0, 20);
            mFloatAnim.setAnimListener(mShowAnimListener);
            sendMsg(ANIM_MI);
        } else if (!needShow) {
            sendMsg(HIDE_ALL_MI);
        }
    }

    /**
     * 直接移除浮标
     */
    public void setMIDestroy() {
        sendMsg(DESTROY_MI);
    }

    /**
     * 取消动画
     */
    private void cancelAnim() {
        // Detaches the listener as well, so a cancelled animation no longer triggers hideMI or
        // saveXY.
        this.isAnimating = false;
        if (mFloatAnim != null) {
            mFloatAnim.setCancel();
            mFloatAnim.setAnimListener(null);
        }
    }

    /**
     * 拖动浮标
     *
     * @param dx 改变x坐标值
     * @param dy 改变y坐标值
     */
    private void setTranslationXY(float dx, float dy) {

        // Float deltas are added to int fields, so fractions are truncated: x 100 plus 3.7 gives
        // 103.
        if (mMark != null) {
            markParams.x += dx;
            markParams.y += dy;
            updatePosition();
        }
    }

    public void showMI() {
        sendMsg(SHOW_MI);
    }

    public void hideAllMI() {
        sendMsg(HIDE_ALL_MI);
    }

    /**
     * Removing pending HIDE_MI first keeps only the newest request, so repeated calls push the
     * half-hide back to two seconds after the last one.
     */
    public void hideMI() {
        mHandler.removeMessages(HIDE_MI);
        sendMsgDelayed(HIDE_MI, System.currentTimeMillis() + "", TIME_HIDE);
    }

    public void sendMsg(int _msg) {
        mHandler.sendMessage(mHandler.obtainMessage(_msg));
    }

    public void sendMsg(int _msg, String _obj) {
        mHandler.sendMessage(mHandler.obtainMessage(_msg, _obj));
    }

    public void sendMsgDelayed(int _msg, long _time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(_msg), _time);
    }

    public void sendMsgDelayed(int _msg, String _obj, long _time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(_msg, _obj), _time);
    }

    /**
     * 判断是否需要显示小部设置
     *
     * @param ns false 完全隐藏
     */
    public void setNeedShow(boolean ns) {
        needShow = ns;
        // Acts only once the icon is attached; before that the flag is just stored and read by
        // doAddMI2Window and the handler.
        if (act != null && wm != null && mMark != null) {
            if (!needShow) {
                cancelAnim();
                hideAllMI();
            } else {
                checkMIState(ns);
            }
        }
    }

    /**
     * @param isCurrent 是否时当前activity
     */
    public void checkMIState(boolean isCurrent) {
        // When display is on and the activity is current, a fully hidden or removed icon is
        // brought back through an immediate half-hide, while a visible one only refreshes its dot
        // and position; a non-current activity hides everything.
        if (!needShow) {
            if (state == STATE_HIDE_ALL) {
                if (markParams != null && markParams.width > 0) {
                    hideAllMI();
                }
            } else {
                hideAllMI();
            }
        } else {
            if (isCurrent) {
                if (state == STATE_HIDE_ALL || state == STATE_GONE) {
                    sendMsg(HIDE_MI, System.currentTimeMillis() + "");
                } else {
                    sendMsg(UPDATE_MI);
                }
            } else {
                if (state != STATE_HIDE_ALL) {
                    hideAllMI();
                }
            }
        }
    }

    /**
     * 从WindowManager中移除浮标
     */
    public void setMIRemove() {
        // needShow is cleared before the remove is queued, so a later initMI adds nothing until
        // setNeedShow(true) is called.
        setNeedShow(false);
        sendMsg(REMOVE_MI);
    }

    /**
     * 检测是否要显示小红点
     */
    void setFlagShow(boolean f) {
        // The dot shows only when both the caller asks for it and needFlag is set; otherwise a
        // transparent image keeps the window in place but invisible.
        if (mFlag != null && act != null) {
            if (f && needFlag) {
                mFlag.setImageResource(ResourceUtil.getDrawableId(act, "fzg_icon_notice_shape"));
            } else {
                mFlag.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_hide_transparent"));
            }
        }
    }

    public void setFlagNeedShow(boolean ns) {
        // Re-running setNeedShow with the unchanged needShow refreshes the icon so the new dot
        // setting takes effect.
        needFlag = ns;
        setNeedShow(needShow);
    }


    /**
     * 显示整个界面
     */
    public void showBig() {
        sendMsg(SHOW_BIG);
    }

    public void removeBig() {
        sendMsg(REMOVE_BIG);
    }

    public void doShowBig() {
        // Opens nothing without an activity, e.g. after doDestroyMI. This runs in mHandler, where a
        // throw would end the app.
        if (act == null) {
            Log.e(TAG, "showBig act==null");
            return;
        }
        // The dialog is built on the activity's UI thread; failures there are only printed.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String splicingUrl = FZExtendSDKConfig.addToken2Url(url + "");
                    // Kept in bigDialog so a REMOVE_BIG message can dismiss the latest dialog.
                    FloatWebDialog dialog = bigDialog = new FloatWebDialog(act
                            , ResourceUtil.getStyleId(act, "fzg_style_dialog_login"), splicingUrl, "");
                    //重置dialog的显示标记
                    FloatWebDialog.hasShowDialog = false;
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 动画结束监听
     */
    class MyAnimatorListener implements FloatAnim.AnimListener {

        @Override
        public void onAnimationEnd() {
            // Clearing isAnimating lets later show or hide requests pass their guards, and the
            // resting position is saved.
            isAnimating = false;
            saveXY();
        }

        @Override
        public void onAnimationCancel() {
            // Restores the normal image only while display is wanted; otherwise the icon stays
            // transparent.
            if (mMark != null) {
                if (needShow) {
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal2"));
                } else {
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_transparent"));
                }

            }
        }
    }

    /**
     * 浮标未点击后平移到屏幕左侧或者右侧结束后执行的操作
     */
    class MoveAnimListener extends MyAnimatorListener {
        /**
         * After a snap to the edge, a half-hide is scheduled two seconds later.
         */
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            hideMI();
        }
    }

    /**
     * 浮标显示动画结束
     */
    class ShowAnimListener extends MyAnimatorListener {
        /**
         * Shares the move listener's behaviour: after showing, the icon half-hides two seconds
         * later unless touched.
         */
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            hideMI();
        }
    }

    /**
     * 浮标半隐藏动画结束
     */
    class HideAnimListener extends MyAnimatorListener {
        /**
         * Once half-hidden, the dot image is refreshed.
         */
        @Override
        public void onAnimationEnd() {
            super.onAnimationEnd();
            setFlagShow(true);
        }
    }

    /**
     * 浮标触摸处理
     */
    private class TouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates; downX of -1 marks a finished drag so the next move re-seeds the
         * origins.
         */
        int downX = 0, downY = 0;//down事件的坐标
        float dx = 0, dy = 0;//移动的增量距离
        int lastX = 0, lastY = 0, lastDx = 0, lastDy = 0;
        long lastTime = 0;
        boolean canClick = true;

        public TouchListener() {
            downX = 0;
            downY = 0;
            dx = 0;
            dy = 0;
            // Clears the outer isMoving flag each time createIcon builds a new listener.
            isMoving = false;
            canClick = true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    return handleActionMove(event);

                case MotionEvent.ACTION_UP:
                    handleActionUp(event);
                    break;
            }

            return true;
        }

        private void handleActionDown(MotionEvent event) {
            // Raw coordinates are used because the window itself moves under the finger.
            this.downX = (int) event.getRawX();
            this.downY = (int) event.getRawY();
            this.lastX = (int) event.getRawX();
            this.lastY = (int) event.getRawY();
            // A touch stops any running animation.
            cancelAnim();
            canClick = true;
            downTime = System.currentTimeMillis();
            // Touching a half-hidden icon makes it opaque and normal again while still half
            // off-screen: with width 96 and maxRight 1920, x becomes -48 on the left or 1872 on
            // the right, applied on the next position update.
            if (state == STATE_HIDE) {
                if (mMark != null) {
                    state = STATE_NORMAL;
                    mMark.setImageResource(ResourceUtil.getDrawableId(act, "fzg_mi_normal2"));
                    markParams.alpha = 1.0f;
                    flagParams.alpha = 1.0f;
                    int dx = 0;
                    if (markParams.x < maxRight / 2) {
                        dx = -width / 2;
                    } else {
                        dx = maxRight - width / 2;
                    }
                    markParams.x = dx;
                }
            }
        }

        private boolean handleActionMove(MotionEvent event) {
            isMoving = true;

            if (mMark == null) {
                isMoving = false;
                return false;
            }

            // A fully hidden icon cannot be dragged.
            if (state == STATE_HIDE_ALL) {
                isMoving = false;
                return false;
            }

            if (state == STATE_HIDE || state == STATE_NORMAL) {
                // Movement is measured from the last applied point, so each step moves the icon by
                // the finger's change since then.
                if (downX > 0) {
                    dx = (int) event.getRawX() - lastX;
                    dy = (int) event.getRawY() - lastY;
                    ///防止移动出界
                    int xLeft = markParams.x;
                    int xTop = markParams.y;
                    // Only y is clamped to the screen; x may go past either edge during a drag.
                    if (xTop + dy < minTop) {
                        dy = minTop - xTop;
                    }
                    if (xTop + height + dy > maxBottom) {
                        dy = maxBottom - xTop - height;
                    }
                    // Steps of two pixels or less are skipped so jitter does not move the window.
                    if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                        MotionEvent event1 = MotionEvent.obtain(event);
                        event1.setAction(event.getActionIndex() << 8 | MotionEvent.ACTION_CANCEL);
                        onTouch(mMark, event1);
                        setTranslationXY(dx, dy);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    // Once the finger strays more than twice the slop from the down point, this
                    // gesture can no longer count as a tap.
                    if (canClick) {
                        int dx1 = (int) event.getRawX() - downX;
                        int dy1 = (int) event.getRawY() - downY;
                        if (Math.abs(dx1) > (mSlop * 2) || Math.abs(dy1) > (mSlop * 2)) {
                            canClick = false;
                        }
                    }
                } else {
                    this.downX = (int) event.getRawX();
                    this.downY = (int) event.getRawY();
                    this.lastX = (int) event.getRawX();
                    this.lastY = (int) event.getRawY();
                }
            }

            return true;

        }

        private void handleActionUp(MotionEvent event) {
            isMoving = false;
            if (mMark == null) {
                return;
            }
            int dx = (int) event.getRawX() - downX;
            int dy = (int) event.getRawY() - downY;
            // A tap opens the web dialog; anything else is treated as the end of a drag.
            if ((state == STATE_NORMAL || state == STATE_HIDE) && Math.abs(dx) < mSlop && Math.abs(dy) < mSlop && canClick && needShow) { // 非拖动动作
                sendMsg(SHOW_BIG);
            } else { // 拖动动作
                this.downX = -1;
                this.downY = -1;
                this.lastX = -1;
                this.lastY = -1;
                // An animation already running keeps control, and the icon is left where it is.
                if (isAnimating) {
                    return;
                }
                if (state == STATE_NORMAL) {
                    int x = markParams.x;
                    int y = markParams.y;
                    int destx = 0;
                    // The nearer edge is chosen by the icon's centre: with width 96 and maxRight
                    // 1920, x 900 (centre 948) snaps to 0 and x 920 (centre 968) to 1824.
                    if (x + width / 2 < maxRight / 2) {
                        destx = 0;
                    } else {
                        destx = maxRight - width;
                    }
                    mFloatAnim.resetAnim();
                    mFloatAnim.setTXAnim(x, destx);
                    mFloatAnim.setAnimListener(mMoveAnimListener);
                    sendMsg(ANIM_MI);
                } else if (state == STATE_HIDE_ALL) {
                    showMI();
                }
            }
        }

    }
}
