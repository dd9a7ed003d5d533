/*
 * Abstract base for a game SDK adapter: subclasses supply lifecycle hooks, login, payment, sharing
 * and role reporting, while this class holds shared helpers built on them. The concrete helpers
 * build JSON bodies from FZExtendSDKConfig values and post them with RequestExecutor.doAsync and
 * PostRequest. Their results reach callers through callbacks run on the main thread. Local state
 * lives in preferences through SPUtil: a game-time counter that initLogin resets and addGameTime
 * grows, the last online-status JSON with the user id it belongs to, and the config JSON that
 * initChannel stores and getMaintenanceConfig reads. So getMaintenanceConfig returns only "{}"
 * until initChannel has stored a config, and addGameTime sends nothing until TOKEN and FZ_USER_ID
 * are set.
 */
package com.fz.gamesdk.extend.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.network.RequestExecutor;
import com.fz.gamesdk.extend.util.FileUtil;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FZ
 *
 */
public abstract class FZExtendImpl {

    /**
     * Flag values for the 0 adult, 1 minor convention that addGameTime documents for isKid; the
     * base class never compares against them itself, it only turns getIsKid's result into a
     * string.
     */
    public final static int REAL_NAME_IS_ADULT = 0;//是成年人
    public final static int REAL_NAME_IS_KID = 1;//是未成年人

    public String otherAppid = "";
    public String fzOnline_up_percent = "";

    /**
     * 启动App的application中的OnCreate方法中获得行为
     */
    public abstract void applicationOnCreate(Application application);

    /**
     * 启动App的Application中onTerminate方法中调用行为
     */
    public abstract void applicationOnTerminate(Application application);

    /**
     * 第一次进入game在AC中OnCreate方法中执行。
     */
    public abstract void activityOnCreate(Activity act, Bundle savedInstanceState);

    /**
     * Abstract lifecycle hooks: each subclass decides what its SDK does at that point, and nothing
     * in the base class calls them.
     */
    public abstract void activityOnRestart(Activity act);

    public abstract void activityOnNewIntent(Activity act, Intent intent);

    public abstract void activityOnStart(Activity act);

    /**
     * Empty default, so subclasses that have nothing to show or hide can ignore it and others
     * override it.
     */
    public void setShowMI(boolean bShow) {

    }

    public abstract void activityOnResume(Activity act);

    public abstract void activityOnPause(Activity act);

    public abstract void activityOnStop(Activity act);

    public abstract void activityOnDestroy(Activity act);

    /**
     * requestCode, resultCode and data are handed through so the subclass can match results of
     * activities its SDK started.
     */
    public abstract void activityOnActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    /**
     * 登录初始化时重置本地记录的游戏时间。
     */
    public void initLogin(Activity act) {
        // Stored as the string "0" because addGameTime reads the value back with str2Int and adds
        // each interval to it; without this reset the preference would keep the total from the
        // previous login.
        SPUtil.setSP(act, "FZG_KEY_USER_GAME_TIME", "0");
    }

    /**
     * 具体sdk实现接口
     */
    public abstract void registerGame(Activity act, String gameId, String screenOrientation, InitCallback callback);

    /**
     * 具体sdk实现接口
     */
    public abstract void showLoginView(Activity act, LoginCallback callback);


    /**
     * 微信登录
     */
    public abstract void showLoginViewWx(Activity act, LoginCallback callback);

    /**
     * 显示用户中心
     */
    public void showUserCenter(Activity act) {

    }


    /**
     * 显示用户中心
     */
    public void showUserCenter(Activity act, String defaultIcon, String text) {

    }

    /**
     * 具体sdk实现接口
     */
    public abstract void switchAccount(Activity act);

    /**
     * 具体sdk实现接口
     */
    public abstract void setSwitchAccountCallback(Activity act, Callback callback);
    /**
     * addGameTime calls this while building both its return JSON and its request body, and again
     * inside a runnable posted to the main looper. Implementations are therefore called from more
     * than one place in one addGameTime cycle.
     */
    public abstract int getIsKid(Context ctx);

