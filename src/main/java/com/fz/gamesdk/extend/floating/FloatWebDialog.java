/*
 * Shows a web page in a centered dialog sized from the shared screen size, and exposes this object
 * to the page's script as fzgamejs. Buttons, the back key, web client callbacks and bridge calls
 * all post message codes to one main-looper handler. That handler shows or hides a separate wait
 * dialog for the two progress codes and passes every other code to onHandleMessage, which ignores
 * them unless the static hasShowDialog flag is set. onCreate tells FloatManager not to show its
 * floating element, and dismiss tells it to show again. Links to the opening page's host stay in
 * the view; other links are handed to outside activities.
 */
package com.fz.gamesdk.extend.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.PhoneUtils;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.extend.util.ToastUtil;

import java.net.URLDecoder;

public class FloatWebDialog extends Dialog {
	private static final String TAG = "WebDialog";
	private WebView mWebView;
	private String url = "";
	private Activity act;
    MyWebViewClient mMyWebViewClient;
    MyWebChromeClient mMyWebChromeClient;
	String title = "";
	ScrollView fzg_scroll_web;
	TextView fzg_web_txt_title;
	/**
	 * Static, so one value is shared by every instance; show reads and sets it, and
	 * onHandleMessage drops all non-progress codes while it is false.
	 */
	public static boolean hasShowDialog = false;// 是否显示着

	/**
	 * These codes go to onHandleMessage only because they differ from SHOW_PROGRESS (0) and
	 * REMOVE_PROGRESS (1), which the handler checks first; a code of 0 or 1 here would never reach
	 * it.
	 */
	final int MSG_START_LOAD = 200, MSG_GO_BACK = 201, MSG_REFRESH = 202,
			MSG_DISMISS = 203, MSG_LOAD_URL = 204, MSG_REFRESH_TITLE = 206;

	/* 等待和进度处理的消息 */
	public final int SHOW_PROGRESS = 0;
	public final int REMOVE_PROGRESS = 1;
	
	protected ToastUtil mToastUtil;
	/**
	 * LayoutInflater to inflate views
	 */
	protected LayoutInflater factory;
	/**
	 * Dialog for waiting
	 */
	protected Dialog mProgressDialog;
	protected boolean processingFlag = false;
	protected String waitStr = "";


	/**
	 * Builds the wait dialog from named resources before the page dialog exists; it cannot be
	 * cancelled, so only REMOVE_PROGRESS or onStop hides it. url and title are kept for onCreate.
	 */
	public FloatWebDialog(Activity act,final int theme,final String url, String title) {
		super(act, theme);
		factory = LayoutInflater.from(act);
        waitStr = act.getString(ResourceUtil.getStringId(act, "fzg_string_wait"));
		mProgressDialog = new Dialog(act, ResourceUtil.getStyleId(act, "fzg_style_dialog_wait"));
		mProgressDialog.setContentView(ResourceUtil.getLayoutId(act, "fzg_bar_layout"));
		mProgressDialog.setCancelable(false);
		
		this.act = act;
		this.url = url;
		this.title = title;
		setOwnerActivity(act);
		this.setCanceledOnTouchOutside(false);
	}
	

	/**
	 * 处理除进度显示以外的消息，对话框未显示时不处理
	 */
	protected void onHandleMessage(Message msg) {
		if (!hasShowDialog) {
			return;
		}
		switch (msg.what) {
		// Both load codes load the url field, which is the page given to the constructor, not the
		// page currently shown.
		case MSG_LOAD_URL:
		case MSG_START_LOAD:
			if (mWebView != null) {
				mWebView.loadUrl(url);
			}
			break;
		case MSG_DISMISS:
			// REMOVE_PROGRESS is posted rather than run directly, so the wait dialog is hidden on
			// a later handler turn, after this dialog is dismissed.
			sendMessage(REMOVE_PROGRESS);
			dismiss();
			break;
			
		case MSG_GO_BACK:
			doGoBack();
			break;
		case MSG_REFRESH:
			doRefresh();
			break;
		case MSG_REFRESH_TITLE:
			// title holds whatever onReceivedTitle stored last, or the constructor's title if no
			// page title has arrived yet.
			if (fzg_web_txt_title != null && title != null) {
				fzg_web_txt_title.setText(title);
			}
			break;
		}
	}

