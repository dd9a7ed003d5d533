/*
 * Bridges a Unity game and FZExtendSDK. Every lifecycle callback of the activity is passed on to
 * the matching SDK hook. Methods called from the game start SDK actions, and their callbacks
 * answer through UnitySendMessage to the "FzSdkManager" object. Each answer names one of the
 * method-name constants and carries a string payload: JSON, "1"/"0", or empty. showLoginView,
 * showLoginViewWx and switchAccount each register the switch-account callback before acting, so an
 * account change can be reported to the game.
 */
package com.jalrito.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONObject;

public class SDKActivity extends UnityPlayerActivity {
    /**
     * Set by the first onCreate and cleared in onDestroy.
     */
    private boolean isOnCreate = false;

    /**
     * Names of methods on the FzSdkManager object that the callbacks invoke; each string must
     * match the receiving Unity script exactly.
     */
    private static final String LoginGameSucceed = "onLoginGameSucceed";
    private static final String LoginGameFailed = "onLoginGameFailed";
    private static final String PurchaseProductSucceed = "onPurchaseProductSucceed";
    private static final String PurchaseProductFailed = "onPurchaseProductFailed";
    private static final String PurchaseProductUnknow = "onPurchaseProductUnknow";
    private static final String QuitApplication = "onQuitApplication";
    private static final String QuitApplicationCancel = "onQuitApplicationCancel";
    private static final String ADD_GAMETIME_CALLBACK = "onAddGameTimeCallBack";
    private static final String SwitchAccountCallback = "onSwitchAccountCallback";
    private static final String ShareScreenShotCallback = "onShareSucceedCallBack";
    private static final String CheckVersionInfo = "onGetVersionInfoCallBack";

    protected void onCreate(Bundle savedInstanceState){
        // A second onCreate on the same instance before onDestroy is skipped entirely, including
        // the super call and the SDK hook.
        if (!isOnCreate){
            isOnCreate = true;
            super.onCreate(savedInstanceState);
            FZExtendSDK.getInstance().activityOnCreate(this, savedInstanceState);
        }
    }