    /**
     * 在提交充值界面时候调用接口
     *
     * @param orderid 当前cp的订单号
     */
    public abstract void showPayView(Activity act, String orderid, String pid, String pname, String pmoney, String pext, String gameNotifyUrl, final PayCallback callback);


    /**
     * Overload without a game notify URL; whether it shares logic with the eight-argument version
     * is left to the subclass.
     */
    public abstract void showPayView(Activity act, String orderid, String pid, String pname, String pmoney, String pext, PayCallback callback);


    /**
     * 用户角色数据统计接口
     *
     * @param roleId           游戏用户角色id
     * @param roleName         游戏用户角色名称
     * @param serverId         区服的id
     * @param serverName       区服的名称
     * @param roleLevel        账号等级
     * @param roleExtra        额外信息
     */
    public abstract void setRoleInfo(Activity act, String roleId, String roleName, String serverId, String serverName, String roleLevel, String roleExtra);

    /**
     * 具体sdk实现接口
     */
    public abstract void showOutView(Activity act, final QuitCallback callback);


    public abstract void showSplashView(Activity act, SplashCallback callback);

    /**
     * 用户角色数据统计接口，额外信息为空
     *
     * @param roleId           游戏用户角色id
     * @param roleName         游戏用户角色名称
     * @param serverId         区服的id
     * @param serverName       区服的名称
     * @param roleLevel        账号等级
     */
    public void setRoleInfo(Activity act, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        // Delegates with an empty roleExtra, so a subclass only has to implement the
        // seven-argument version.
        setRoleInfo(act, roleId, roleName, serverId, serverName, roleLevel, "");
    }

    /**
     * 计算 native 库目录中指定文件的 md5；目录不存在时计算 apk 本身的 md5
     */
    public static String getFileMD5(Activity act, String fileName) {

        // Stays empty when the package lookup or hashing throws, because the catch below drops the
        // exception and this default is returned.
        String fileMD5 = "";
        try {
            // nativeLibraryDir is the app's native library folder. If it exists, only the named
            // file inside it is hashed. Otherwise the whole installed apk at sourceDir is hashed
            // and fileName is not used.
            File nativeFile = new File(act.getPackageManager().getApplicationInfo("" + act.getPackageName(), 0).nativeLibraryDir);
            // Start time in milliseconds, used only for the elapsed-time log line below.
            long second = System.currentTimeMillis();

            if (nativeFile.exists()) {
                File file = new File(nativeFile, fileName);
                fileMD5 = FileUtil.getFileMD5(file);
            } else {
                // fileName plays no part on this branch; the result is the hash of the apk itself.
                File sourceFile = new File(act.getPackageManager().getApplicationInfo("" + act.getPackageName(), 0).sourceDir);
                fileMD5 = FileUtil.getFileMD5(sourceFile);
            }

            LogDebugger.println("getFileMD5共用时间：" + (System.currentTimeMillis() - second));
        } catch (Exception e) {
        }
        return fileMD5;
    }




    /**
     * 计算游戏时间和获取是否成年的信息
     *
     * @param ctx
     * @param gameTime
     * @return 返回json串 gameTime:游戏总时间 isKid:是否未成年（1：未成年，0：成年）
     */
    @Deprecated
    public String addGameTime(Context ctx, int gameTime) {
        // Passes a null callback, so the server response still refreshes the stored online data
        // but never reaches the caller; the returned JSON is the same locally built string.
        return addGameTime(ctx, gameTime, null);
    }

