/*
 * Connects a game to the UC game SDK and to a backend reached through getSdkDomain(). registerGame
 * stores the config, creates the main-thread handler and either starts UC init or shows a
 * no-network dialog. Events from UC arrive on the receiver, which is registered in
 * activityOnCreate, and each result is posted through that handler to the stored callbacks. On
 * login the UC sid is exchanged at /sdk/channel/ucuid for a userId and a token kept in
 * FZExtendSDKConfig.TOKEN, which payment and role reporting later send. The handler exists only
 * after registerGame, so registerGame must run before any event arrives or switchAccount is
 * called.
 */
package com.fz.gamesdk.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.impl.FZExtendImpl;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.network.RequestExecutor;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FZExtendSDK extends FZExtendImpl {
	
	final String TAG = "FZExtendSDK";
	public static final String SCREEN_PORTRAIT = "portrait";
	public static final String SCREEN_LANDSCAPE = "landscape";
	/**
	 * Singleton slot, filled on the first getInstance call.
	 */
	static FZExtendSDK sdk = null;
	boolean isLogin = false;
	Callback switchCallback;
	LoginCallback loginCallback;
	QuitCallback mQuitCallback;
	PayCallback mPayCallback;
	InitCallback initCallback;
	/**
	 * Activity from the latest showPayView call, which the pay results report back to.
	 */
	Activity activity;
	/**
	 * ucSdkInit checks only for "portrait"; any other value, including the default, selects
	 * landscape.
	 */
	String screenOrientation = SCREEN_LANDSCAPE;
	private Handler handler;
	/**
	 * The order_data from the most recent createorder response, returned to the game when the user
	 * leaves UC payment.
	 */
	String order_data;
	SDKEventReceiver receiver = new SDKEventReceiver() {
		@Subscribe(event=1)
		private void onInitSucc(){
			LogDebugger.println(TAG + " onInitSucc");
			// initCallback is read when the Runnable runs, so it is the callback from the latest
			// registerGame.
			handler.post(new Runnable() {
                @Override
			    public void run() {
					if(initCallback!=null){
						initCallback.onSuccess();
					}
                }
            });					
		}
					
		@Subscribe(event=2)
		private void onInitFailed(String desc){
			LogDebugger.println(TAG + " onInitFailed");
			handler.post(new Runnable() {
                @Override
			    public void run() {
					if(initCallback!=null){
						initCallback.onFailed();
					}
                }
            });					
		}
				
		@Subscribe(event=4)
		private void onLoginSucc(String sid){
			LogDebugger.println(TAG + " onLoginSucc");
			// Clearing the token first means a failed exchange leaves no token from an earlier
			// login for pay or role calls to send.
			FZExtendSDKConfig.TOKEN = "";
			String body = "";
			// If building the JSON throws, body stays empty and the request is still sent.
			try {
				JSONObject obj = new JSONObject();
				obj.put("gameId", FZExtendSDKConfig.getGAMEID());
				obj.put("channelCode", ManifestUtil.getChannelCode());
				obj.put("deviceId", "" + FZExtendSDKConfig.getDeviceId());
				obj.put("otherToken", "" + sid);
				// otherAppid is read from the FZG_OTHER_GAME_ID metadata in registerGame.
				obj.put("otherGameId", otherAppid);
				// Time is sent in whole seconds, so 123456 ms becomes "123".
				obj.put("sysTime", "" + (System.currentTimeMillis() / 1000));
				body = obj.toString();
			} catch (Exception e) {}
			PostRequest postRequest = new PostRequest(getSdkDomain() + "/sdk/channel/ucuid", body) {     
	            @SuppressWarnings("rawtypes")
	            @Override
	            protected void onSuccess(Map data) { 
	            	String dataStr = (String) data.get("data");
	            	// A non-empty data field reaches loginCallback with code 0 and userid, token and
	            	// channel; without one the login fails as below.
	            	if(!StringUtils.isNull(dataStr)) {
	    				FZExtendSDKConfig.FZ_USER_ID = JsonUtils.getValue(dataStr, "userId");
	    				// Kept in an inherited field; this class does not read it.
	    				fzOnline_up_percent = JsonUtils.getValue(dataStr, "online_up_percent");
	            		String token = JsonUtils.getValue(dataStr, "token");
	            		String userId = JsonUtils.getValue(dataStr, "userId");
	        			FZExtendSDKConfig.TOKEN = token;
	            		handler.post(new Runnable() {
	            			public void run() {
	            				Map<String,String> data = new HashMap<String,String>();
	            				data.put("userid", userId);
	            				data.put("token", token);
	            				data.put("channel", ManifestUtil.getChannelCode());
	            				if(loginCallback!=null){
	            					loginCallback.callback(0, "", data);
	            				}
	            			}
	            		});
	    			} else {
	    				// Passing the same map on means a msg field in a response without data
	    				// still becomes the error text.
	    				onFailure(data);
	    			}
	            }

	            @SuppressWarnings("rawtypes")
	            protected void onFailure(Map data) {            	
	            	final String msg;
	        		// Uses the server's msg when present and non-empty; otherwise a fixed network
	        		// error text. The game gets code -1 and null data.
	        		if(data!=null&&!StringUtils.isNull((String) data.get("msg")))
	        			msg = (String) data.get("msg");
	        		else
	                    msg = "无法连接服务器，请检查网络设置。";
	                handler.post(new Runnable() {
	        			public void run() {
	        				if(loginCallback!=null){
	        					loginCallback.callback(-1, "" + msg, null);
	        				}
	        			}
	        		});
	            }      

	        };
	        RequestExecutor.doAsync(postRequest);
		}
				
		@Subscribe(event=5)
		private void onLoginFailed(String desc){
			LogDebugger.println(TAG + " onLoginFailed");
     		handler.post(new Runnable() {
    			public void run() {
    				if(loginCallback!=null){
    					// Code 1 marks a closed UC login window, apart from -1 for a failed
    					// exchange with the backend.
    					loginCallback.callback(1, "登录窗口关闭。", null);
    				}
    			}
    		});
		}
					
		@Subscribe(event=7)
		private void onCreateOrderSucc(OrderInfo orderInfo){
			// Only logged; the pay callback is not called here.
			LogDebugger.println(TAG + " onCreateOrderSucc " + orderInfo);
		}
					
		@Subscribe(event=8)
		private void onPayUserExit(OrderInfo orderInfo){
			LogDebugger.println(TAG + " onPayUserExit " + orderInfo);
     		handler.post(new Runnable() {
    			public void run() {
    				if(mPayCallback!=null){
    					// Code 1 with the stored order_data, which is null if no createorder
    					// response has set it yet.
    					mPayCallback.onPayFinish(activity, 1, "", order_data);
    				}
    			}
    		});
		}
					
		@Subscribe(event=13)
		private void onLogoutSucc(){
			// Logout results are only logged and reach no game callback.
			LogDebugger.println(TAG + " onLogoutSucc ");
		}
						
		@Subscribe(event=14)
		private void onLogoutFailed(){
			LogDebugger.println(TAG + " onLogoutFailed ");
		}
						
		@Subscribe(event=15)
		private void onExit(String msg){
			LogDebugger.println(TAG + " onExit ");
			try {
                // Without a quit callback the process ends itself. With one, the game decides what
                // to do.
                handler.post(new Runnable() {
                    public void run() {
                    	if(mQuitCallback!=null){
                    		mQuitCallback.onQuit();
                    	}else{
    						android.os.Process.killProcess(android.os.Process.myPid());
    						System.exit(0);
                    	}
                    }
                });
			} catch (Exception e) {}
		}
						
		@Subscribe(event=16)
		private void onExitCanceled(String msg){
			LogDebugger.println(TAG + " onExitCanceled ");
			try {
                handler.post(new Runnable() {
                    public void run() {
                    	if(mQuitCallback!=null){
                    		// Cancelling the UC exit dialog only informs the callback, if one is
                    		// set.
                    		mQuitCallback.onCancel();
                    	}
                    }
                });
			} catch (Exception e) {}
		}
	};

	public FZExtendSDK(){

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static FZExtendSDK getInstance(){

		if(sdk==null){
			sdk = new FZExtendSDK();
		}

		return sdk;
	}

	public static boolean isYSDKChannel(){
		return false;
	}
	
	public int getIsKid(Context context){
		return 0;
	}

	@SuppressWarnings("static-access")
	@Override
	public void applicationOnCreate(Application application) {}

	@Override
	public void applicationOnTerminate(Application application) {}

	@Override
	public void activityOnCreate(Activity act, Bundle savedInstanceState) {
		// UC events reach the receiver only from here until activityOnDestroy unregisters it.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
	}

	@Override
	public void activityOnNewIntent(Activity act, Intent intent) {
	}

	@Override
	public void activityOnStart(Activity act) {}

	@Override
	public void activityOnRestart(Activity act) {}

	@Override
	public void activityOnResume(Activity act) {}

	@Override
	public void activityOnPause(Activity act) {}

	@Override
	public void activityOnStop(Activity act) {}

	@Override
	public void activityOnDestroy(Activity act) {
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
	}
	
	@Override
	public void activityOnActivityResult(Activity act,
			int requestCode, int resultCode, Intent data) {
		// The result of the settings screen, opened by the no-network dialog with request code 0,
		// restarts UC init.
		if (requestCode == 0) {
			ucSdkInit(act, null);
		}
	}

	/**
	 * Reads the UC game id from metadata again; a missing or non-numeric value becomes 0 through
	 * str2Int. pullUpInfo is not read.
	 */
	private void ucSdkInit(final Activity act, String pullUpInfo) {
		otherAppid = "" + getMetaDataString(act, "FZG_OTHER_GAME_ID");
		ParamInfo gameParamInfo = new ParamInfo();
		LogDebugger.println(TAG + " appid " + otherAppid);
		gameParamInfo.setGameId(StringUtils.str2Int(otherAppid, 0));
		if (SCREEN_PORTRAIT.equals(screenOrientation)) {                                            
			gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		} else {
			gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		}
		
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		try {
			UCGameSdk.defaultSdk().initSdk(act, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void registerGame(final Activity act, final String game_id,
			final String screenOrientation, final InitCallback initCallback) {
		
		// screenOrientation is stored and the handler and initCallback are set before UC init, so
		// init events that arrive later can post to the handler and reach the callback.
		FZExtendSDKConfig.init(act, game_id, screenOrientation);
		FZExtendSDKConfig.setGAMEID(act, game_id);
		this.screenOrientation = screenOrientation;
		handler = new Handler(Looper.getMainLooper());
		this.initCallback = initCallback;
		otherAppid = "" + getMetaDataString(act, "FZG_OTHER_GAME_ID");
		// With no network a dialog appears instead of init. Its settings button uses request code
		// 0, which activityOnActivityResult answers by starting init. Its other button exits the
		// process.
		if (!APNUtil.isNetworkAvailable(act)) {
	        AlertDialog.Builder ab = new AlertDialog.Builder(act);  
	        ab.setMessage("网络未连接,请设置网络");  
	        ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                    Intent intent = new Intent(Settings.ACTION_SETTINGS);  
	                    act.startActivityForResult(intent,0);  
	                }  
	            });  
	        ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {    
	            	System.exit(0);
	            }  
	        });  
	        ab.show();
		}else{
			ucSdkInit(act, null);
		}
	}
	
	@Override
	public void showLoginView(final Activity act, final LoginCallback callback) {
		// Stored before login starts, so onLoginSucc and onLoginFailed find it.
		this.loginCallback = callback;
		initLogin(act);
		try{
			UCGameSdk.defaultSdk().login(act,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showLoginViewWx(Activity act, LoginCallback callback) {
	}

	/**
	 * There is no splash screen: onSuccess is only posted to the main thread.
	 */
	@Override
	public void showSplashView(Activity act, final SplashCallback callback) {		
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
            public void run() {
            	if(callback!=null){
					callback.onSuccess();
				}
            }
        });
	}

	@Override
	public void showPayView(Activity act, String orderid, String pid,
			String pname, String pmoney, String pext, PayCallback callback) {
		// Delegates with an empty gameNotifyUrl.
		showPayView(act, orderid, pid, pname, pmoney, pext, "", callback);
	}
	
	@Override
	public void showPayView(final Activity act, String orderid, String pid,
			String pname, String pmoney, String pext, String gameNotifyUrl, PayCallback callback) {
		// Callback and activity go into fields because the async response and the UC pay events
		// read them later.
		mPayCallback = callback;
		activity = act;
		otherAppid = "" + getMetaDataString(act, "FZG_OTHER_GAME_ID");
		String body = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("gameId", FZExtendSDKConfig.getGAMEID());
			obj.put("channelCode", ManifestUtil.getChannelCode());
			// The token comes from the last successful login. It is empty after a failed exchange
			// and reads "null" if no login has stored one.
			obj.put("token", "" + FZExtendSDKConfig.TOKEN);
			obj.put("gameOrderId", ""+orderid);
			obj.put("gorderPid", ""+pid);
			obj.put("gameNotifyUrl", gameNotifyUrl);
			obj.put("pName", pname);
			obj.put("money", pmoney);
			obj.put("extInfo", ""+pext);
			obj.put("sysTime", "" + (System.currentTimeMillis() / 1000));
			body = obj.toString();
		} catch (Exception e) {}
		PostRequest postRequest = new PostRequest(getSdkDomain() + "/sdk/channel/createorder", body) {     
            @SuppressWarnings("rawtypes")
            @Override
            protected void onSuccess(final Map data) { 
            	String dataStr = (String) data.get("data");
            	if(!StringUtils.isNull(dataStr)) {
    				// order_data is kept for onPayUserExit. order_info is a nested JSON string,
    				// parsed field by field below.
    				order_data = JsonUtils.getValue(dataStr, "order_data");
    				String order_info = JsonUtils.getValue(dataStr, "order_info");
    				final String accountId = JsonUtils.getValue(order_info, "accountId");
    				final String amount = JsonUtils.getValue(order_info, "amount");
    				final String callbackInfo = JsonUtils.getValue(order_info, "callbackInfo");
    				final String cpOrderId = JsonUtils.getValue(order_info, "cpOrderId");
    				final String notifyUrl = JsonUtils.getValue(order_info, "notifyUrl");
    				final String sign = JsonUtils.getValue(order_info, "sign");
    				final String signType = JsonUtils.getValue(order_info, "signType");
    				// The UC pay call is made on the main thread through the handler.
    				handler.post(new Runnable(){
    					@Override
    					public void run(){
    						Map<String,String> paramMap = new HashMap<String,String>();
    						paramMap.put("callbackInfo", "" + callbackInfo);
    						paramMap.put("notifyUrl", "" + notifyUrl);
    						paramMap.put("amount", "" + amount);
    						paramMap.put("cpOrderId", "" + cpOrderId);
    						paramMap.put("accountId", "" + accountId);
    						paramMap.put("signType", "" + signType);
    						SDKParams sdkParams = new SDKParams();
    						Map<String,Object> map = new HashMap<String,Object>();
    						// The six string fields are copied into an Object-valued map for
    						// putAll, and sign is added on its own. A field missing from
    						// order_info is sent as the text from "" + value.
    						map.putAll(paramMap);
    						sdkParams.putAll(map);
    						sdkParams.put("sign", sign); 
    						System.out.println("sdkParams:"+sdkParams.toString());
    						try {
    							UCGameSdk.defaultSdk().pay(activity, sdkParams);
    						} catch (Exception e) {
    							e.printStackTrace();
    							// A throw from pay is reported as -1 with an empty order string.
    							handler.post(new Runnable() {
    	                 			public void run() {
    	                 				if(mPayCallback!=null){
    	                 					mPayCallback.onPayFinish(activity, -1, "支付失败", "");
    	                 				}
    	                 			}
    	                 		});
    						}
    					}
    				});
    				
    			} else {
    				onFailure(data);
    			}
				
            }
            
            @SuppressWarnings("rawtypes")
			protected void onFailure(Map data) 
        	{
        		final String msg;
        		// Same message rule as in the login exchange, reported through onPayFinish with
        		// code -1.
        		if(data!=null&&!StringUtils.isNull((String) data.get("msg")))
        			msg = (String) data.get("msg");
        		else
                    msg = "无法连接服务器，请检查网络设置。";
                 			
                 		handler.post(new Runnable() {
                 			public void run() {
                 				if(mPayCallback!=null){
                 					mPayCallback.onPayFinish(activity, -1, msg, "");
                 				}
                 			}
                 		});
        	}       

        };
        RequestExecutor.doAsync(postRequest);
	}

	@Override
	public void setRoleInfo(Activity act, String roleid, String rolename,
			String serverid, String servername, String rolelevel, String headUrl) {
		// Role data is sent twice: first to UC, then to the backend. A UC failure is only printed
		// and does not stop the backend request.
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("roleId", "" + roleid);             // 角色Id
		sdkParams.put("roleName", "" + rolename);           // 角色名称
		// A level that is not a number falls back to 1, so "abc" is sent as 1.
		sdkParams.put("roleLevel", StringUtils.str2Long(rolelevel, 1));          // 角色等级
		// The creation time is the time of this call, so each call sends a new value.
		sdkParams.put("roleCTime", System.currentTimeMillis() / 1000);  // 长整型，角色创建时间，unix时间戳
		sdkParams.put("zoneId", "" + serverid);               // 所在游戏区服Id
		sdkParams.put("zoneName", "" + servername);           // 所在游戏区服名称
		try {
			UCGameSdk.defaultSdk().submitRoleData(act, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		String body = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("gameId", FZExtendSDKConfig.getGAMEID());
			obj.put("channelCode", ManifestUtil.getChannelCode());
			obj.put("token", "" + FZExtendSDKConfig.TOKEN);
			obj.put("roleId", ""+roleid);
			obj.put("roleName", rolename);
			obj.put("serviceAreaId", ""+serverid);
			obj.put("serviceAreaName", servername);
			obj.put("roleLevel", rolelevel);
			obj.put("headPic", headUrl==null?"":headUrl);
			obj.put("sysTime", "" + (System.currentTimeMillis() / 1000));
			body = obj.toString();
		} catch (Exception e) {}
		// The backend result is only logged; the caller hears nothing.
		PostRequest postRequest = new PostRequest(getSdkDomain() + "/sdk/channel/setarea", body) {     
            @SuppressWarnings("rawtypes")
            @Override
            protected void onSuccess(Map data) { 
            	LogDebugger.println("setarea onSuccess");
            }

            @SuppressWarnings("rawtypes")
            protected void onFailure(Map data) {            	
        		LogDebugger.println("setarea onFailure");
            }      

        };
        RequestExecutor.doAsync(postRequest);
	}

	@Override
	public void setSwitchAccountCallback(Activity act, Callback paramCallback) {
		switchCallback = paramCallback;
	}
	
	@Override
	public void switchAccount(Activity act) {
		// No UC call is made; the stored callback gets code 0 right away on the main thread, if
		// one is set.
		handler.post(new Runnable() {
			public void run() {
				if(switchCallback!=null){
					switchCallback.callback(0, "", null);
				}
			}
		});
	}

	@Override
	public void showOutView(Activity act, final QuitCallback callback) {
	    // The callback is stored before the UC exit call because the exit dialog answers through
	    // events 15 and 16 on the receiver.
	    mQuitCallback = callback;
		try{
			UCGameSdk.defaultSdk().exit(act, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This method and getWxAppid, shareQQ and shareWb do nothing for this channel, apart from
	 * getWxAppid returning an empty string.
	 */
	@Override
	public void sendMsgWxPayResult(final Activity act, Object data){
	}

	@Override
	public String getWxAppid(Activity act) {
		return "";
	}

	@Override
	public void shareQQ(Activity activity, String title, String summary, Bitmap bitmap, String url, Callback callback) {
	
	}

	@Override
	public void shareWb(Activity activity, String title, String summary, Bitmap bitmap, String url, Callback callback) {
	
	}

}