    void initFzSDK(String game_id, String sdk_Domain, int screen_dir){
        // An empty domain leaves the SDK domain untouched; sdk_Domain must not be null, since
        // length() is called on it.
        if (sdk_Domain.length() != 0) {
            FZExtendSDK.setSdkDomain(sdk_Domain);
        }

        FZExtendSDK.getInstance().registerGame(this, game_id, "landscape", new InitCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Each lifecycle override calls super first, then hands the same arguments to the matching
     * FZExtendSDK hook.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FZExtendSDK.getInstance().activityOnNewIntent(this, intent);
    }

    @Override
    protected void onStart(){
        super.onStart();
        FZExtendSDK.getInstance().activityOnStart(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        FZExtendSDK.getInstance().activityOnRestart(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        FZExtendSDK.getInstance().activityOnResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        FZExtendSDK.getInstance().activityOnPause(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        FZExtendSDK.getInstance().activityOnStop(this);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        FZExtendSDK.getInstance().activityOnDestroy(this);
        // Cleared after the SDK hook so that this instance's onCreate runs in full again if it is
        // called after destroy.
        isOnCreate = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FZExtendSDK.getInstance().activityOnActivityResult(this, requestCode, resultCode, data);
    }

    public void showSplashView() {
        FZExtendSDK.getInstance().showSplashView(this, new SplashCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailed() {
            }
        });
    }

    public void showLoginView() {
        // Registered before login so that a later account switch is reported to the game.
        setSwitchAccountCallback();
        FZExtendSDK.getInstance().showLoginView(this, new LoginCallback() {
            public void callback(int code, String msg, Map<String, String> map) {
                // Code 0 is success and the map should hold userid, token and channel; a missing
                // key becomes the text null inside quotes, e.g. "userid": "null".
                if (code == 0) {
                    String userid = map.get("userid");
                    String token = map.get("token");
                    String channel = map.get("channel");
                    // Built by concatenation; for userid 42, token abc and channel 7 the payload
                    // is {"userid": "42","token": "abc","channel": "7"}.
                    String pStr = "{\"userid\": \"" + userid + "\",\"token\": \"" + token + "\",\"channel\": \"" + channel + "\"}";
                    UnityPlayer.UnitySendMessage("FzSdkManager", LoginGameSucceed, pStr);
                } else {
                    UnityPlayer.UnitySendMessage("FzSdkManager", LoginGameFailed, "");
                }
            }
        });
    }

    /**
     * Same flow and payloads as showLoginView, but started through the SDK's Wx login entry.
     */
    public void showLoginViewWx(){
        setSwitchAccountCallback();
        FZExtendSDK.getInstance().showLoginViewWx(this, new LoginCallback() {
            public void callback(int code, String msg, Map<String, String> map) {
                if (code == 0) {
                    String userid = map.get("userid");
                    String token = map.get("token");
                    String channel = map.get("channel");
                    String pStr = "{\"userid\": \"" + userid + "\",\"token\": \"" + token + "\",\"channel\": \"" + channel + "\"}";
                    UnityPlayer.UnitySendMessage("FzSdkManager", LoginGameSucceed, pStr);
                } else {
                    UnityPlayer.UnitySendMessage("FzSdkManager", LoginGameFailed, "");
                }
            }
        });
    }

    public void addGameTime(int time) {
        FZExtendSDK.getInstance().addGameTime(this, time, new Callback() {

            @Override
            public void callback(int code, String msg, Map<String, String> map) {
                // Only code 0 produces a message; for any other code the game receives nothing.
                if (code == 0) {
                    if (map != null) {
                        String onlineTime = map.get("onlineTime");
                        String curfewStauts = map.get("curfewStauts");
                        String curfewMsg = map.get("curfewMsg");
                        String addictionStatus = map.get("addictionStatus");
                        String addictionMsg = map.get("addictionMsg");
                        String gameTime = map.get("gameTime");
                        String isKid = map.get("isKid");

                        try {
                            // JSONObject.put with a null value removes the key, so map entries
                            // that are missing are left out of the JSON.
                            JSONObject obj = new JSONObject();

                            obj.put("onlineTime", onlineTime);
                            obj.put("curfewStauts", curfewStauts);
                            obj.put("curfewMsg", curfewMsg);
                            obj.put("addictionStatus", addictionStatus);
                            obj.put("addictionMsg", addictionMsg);
                            obj.put("gameTime", gameTime);
                            obj.put("isKid", isKid);

                            String pStr = obj.toString();
                            UnityPlayer.UnitySendMessage("FzSdkManager", ADD_GAMETIME_CALLBACK, pStr);
                        } catch (Exception e) {
                            // "0" tells the game the payload could not be built; the same "0" is
                            // sent when the map is null.
                            UnityPlayer.UnitySendMessage("FzSdkManager", ADD_GAMETIME_CALLBACK, "0");
                        }
                    } else {
                        UnityPlayer.UnitySendMessage("FzSdkManager", ADD_GAMETIME_CALLBACK, "0");
                    }
                }
            }
        });
    }

    private void setSwitchAccountCallback() {
        FZExtendSDK.getInstance().setSwitchAccountCallback(this, new Callback() {

            @Override
            public void callback(int code, String msg, Map<String, String> map) {
                if (code == 0) {
                    // The game receives the same empty message whatever the code.
                    UnityPlayer.UnitySendMessage("FzSdkManager", SwitchAccountCallback, "");
                } else {
                    UnityPlayer.UnitySendMessage("FzSdkManager", SwitchAccountCallback, "");
                }
            }
        });
    }

    public void setRoleInfo(String roleId, String roleName, String serviceAreaId, String serviceAreaName, String roleLevel){
        FZExtendSDK.getInstance().setRoleInfo(this, roleId, roleName, serviceAreaId, serviceAreaName, roleLevel);
    }

    public void showQuitView() {
        // onQuit and onCancel map to QuitApplication and QuitApplicationCancel; this code does not
        // close the app itself.
        FZExtendSDK.getInstance().showOutView(this, new QuitCallback() {
            @Override
            public void onQuit() {
                UnityPlayer.UnitySendMessage("FzSdkManager", QuitApplication, "");
            }
            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage("FzSdkManager", QuitApplicationCancel, "");
            }
        });
    }


    public void showPayView(String orderId, String pId, String pName, String money, String extInfo, String gameNotifyUrl) {
        Log.d("SDKActivity", "showPayView orderId = "+orderId+" pName "+pName+" money "+money);
        FZExtendSDK.getInstance().showPayView(this, orderId, pId, pName, money, extInfo, gameNotifyUrl, new PayCallback() {
            public void onPayFinish(Context context, int code, String msg, String pJsonStr) {
                // Codes 0, -1 and 1 map to success, failure and unknown; any other code sends
                // nothing, and each message carries an empty string, with the details only in the
                // logs.
                if (code == 0) {
                    try {
                        UnityPlayer.UnitySendMessage("FzSdkManager", PurchaseProductSucceed, "");
                        Log.d("SDKActivity", "onPaySuccess code = "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                    } catch (Exception e) {
                    }
                } else if (code == -1) {
                    try {
                        UnityPlayer.UnitySendMessage("FzSdkManager", PurchaseProductFailed, "");
                        LogDebugger.println("onPayFail code = "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                    } catch (Exception e) {
                    }
                } else if (code == 1) {
                    try {
                        UnityPlayer.UnitySendMessage("FzSdkManager", PurchaseProductUnknow, "");
                        LogDebugger.println("onPayUnknown code = "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public String getChannelCode() {
        return FZExtendSDK.getInstance().getChannelCode(this);
    }

    public boolean isYYB() {
        return FZExtendSDK.isYSDKChannel();
    }

    void setShowMI(boolean enable) {
        FZExtendSDK.getInstance().setShowMI(enable);
    }

    void showUserCenter(){
        FZExtendSDK.getInstance().showUserCenter(this);
        Log.d("SDKActivity", "showUserCenter");
    }


    public void getGameVersionInfo() {
        FZExtendSDK.getInstance().getGameVersionInfo(this, new Callback() {

            @Override
            public void callback(int code, String msg, Map<String, String> map) {
                // On code 0 the four fields are sent as JSON; a JSON error drops the message, and
                // a nonzero code is only logged, so in both cases the game gets no
                // CheckVersionInfo call.
                if (code == 0) {
                    String needUpdate = map.get("needUpdate");
                    String versionName = map.get("versionName");
                    String versionDes = map.get("versionDes");
                    String downloadUrl = map.get("downloadUrl");
                    try {
                        JSONObject obj = new JSONObject();

                        obj.put("needUpdate", needUpdate);
                        obj.put("versionName", versionName);
                        obj.put("versionDes", versionDes);
                        obj.put("downloadUrl", downloadUrl);

                        String pStr = obj.toString();
                        Log.d("SDKActivity", "获取版本信息 SendMessage: "+pStr);
                        UnityPlayer.UnitySendMessage("FzSdkManager", CheckVersionInfo, pStr);
                    } catch (Exception e) {
                    }
                    Log.d("SDKActivity", "获取版本信息 needUpdate "+needUpdate+" versionName "+versionName+"\n versionDes "+versionDes+"\n downloadUrl"+downloadUrl);

                } else {
                    Log.d("SDKActivity", "获取版本信息失败");
                }
            }
        });
    }
    public boolean isFzSDK() {
        return FZExtendSDK.isFzSDK();
    }
    //系统分享截屏
    public void SystemShareScreenShot(String targetText,String targetUrl,String imgPath) {
        // decodeFile returns null when the file cannot be read or decoded, and that null bitmap is
        // passed on to shareOS.
        Bitmap btm = BitmapFactory.decodeFile(imgPath);
        FZExtendSDK.shareOS(this, "title", "detail", btm, null,
                new Callback() {
                    @Override
                    public void callback(int code, String msg,
                                         Map<String, String> map) {
                        // The game receives "1" for code 0 and "0" for every other code.
                        if(code==0){
                            UnityPlayer.UnitySendMessage("FzSdkManager",ShareScreenShotCallback, "1");
                        }else{
                            UnityPlayer.UnitySendMessage("FzSdkManager",ShareScreenShotCallback, "0");
                        }
                    }
                });
    }
    public void switchAccount() {
        // Registers the switch callback again before asking the SDK to switch, so the result
        // reaches the game even if no login view was shown first.
        setSwitchAccountCallback();
        FZExtendSDK.getInstance().switchAccount(this);
    }
}