    /**
     * 游戏侧边栏在线时间和疲劳等 登录成功后才会执行请求
     *
     * @param ctx
     * @param addTime 单位:秒  //小于0 或大于3601都以300秒计算
     * @param callback 返回 string 键值对  注意字符串 要转成Int型才能比较哦。
     *                 //onlineTime xx         返回总在线时间
     *                 //curfewStauts          宵禁状态 1是宵禁;0 不需要宵禁
     *                 //curfewMsg             宵禁时候返回 对应要显示文字
     *                 //addictionStatus       防沉迷状态1是防沉迷;0 不需要防沉迷
     *                 //addictionMsg          防沉迷提示内容
     *                 //gameTime :xx          玩游戏时长
     *                 //isKid：0成年 1未成年
     *                 //callback.callback(0,"",map);
     *                 //callback.callback(-1, e,null);
     * @return 返回多个key值的json串
     *
     * onlineTime xx         返回总在线时间
     * curfewStauts          宵禁状态 1是宵禁;0 不需要宵禁
     * curfewMsg             宵禁时候返回 对应要显示文字
     * addictionStatus       防沉迷状态1是防沉迷;0 不需要防沉迷
     * addictionMsg          防沉迷提示内容
     * gameTime             本地在线时间
     * isKid                 1未成年 0成年
     */
    public String addGameTime(Context ctx, int addTime, Callback callback) {
        // Returned synchronously, so it reflects the local counter and the online data cached by
        // the previous successful request, never the response to the request sent by this call.
        String returnStr = "";
        int gameTime = 0;
        // With no token, no user id or a null context, no time is added and no request is sent;
        // the fallback block at the end then returns a default JSON whose onlineTime and gameTime
        // are "0".
        if (!StringUtils.isNull(FZExtendSDKConfig.TOKEN) && !StringUtils.isNull(FZExtendSDKConfig.FZ_USER_ID) && ctx != null) {

            int time = addTime;
            // Clamps the interval: 0 to 3601 seconds is used as is, anything else, say -5 or 7200,
            // becomes 300 for both the local counter and the timeSlot sent to the server.
            if (addTime >= 0 && addTime <= 3601) {

            } else {
                System.out.println("addOnLineTime add Time error!!!");
                time = 300;
            }

            // Example: stored "600" plus addTime 60 gives 660, written back at once so the next
            // call builds on it. An empty stored value is handed to str2Int with 0 as the fallback
            // argument.
            gameTime = StringUtils.str2Int(SPUtil.getSP(ctx, "FZG_KEY_USER_GAME_TIME", ""), 0) + time;
            SPUtil.setSP(ctx, "FZG_KEY_USER_GAME_TIME", "" + gameTime);
            final String gameTimeStr = gameTime + "";
            // The cached online data is tagged with the user id it was fetched for; when a
            // different user is now logged in, the cache is ignored so that user does not get the
            // previous user's status.
            String oldUserId = SPUtil.getSP(ctx, "FZG_ONLINE_ID", "");
            String fzgOnlineData = SPUtil.getSP(ctx, "KEY_FZG_ONLINE_DATA", "");
            if ((!StringUtils.isNull(oldUserId)) && (!oldUserId.equals(FZExtendSDKConfig.FZ_USER_ID))) {//不同以前的用户 就清空
                fzgOnlineData = "";
            }
            try {
                JSONObject js;
                // With no usable cache a neutral status is built: onlineTime equals the local
                // counter, and the curfew and addiction flags are "0" with empty messages.
                if (StringUtils.isNull(fzgOnlineData)) {
                    js = new JSONObject();
                    js.put("onlineTime", gameTime + "");
                    js.put("curfewStauts", "0");
                    js.put("curfewMsg", "");
                    js.put("addictionStatus", "0");
                    js.put("addictionMsg", "");
                } else {
                    // Otherwise the cached server JSON is reused, so onlineTime and the status
                    // flags come from the last successful request.
                    js = new JSONObject(fzgOnlineData);
                }
                // gameTime and isKid are overwritten with current local values in both branches,
                // even on top of cached server data.
                js.put("gameTime", gameTimeStr);
                js.put("isKid", getIsKid(ctx) + "");
                // If the cached string fails to parse, returnStr stays empty and the fallback at
                // the end builds a default instead.
                returnStr = js.toString();
            } catch (Exception e) {
            }

            String strOnline = "";
            try {
                // Request body: identifiers from FZExtendSDKConfig, the clamped interval as
                // timeSlot and the client clock in seconds as sysTime, every value sent as a
                // string.
                JSONObject js = new JSONObject();
                js.put("userId", FZExtendSDKConfig.FZ_USER_ID + "");
                js.put("gameId", FZExtendSDKConfig.getGAMEID(ctx) + "");
                js.put("token", FZExtendSDKConfig.TOKEN + "");
                js.put("channelCode", ManifestUtil.getChannelCode());
                js.put("deviceId", FZExtendSDKConfig.getDeviceId() + "");
                js.put("isKid", getIsKid(ctx) + "");
                long currSecond = System.currentTimeMillis() / 1000;// 秒
                js.put("timeSlot", time + "");
                js.put("sysTime", "" + currSecond);
                strOnline = js.toString();
            } catch (Exception e) {
            }
            // gameTime is reassigned above, so a final copy is needed for the anonymous request
            // and its posted runnable to read the total.
            final int rGameTime = gameTime;
            // Online time goes to the log domain, while the version check and init use the SDK
            // domain.
            String url = FZExtendImpl.getLogDomain() + "/sdk/acc/online";


            // The request runs asynchronously; this method returns before any response, and the
            // callback fires later from one of the handlers below.
            RequestExecutor.doAsync(new PostRequest(url, "" + strOnline) {
                @Override
                protected void onSuccess(final Map data) {

                    // The server's status JSON arrives as a string under "data". When it is empty,
                    // the cache stays as it was and the callback is not called on this path.
                    String onlinetimeJsonStr = (String) data.get("data");
                    if (!StringUtils.isNull(onlinetimeJsonStr)) {//在线时间
                        // Cache and owner id are written together so that the user check above
                        // matches them on the next call.
                        SPUtil.setSP(ctx, "KEY_FZG_ONLINE_DATA", "" + onlinetimeJsonStr);
                        SPUtil.setSP(ctx, "FZG_ONLINE_ID", "" + FZExtendSDKConfig.FZ_USER_ID);
                        if (callback != null) {
                            // Posting to the main looper runs the callback on the main thread
                            // whatever thread delivered the response.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("onlineTime", JsonUtils.getValue("" + onlinetimeJsonStr, "onlineTime"));//返回时间
                                        map.put("curfewStauts", JsonUtils.getValue("" + onlinetimeJsonStr, "curfewStauts"));
                                        map.put("curfewMsg", JsonUtils.getValue("" + onlinetimeJsonStr, "curfewMsg"));
                                        map.put("addictionStatus", JsonUtils.getValue("" + onlinetimeJsonStr, "addictionStatus"));
                                        map.put("addictionMsg", JsonUtils.getValue("" + onlinetimeJsonStr, "addictionMsg"));
                                        // gameTime is the local total at request time, while isKid
                                        // is read again when the runnable runs.
                                        map.put("gameTime", rGameTime + "");
                                        map.put("isKid", getIsKid(ctx) + "");
                                        callback.callback(0, "", map);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                protected void onFailure(final Map data) {
                    // Default text used when the failure carries no msg, including when the data
                    // map is null.
                    String errMsg = "无法连接服务器，请检查网络设置。";
                    if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
                        errMsg = (String) data.get("msg");
                    }
                    final String msg = errMsg;
                    if (data != null && !StringUtils.isNull((String) data.get("code"))) {
                        String code = (String) data.get("code");
                        // Server code "1003" is reported as -103 and returns here; every other
                        // failure becomes -1 with the same message.
                        if ("1003".equals(code)) {
                            if (callback != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.callback(-103, "" + msg, null);
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.callback(-1, "" + msg, null);
                                }
                            }
                        });
                    }
                }
            });
        }

        if (StringUtils.isNull(returnStr)) {
            try {
                JSONObject js = new JSONObject();
                js.put("onlineTime", gameTime + "");
                js.put("curfewStauts", "0");
                js.put("curfewMsg", "");
                js.put("addictionStatus", "0");
                js.put("addictionMsg", "");
                js.put("gameTime", gameTime + "");
                js.put("isKid", getIsKid(ctx) + "");
                returnStr = js.toString();
            } catch (Exception e) {
            }
        }

        return returnStr;
    }