	/**
	 * Bound to the main looper, so messages posted from bridge methods, which run off the UI
	 * thread, touch views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHOW_PROGRESS:
						try {
							if (mProgressDialog != null) {
								mProgressDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case REMOVE_PROGRESS:
						try {
							processingFlag = false;
							// Drops any SHOW_PROGRESS still queued, so a wait dialog is not shown
							// after the page that requested it has already finished.
							mHandler.removeMessages(SHOW_PROGRESS);
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						onHandleMessage(msg);
						break;
					}
				}
			};


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fzg_dialog_web2"));
		
		// Hides the floating element while this dialog is open; dismiss sets the flag back to
		// true.
		FloatManager.getInstance().setNeedShow(false);

        // Sizes the window from the stored screen size before the views are looked up.
        initWH(this.getContext());

		fzg_scroll_web = findViewById(getRId("fzg_scroll_web"));

		// The left control steps back through page history or closes the dialog when there is
		// none; the right control always closes it.
		findViewById(getRId("fzg_web_plate_left")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(MSG_GO_BACK);
					}
				});
		findViewById(getRId("fzg_web_plate_right")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(MSG_DISMISS);
					}
				});
		fzg_web_txt_title = findViewById(getRId("fzg_web_txt_title"));
		// The constructor's title is shown unless StringUtils.isNull rejects it; page titles
		// replace it later through MSG_REFRESH_TITLE.
		if (!StringUtils.isNull(title)) fzg_web_txt_title.setText(title);
		
		mWebView = findViewById(getRId("fzg_web_show"));
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		// The dimension resource is read in pixels and passed as the page's default font size.
		int fontSize = act.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(act, "fzg_edit_text_size"));
        webSetting.setDefaultFontSize(fontSize);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		/**
		 * 把带 @JavascriptInterface 的方法以 fzgamejs 提供给网页脚本
		 */
		mWebView.addJavascriptInterface(this, "fzgamejs");
		String userAgent = webSetting.getUserAgentString();
        // Appends an SDK marker to the default user agent, so every request from this view carries
        // it.
        webSetting.setUserAgentString(userAgent + "; fzgamesdk/"+"1.7.0"+";");

		mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mMyWebViewClient);
        mMyWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mMyWebChromeClient);

		mWebView.setHorizontalScrollBarEnabled(false);// 默认开启
		mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);//竖直 默认开启

		// With a transparent background, the dialog's own layout shows through wherever the page
		// draws nothing.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getBackground().setAlpha(0);


		mWebView.loadUrl(url);
	}
	
    /**
     * Picks the dialog size from the shared screen size, first swapping width and height in the
     * shared config so they match the configured orientation. For example, a landscape config with
     * a stored 1080x1920 is swapped to 1920x1080, giving a 1600x972 window (5/6 and 9/10). A
     * portrait config with 1080x1920 gives 864x1344 (8/10 and 7/10); integer division truncates.
     */
    protected void initWH(Context ctx){
        Window w = getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        if("landscape".equals(FZExtendSDKConfig.AppScreenOrientation)){//横版
            if(FZExtendSDKConfig.screenW < FZExtendSDKConfig.screenH){//竖版初始化才转换过来，则转回来
                int temp = FZExtendSDKConfig.screenW;
                FZExtendSDKConfig.screenW = FZExtendSDKConfig.screenH;
                FZExtendSDKConfig.screenH = temp;
            }
            lp.width = FZExtendSDKConfig.screenW* 5 /6;
            lp.height = FZExtendSDKConfig.screenH* 9 /10;
        } else {
            if(FZExtendSDKConfig.screenH < FZExtendSDKConfig.screenW) {//横版初始化这里可能转过来
                int temp = FZExtendSDKConfig.screenH;
                FZExtendSDKConfig.screenH = FZExtendSDKConfig.screenW;
                FZExtendSDKConfig.screenW = temp;
            }
            lp.width = FZExtendSDKConfig.screenW* 8/10;
            lp.height = FZExtendSDKConfig.screenH* 7/10;
        }
		
        LogDebugger.info("initWH", "w "+lp.width + "h " + lp.height );

        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
    }

	/**
	 * 只显示一次，已显示过则关闭
	 */
	@Override
	public void show() {
		LogDebugger.println(TAG+" hasShowDialog="+hasShowDialog);
		// The first call shows the dialog; a call made while the flag is set dismisses instead. If
		// super.show throws, the error is swallowed and the flag stays true.
		if (hasShowDialog == false) {
			hasShowDialog = true;
			try {
				super.show();
			} catch (Exception e) {
			}
		} else{
			dismiss();
		}
	}
	
	/**
	 * 显示后调用
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every dismiss, including the one reached through MSG_DISMISS, so the floating
		// element is allowed back.
		FloatManager.getInstance().setNeedShow(true);
	}


	
	/**
	 * The "" + prefix turns a null name into the string "null" before the lookup.
	 */
	protected int getRId(String idName) {
		return ResourceUtil.getId(act, "" + idName);
	}
	protected int getLayoutId(String idName) {
		return ResourceUtil.getLayoutId(act, "" + idName);
	}
	protected int getStringId(String idName) {
		return ResourceUtil.getStringId(act, "" + idName);
	}
	protected int getDrawableId(String idName) {
		return ResourceUtil.getDrawableId(act, "" + idName);
	}
	protected int getStyleId(String idName) {
		return ResourceUtil.getStyleId(act, "" + idName);
	}
	/* 获取颜色 */
	protected int getColorId(String idName) {
		return ResourceUtil.getColorId(act, "" + idName);
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the whole dialog instead of stepping back through page history; history back
		// is reached only through the left control or the script's goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage(MSG_DISMISS);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			// Every page start posts SHOW_PROGRESS; onPageFinished posts REMOVE_PROGRESS, which
			// also drops any show still queued.
			sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            // Scrolls the outer container back to the top so each newly loaded page starts at its
            // beginning.
            if(fzg_scroll_web != null){
                fzg_scroll_web.scrollTo(0,0);
            }
			sendMessage(REMOVE_PROGRESS);
		}
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			System.out.println("onReceivedError " +errorCode+" description "+description +" failingUrl "+failingUrl);
			String err_html = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>";
			// Replaces the failed page with inline HTML showing a connection timeout message,
			// loaded in place in the same view.
			mWebView.loadData(err_html, "text/html; charset=UTF-8", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			
			String scheme = uri.getScheme();
			
			// Only pages on the host of the page the dialog opened stay in the view, which carries
			// the fzgamejs bridge; links elsewhere go to the browser below.
			if ( (url.startsWith("http:") || url.startsWith("https:"))
					&& String.valueOf(uri.getHost()).equalsIgnoreCase(Uri.parse(FloatWebDialog.this.url).getHost()) ) {
				view.loadUrl(url);
				return true;
			}
			// Every other URL is sent as an ACTION_VIEW intent. An sms URL with a body becomes
			// ACTION_SENDTO: "sms:123?body=hi%20there" splits into "sms:123" and "hi%20there", and
			// the extra is "hi there". Any exception, such as no matching activity or a URL with
			// no scheme, is swallowed, and true is returned either way, so the view never loads
			// these URLs itself.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				String[] body = url.split("\\?body=");
			    if (scheme.equalsIgnoreCase("sms") && body.length > 1) {
			        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(body[0]));
			        intent.putExtra("sms_body", URLDecoder.decode(body[1]));
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    }
				view.getContext().startActivity(intent);
			} catch (Exception e) {}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {  
			//证书错误时取消加载
			handler.cancel();
		}
	}

    private class MyWebChromeClient extends WebChromeClient {
		//Set web view title//
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Stores the page title in the shared field, then posts the refresh so the label is
			// updated on the UI thread.
			FloatWebDialog.this.title = title;
			sendMessage(MSG_REFRESH_TITLE);
		}
		@Override
		public void onCloseWindow(WebView window) {
			// A script's window.close() closes the dialog by the same path as the close control.
			sendMessage(MSG_DISMISS);
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Shows a native dialog in place of the script's confirm. OK confirms the result; the
			// neutral button or cancelling the dialog cancels it. Returning true tells the view
			// that the result will be settled here.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle(ResourceUtil.getStringId(act, "fzg_string_pls_confirm"))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                result.confirm();
			            }
					})
					.setNeutralButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                result.cancel();
			            }
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			b.show();
			return true;
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts become toasts. The result is cancelled at once, so the script continues
			// without waiting for the user.
			if (message != null) {
				showToast(act, message);
			}
			result.cancel();
			return true;
		}
	};
	
		@JavascriptInterface
		public void setWebScreenOrientation(String screenOrientation) {
			// Only logs the requested orientation; the dialog size is not changed.
			LogDebugger.println("setWebScreenOrientation " + screenOrientation);
		}
		@JavascriptInterface
		public String getPhoneInfo() {
			return PhoneUtils.getPhoneInfo(act);
		}
		/**
		 * 提交按钮
		 */
		@JavascriptInterface
		public void submitBtn(){
			LogDebugger.println("submitBtn");
			// After telling FloatManager to remove its element, both the outer container and the
			// page are scrolled back to the top.
			FloatManager.getInstance().setMIRemove();
			// Called on the page's script thread, so the views are scrolled on the UI thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(fzg_scroll_web != null){
						fzg_scroll_web.scrollTo(0,0);
						mWebView.scrollTo(0,0);
					}
				}
			});
	    }
		/**
		 * 打开浏览器
		 */
		@JavascriptInterface
		public void openBrowser(String url){
	    	try{   
				// Hands the URL to an outside activity with no host check; a failure is printed,
				// and the page is not told.
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				act.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
		@JavascriptInterface
		public void goBack(){
	    	// Posts instead of acting directly, because history must be read on the UI thread;
	    	// doGoBack then steps back, or closes the dialog when there is no history.
	    	sendMessage(MSG_GO_BACK);
	    }
		public void doGoBack(){
			if(mWebView != null && mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				closeWeb();
			}
		}
		@JavascriptInterface
		public void closeWeb(){
			sendMessage(MSG_DISMISS);
	    }
		@JavascriptInterface
		public void refresh(){ 
			sendMessage(MSG_REFRESH);
	    }
		public void doRefresh(){ 
			if(mWebView != null) mWebView.reload();
	    }
		/**
		 * 设置剪切板
		 */
		@JavascriptInterface
		public boolean setClipboard(String txt){ 
			LogDebugger.println("setClipboard " + txt);
			// Uses the legacy text clipboard and returns true once the text is set, or false if
			// the service lookup or the write throws.
			try {
				ClipboardManager clip = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
			    clip.setText(txt);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * Each overload creates one ToastUtil the first time it is needed and reuses it
		 * afterwards; the drawable overload shows its toast for 2000 ms.
		 */
		protected void showToast(Activity act,int rids) {
			if (act==null) return;
		if (mToastUtil == null) {
			mToastUtil = new ToastUtil(act);
		}
		if (mToastUtil != null) {
			mToastUtil.showToast(act,rids);
		}
	}
	protected void showToast(Activity act,String msg) {
		if (act==null) return;
		if (mToastUtil == null) {
			mToastUtil = new ToastUtil(act);
		}
		if (mToastUtil != null) {
			mToastUtil.showToast(act,msg);
		}
	}
	protected void showToast(Activity act,CharSequence msg, android.graphics.drawable.Drawable res) {
		if (act==null) return;
		if (mToastUtil == null) {
			mToastUtil = new ToastUtil(act);
		}
		if (mToastUtil != null) {
			mToastUtil.showToast(act,msg, res, 2000L);
		}
	}
	/* ---------------------------- 消息发送 --------------------------- */

	protected final void sendMessage(int what) {
		// Every helper posts to mHandler, so the code runs on the main looper in posting order,
		// and non-progress codes still need hasShowDialog to be set.
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}
	protected final void sendMessageDelayed(int what, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
	}
	protected final void sendMessageDelayed(int what, int arg1, int arg2, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delay);
	}
	protected final void sendMessage(int what, Object object) {
		mHandler.sendMessage(mHandler.obtainMessage(what, object));
	}
	protected final void sendMessageDelayed(int what, Object object, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, object), delay);
	}
	protected final void sendMessage(int what, int arg1, int arg2, Object object) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, object));
	}
	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Hides the wait dialog when this dialog stops, so it cannot stay on screen after the
			// page dialog is gone.
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
