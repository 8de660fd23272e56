/*
 * Shows the portal page named by the "URL" intent extra in a WebView, together with an error
 * overlay, a full-screen video container and a bridge object that page scripts reach as
 * "webaischool". The BaseActivity hooks lay out the views, clear session cookies, configure the
 * WebView and load the URL. onNewIntent repeats this for a new URL and marks the history for
 * clearing once the new page finishes. Both the back key and the bridge's goBack hand navigation
 * to the page's appGoBack function. Exit requests go through a confirm dialog that ends the whole
 * process. The reload button logs in again with the stored user and re-enters the space rather
 * than reloading the page.
 */
package com.zalbera.webaischool.ui.webviews;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.logic.common.interfaces.IOdpUICallback;
import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.cloudzone.GetCurrentTimeFactory;
import com.zalbera.webaischool.logic.publics.login.LoginFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.update.UpdateFactory;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateCheckListener;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoRsp;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.tools.fileselect.FileSelectFactory;
import com.zalbera.webaischool.logic.tools.fileselect.bean.FileLimitInfo;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadFileSuccessListner;
import com.zalbera.webaischool.logic.tools.webview.WebviewFactory;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.common.window.TeacherCommonDialog;
import com.zalbera.webaischool.ui.fileselect.SelectFileActivity;
import com.zalbera.webaischool.ui.login.LoadingActivity;
import com.zalbera.webaischool.ui.login.view.UpdataDialog;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.util.List;

/**
 * 系统WebView
 */
@SuppressLint("NewApi")
public class SystemWebView extends BaseActivity {

	/**
	 * Set to null in onDestroy; the callbacks check for null before touching it.
	 */
	private WebView webView;

	// 视频全屏参数
	private View mCustomView = null;
	/**
	 * Holds the page's custom view while video is full screen; mContentView is made invisible for
	 * the same period.
	 */
	private FrameLayout mFullscreenContainer;
	private FrameLayout mContentView;

	/**
	 * Made visible by onReceivedError and hidden again only in onNewIntent; its visibility also
	 * decides what the back key does.
	 */
	private RelativeLayout wrongLayout;
	private TextView reloadBt;