    /**
     * 检查游戏版本信息。对更新
     *
     * @param act
     * @param callback
     *                 callback.callback(0,"",map);
     *                 key=needUpdate      是否需要更新
     *                 key=versionName     最新版本名字
     *                 key=versionDes      最新版本描述
     *                 key=downloadUrl     最新版本下载地址
     *                 callback.callback(-1, e,null);
     */
    public void getGameVersionInfo(final Activity act, final Callback callback) {

        // Version-check body: game id, channel code, device id, the installed versionCode as a
        // string and the client clock in seconds.
        String versionPostStr = "";
        try {
            JSONObject js = new JSONObject();
            js.put("gameId", FZExtendSDKConfig.GAME_ID);
            js.put("channelCode", ManifestUtil.getChannelCode());
            js.put("deviceId", FZExtendSDKConfig.getDeviceId() + "");
            js.put("versionCode", ManifestUtil.getApkVersionCode(act) + "");
            long currSecond = System.currentTimeMillis() / 1000;// 秒
            js.put("sysTime", "" + currSecond);
            versionPostStr = js.toString();
        } catch (Exception e) {
        }

        // The version check goes to the SDK domain, unlike addGameTime, which reports to the log
        // domain.
        String url = FZExtendImpl.getSdkDomain() + "/sdk/basic/gversion";
        RequestExecutor.doAsync(new PostRequest(url, "" + versionPostStr) {
            @Override
            protected void onSuccess(Map data) {
                final String versionJsonStr = (String) data.get("data");
                // An empty "data" field on success fails as below. Server keys are renamed, for
                // example update_need becomes needUpdate.
                if (!StringUtils.isNull(versionJsonStr)) {//版本信息
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("needUpdate", JsonUtils.getValue("" + versionJsonStr, "update_need"));//是否需要更新
                                map.put("versionName", JsonUtils.getValue("" + versionJsonStr, "version_name_last"));
                                map.put("versionDes", JsonUtils.getValue("" + versionJsonStr, "version_des"));
                                map.put("downloadUrl", JsonUtils.getValue("" + versionJsonStr, "download_url"));
                                callback.callback(0, "", map);
                            }
                        }
                    });
                } else {
                    onFailure(data);
                }
            }

            @Override
            protected void onFailure(Map data) {
                String errMsg = "无法连接服务器，请检查网络设置。";
                if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
                    errMsg = (String) data.get("msg");
                }
                final String msg = errMsg;
                // The runnable is posted even with a null callback, and the null check happens
                // inside it when it runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(-1, "" + msg, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 读取 渠道信息
     */
    public String getChannelCode(Activity act) {
        // ManifestUtil holds the rule: meta-data FZG_CHANNEL_CODE, else "ca001".
        return ManifestUtil.getChannelCode(act);
    }

    /**
     * Forwards to FZExtendSDKConfig. getSdkDomain reads WEB_DOMAIN and getLogDomain reads
     * LOG_DOMAIN, and the request helpers here put their paths after these values.
     */
    public static void setSdkDomain(String url) {
        FZExtendSDKConfig.setSdkDomain(url);
    }

    public static String getSdkDomain() {
        return FZExtendSDKConfig.WEB_DOMAIN;
    }

    public static String getLogDomain() {
        return FZExtendSDKConfig.LOG_DOMAIN;
    }

    /**
     * 是否是fz渠道进入 即是fz包 进入
     */
    public static boolean isFzSDK() {
        // The base class answers false; as a static method it cannot be overridden per subclass,
        // only hidden by a same-named static in a subclass.
        return false;
    }

    /**
     * 方法注释：获取手机配置参数
     */
    public static String getPhoneConfig(Activity act) {
        return FZExtendSDKConfig.getPhoneConfig(act);
    }

    /**
     * 微信分享
     */
    public static void shareWX(Activity act, String title, String content, Bitmap bitmap, String url, int flag, Callback callback) {
        // Static forwards to FZExtendSDKConfig with arguments unchanged; flag is passed through
        // without being read here.
        FZExtendSDKConfig.shareWX(act, title, content, bitmap, url, flag, callback);
    }

    /**
     * 分享
     */
    public static void shareOS(Activity act, String title, String content, Bitmap bitmap, String url, Callback callback) {
        FZExtendSDKConfig.shareOS(act, title, content, bitmap, url, callback);
    }

    /**
     * 方法注释：读取 manifest 中的 meta-data
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            // Prefix stripped from meta-data values: a stored "value=12345" comes back as "12345",
            // and values without the prefix are returned unchanged.
            String VALUE = "value=";
            // Without GET_META_DATA the metaData bundle is not filled in. A missing key, an empty
            // value or any exception, such as a null bundle, returns null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String msg = ai.metaData.getString(key);
            if (!StringUtils.isNull(msg)) {
                if (msg.startsWith(VALUE)) {
                    msg = msg.substring(VALUE.length());
                }
                return msg;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 微信登录的具体sdk实现接口
     *
     * @return
     */
    public abstract String getWxAppid(Activity act);

    /**
     * 微信支付结果回调
     */
    public abstract void sendMsgWxPayResult(Activity act, Object result);

    /**
     * 获取公告内容
     *
     * @param ctx
     * @return "{}"
     */
    public String getMaintenanceConfig(Context ctx) {
        if (ctx != null) {
            // Reads the config JSON that initChannel saved and returns its maintain_notice field;
            // a null context or an empty field gives "{}".
            String configJson = SPUtil.getSP(ctx, "fzg_sdk_configs_json", "");
            String maintain_notice = JsonUtils.getValue(configJson, "maintain_notice");
            if (!StringUtils.isNull(maintain_notice)) {
                return maintain_notice;
            }
        }
        return "{}";
    }

    /**
     * 具体sdk实现接口
     */
    public abstract void shareQQ(Activity act, String title, String content, Bitmap bitmap, String url, Callback callback);

    /**
     * 具体sdk实现接口
     */
    public abstract void shareWb(Activity act, String title, String content, Bitmap bitmap, String url, Callback callback);


    /**
     * 用户协议信息等初始化
     */
    public void initChannel(final Activity act, final InitCallback callback) {
        // Init body: channel code, game id, installed version code and the client clock in
        // seconds, using this endpoint's key names game_id and version.
        String initPostStr = "";
        try {
            JSONObject js = new JSONObject();
            js.put("channelCode", ManifestUtil.getChannelCode(act));
            js.put("game_id", FZExtendSDKConfig.getGAMEID(act));
            js.put("version", ManifestUtil.getApkVersionCode(act) + "");
            long currSecond = System.currentTimeMillis() / 1000;// 秒
            js.put("sysTime", "" + currSecond);
            initPostStr = js.toString();
        } catch (Exception e) {
        }
        LogDebugger.println("initAction initStr " + initPostStr);
        String initURL = FZExtendImpl.getSdkDomain() + "/sdk/basic/init";
        RequestExecutor.doAsync(new PostRequest(initURL, "" + initPostStr) {
            @Override
            protected void onSuccess(Map data) {
                final String dataJson = (String) data.get("data");
                if (!StringUtils.isNull(dataJson)) {//配置信息
                    // The whole data string replaces any earlier config under fzg_sdk_configs_json
                    // before the callback hears of success, so getMaintenanceConfig can already
                    // read it inside onSuccess.
                    SPUtil.setSP(act, "fzg_sdk_configs_json", "" + dataJson);
                    if (callback != null) {
                        // Callbacks here run through act.runOnUiThread rather than a main-looper
                        // handler, so they are tied to the activity passed in.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                } else {
                    // An empty data field on a successful response is reported as onFailed, the
                    // same as a network failure, and nothing is stored.
                    if (callback != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                }
            }

            @Override
            protected void onFailure(Map data) {
                System.out.println("init onFailure ");
                if (callback != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        });
    }


}