	/**
	 * Set in onNewIntent and consumed in onPageFinished, so pages from the previous URL cannot be
	 * reached through canGoBack after a switch.
	 */
	private boolean clearHistory = false;

	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);

		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_content);
		mContentView = (FrameLayout) findViewById(R.id.subscreen_content);
		webView = (WebView) findViewById(R.id.webview_player);
		wrongLayout = (RelativeLayout) findViewById(R.id.webview_error_layout);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.toplayout);
		ViewCalculateUtil.setViewLayoutParam(topLayout, LayoutParams.MATCH_PARENT, 90, 0, 0, 0, 0);

		ImageView logoImage = (ImageView) findViewById(R.id.aischool_logo_image);
		ViewCalculateUtil.setViewLayoutParam(logoImage, 162, 48, 0, 0, 30, 0);

		ImageView wrongImage = (ImageView) findViewById(R.id.wrong_image);
		ViewCalculateUtil.setViewLayoutParam(wrongImage, 400, 400, 250, 0, 0, 0);

		TextView wrongTips = (TextView) findViewById(R.id.wrong_tips);
		ViewCalculateUtil.setViewLayoutParam(wrongTips, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5, 0, 0, 0);
		ViewCalculateUtil.setTextSize(wrongTips, 32);

		reloadBt = (TextView) findViewById(R.id.wrong_reload_bt);
		ViewCalculateUtil.setViewLayoutParam(reloadBt, 276, 80, 50, 0, 0, 0);
		ViewCalculateUtil.setTextSize(reloadBt, 28);

		//clear cookie
		clearSessionCookie();
	}
	
	/**
	 * createInstance must run before getInstance. Removing session cookies means a new load does
	 * not carry over the non-persistent cookies of an earlier session.
	 */
	private void clearSessionCookie(){
		  CookieSyncManager.createInstance(this);
	        CookieSyncManager.getInstance().startSync(); 
	        CookieManager.getInstance().removeSessionCookie(); 
	}

	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
		// The cache is cleared here, and the settings below use LOAD_NO_CACHE, so every start
		// fetches the page fresh.
		registerForContextMenu(webView);
		webView.clearCache(true);
		webView.requestFocus();
		setWebViewAttribute();
		webView.loadUrl(getIntent().getStringExtra("URL"));
		
		Logger.i("webview", "enter webview" + getIntent().getStringExtra("URL"),false);
		// Only screens exactly 1024 pixels wide, by the inherited widthPixels, start the page at
		// 80% scale; other widths keep the default scale.
		if (widthPixels == 1024) {
			webView.setInitialScale(80);
		}
		// This runs after setWebViewAttribute, which passes false, so a first load ends with true.
		// Loads from onNewIntent keep the false set there.
		webView.setDayOrNight(true);
	}

	@Override
	protected void onCreateTaskAddView() {

	}

	@Override
	protected void onCreateTaskLoadData() {

	}

	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
		// The click is handled in unifyOnClick under R.id.wrong_reload_bt.
		reloadBt.setOnClickListener(onClickListener);
		webView.addJavascriptInterface(iOdpUICallback, "webaischool");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		clearSessionCookie();
		setIntent(intent);
		wrongLayout.setVisibility(View.GONE);
		registerForContextMenu(webView);
		webView.requestFocus();
		setWebViewAttribute();
		clearHistory = true;
		webView.loadUrl(getIntent().getStringExtra("URL"));
		if (widthPixels == 1024) {
			webView.setInitialScale(80);
		}
	}

	/**
	 * 设置WebView属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttribute() {
		// 设置属性
		WebSettings webSettings = webView.getSettings();
		// 打开javascript脚本功能
		webSettings.setJavaScriptEnabled(true);
		// 禁用自动开窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setAllowFileAccess(true);
		// 支持插件
		webSettings.setPluginsEnabled(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 关闭应用缓存
		webSettings.setAppCacheEnabled(false);
		webSettings.setLoadWithOverviewMode(true);
		webView.setDayOrNight(false);
		// The same client instances are set again on every call, so their state, such as the
		// current custom view, carries across URLs.
		webView.setWebChromeClient(mChromeCallback);
		webView.setWebViewClient(mViewCallback);
	}

	/**
	 * 控制WebView的回退
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// Only the key release is handled. The checks run in order: error overlay, then
			// full-screen video, then page history, and otherwise the exit prompt.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 错误页面显示时
				if (wrongLayout.isShown()) {
					showExitDialog();
				} else if (mCustomView != null && mChromeCallback != null) {
					mChromeCallback.onHideCustomView();
				} else if (webView != null && webView.canGoBack()) {
					// 如果可以回退网页，交由页面处理
					webView.loadUrl("javascript:appGoBack()");
				} else {
					showExitDialog();
				}
				// Consuming BACK stops the default behaviour of finishing the activity; other keys
				// and key-down events go to super.
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 弹出退出界面
	 */
	private void showExitDialog() {
		// Confirming finishes this activity and calls realExitProcess; cancelling only dismisses
		// the dialog.
		TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(this);
		builder.setMessage(R.string.common_exit_text);
		builder.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				IApplicationProcess iApplicationProcess = ApplicationProcessFactory.getIApplicationProcess();
				iApplicationProcess.realExitProcess();
			}
		});

		builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * JS交互对象
	 */
	private final IOdpUICallback iOdpUICallback = new IOdpUICallback() {

		@Override
		public void onCloseOdp() {
			// The page's close request leads to the same confirm dialog as the back key.
			showExitDialog();
		}

		@Override
		public void loginOut() {
			// The user is logged out first; then LoadingActivity is started and this page is
			// finished.
			UserFactory.getUserManager().loginOut();
			Intent intent = new Intent();
			intent.setClass(SystemWebView.this, LoadingActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void uploadAttachmentFile(final String functionName, String fileLimitJson) {
			Logger.i("webview", "uploadAttachmentFile  functionName" + functionName + " fileLimitJson =" + fileLimitJson, true);
			// Limits are applied only when JSON is supplied. If parsing fails, setFileLimit is
			// skipped, and the picker still opens.
			if (fileLimitJson != null) {
				FileLimitInfo fileLimit;
				try {
					fileLimit = FastJsonUtil.fromJson(fileLimitJson, FileLimitInfo.class);
					FileSelectFactory.getFileSelectManager().setFileLimit(fileLimit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent();
			intent.setClass(SystemWebView.this, SelectFileActivity.class);
			startActivity(intent);
			// A new success listener is added on every call. It sends the uploaded list back to
			// the page by calling the page function whose name was passed in.
			FileSelectFactory.getFileSelectManager().adduploadSuccessListener(new IUploadFileSuccessListner() {
				@Override
				public void onSuccess(List<UploadInfo> info) {
					if (info == null || webView == null) {
						return;
					}
					Logger.i("webview", "webview upload file success: " + info.size() + " ===" + info, true);
					String jsonString = FastJsonUtil.toJson(info);
					// For example, if functionName is onFiles, this produces
					// javascript:onFiles([...]), with the JSON array of UploadInfo as the only
					// argument.
					String startTouchUrl = String.format("javascript:" + functionName + "(%s)", jsonString);
					webView.loadUrl(startTouchUrl);
				}

				public void onUploadFailed(String filePath) {
				}
			});
		}

		@Override
		public void phone(String phoneNumber) {
			// Builds a tel: URI and starts ACTION_CALL with it.
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_CALL);
			it.setData(uri);
			startActivity(it);
		}

		@Override
		public void speechRecord(String speechRef, String functionName) {
			// 一键录音
			WebviewFactory.getWebviewManager().speechRecord(SystemWebView.this, webView, speechRef, functionName);
		}

		@Override
		public void checkUpdata() {
			// Runs the same check as the floating button. Here the dialog is posted with
			// runOnUiThread, because onCheckEnd may be delivered on another thread.
			UpdateFactory.getUpdateManager().checkUpdate(getApplicationContext(), new IUpdateCheckListener() {
				@Override
				public void onSuccess(CheckUpgradeInfoRsp m) {

				}

				@Override
				public void onFailed(int errorCode, String errorMsg) {

				}

				@Override
				public void onCheckEnd(boolean isNeedUpdate) {
					if (isNeedUpdate) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								UpdataDialog updataDialog = new UpdataDialog(SystemWebView.this);
								updataDialog.show();
							}
						});

					} else {
						SingletonFactory.getInstance(ToastManager.class).showMessage(getResources().getString(R.string.system_update_none));
					}
				}

			});
		}

		@Override
		public void goBack() {
			// 处理返回
			if (webView != null && webView.canGoBack()) {
				// When the WebView has no history this call does nothing; otherwise the page
				// decides how to go back through its appGoBack function.
				webView.loadUrl("javascript:appGoBack()");
			}
		}

		@Override
		public String getPublicData() {
			// Always returns null to the page.
			return null;
		}

	};

	/**
	 * WebViewClient
	 */
	private final WebViewClient mViewCallback = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any reported load error brings up the overlay. It stays visible until onNewIntent
			// hides it, even if a later load succeeds.
			wrongLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The clearing waits until the new page has finished, so that page remains as the only
			// history entry.
			if (clearHistory) {
				if (webView != null) {
					webView.clearHistory();
				}
				clearHistory = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		// Pages on the portal's host load in this WebView; other sites open in the browser, away from the JS bridge
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Hosts are compared ignoring case, so a link whose host differs only in letter case
			// still loads here. Returning true for every URL means the WebView never navigates on
			// its own.
			String portalHost = Uri.parse(getIntent().getStringExtra("URL")).getHost();
			if (portalHost != null && portalHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	};

	/**
	 * WebChromeClient 设置全屏显示
	 */
	private final WebChromeClient mChromeCallback = new WebChromeClient() {

		// Saved when full screen starts and restored by onHideCustomView.
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

		// 显示自定义视图
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			// Forwards to the three-argument overload with the activity's current orientation,
			// then calls super.
			onShowCustomView(view, getRequestedOrientation(), callback);
			super.onShowCustomView(view, callback);
		}

		// 设置全屏显示视频
		@Override
		public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
			// Only one custom view may be shown at a time; a second request is told at once that
			// its view is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// On SDK levels below 14 nothing is shown and the callback is not stored, so
			// mCustomView stays null.
			if (CommonUtils.getAndroidSDK() >= 14) {
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				mOriginalOrientation = getRequestedOrientation();
				mContentView.setVisibility(View.INVISIBLE);
				mFullscreenContainer.setVisibility(View.VISIBLE);
				mFullscreenContainer.bringToFront();
				// Applies the orientation the page asked for; the previous one was saved just
				// above.
				setRequestedOrientation(requestedOrientation);
			}
		};

		// 当前全屏返回
		@Override
		public void onHideCustomView() {
			// The content view is made visible even when no custom view is showing, which is also
			// the state that follows a back press during video.
			mContentView.setVisibility(View.VISIBLE);
			if (mCustomView != null) {
				mCustomView.setVisibility(View.GONE);
				mFullscreenContainer.removeView(mCustomView);
				mCustomView = null;
				mFullscreenContainer.setVisibility(View.GONE);
				try {
					// Exceptions from the callback are ignored so that the orientation restore
					// below still runs.
					mCustomViewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}
				setRequestedOrientation(mOriginalOrientation);
			}
		}

	};

	@Override
	protected void unifyOnClick(View v) {
		switch (v.getId()) {
		case R.id.wrong_reload_bt: {
			// Nothing happens without a current user. Every failure path of the login listener
			// shows the same wrong_url_tips toast.
			User user = UserFactory.getUserManager().getCurrentUser();
			if (user != null) {
				LoginFactory.getLoginManager().inputLogin(this, user.getLoginName(), user.getPassword(), user.getSchoolId(), new ILoginListener() {
					@Override
					public void refreshLoginTip(int strId, int arg) {
						SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.wrong_url_tips);
					}

					@Override
					public void refreshLoginTip(int strId) {
						SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.wrong_url_tips);
					}

					@Override
					public void onShowMainWindow() {
						// After a successful login the space is entered with the configured
						// platformIP. On success the loading activity and this one are both
						// finished.
						GetCurrentTimeFactory.getCurrentTimeManager().entrySpace(SystemWebView.this,
								SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.platformIP), new IGotoWebviewListener() {

									@Override
									public void gotoWebviewSuccess() {
										IApplicationProcess iApplicationProcess = ApplicationProcessFactory.getIApplicationProcess();
										iApplicationProcess.finishLoaddingActivity();
										finish();
									}

									@Override
									public void gotoWebviewFailed() {
										SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.wrong_url_tips);
									}

								});
					}

					@Override
					public void onShowLoginWindow() {
						SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.wrong_url_tips);
					}

					@Override
					public void onShowLoginError(int errorCode, String errorMessage) {
						SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.wrong_url_tips);
					}
				});
			}
		}
			break;
		}
	}

	@Override
	protected void unifyOnItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
	}

	@Override
	protected void unifyOnLongClick(View v) {
	}

	@Override
	protected void unifyOnItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
	}

	@Override
	protected void unifyRefreshUI(int refreshId, Object data) {
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy. Setting it to null afterwards makes
		// late callbacks skip their work through their null checks.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * Only calls finish(); it does not show the exit dialog or end the process.
	 */
	protected void onFinish() {
		finish();
	}
}
