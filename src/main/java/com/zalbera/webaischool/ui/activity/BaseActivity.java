/*
 * Abstract Activity base that fixes a startup order and routes UI events through gated hooks.
 * onCreate runs onCreateFindView, optionally shows a spinner, then runs onCreateAddListener and
 * onCreateInitData. The first onResume posts MSG_INIT to a handler, which starts a PageTask. That
 * task calls onCreateTaskLoadData on a background thread, then onCreateTaskAddView on the UI
 * thread, and then closes the spinner. The shared listeners and refreshUI forward to the unify
 * hooks only while isShowing is true, which the lifecycle callbacks toggle. Each instance
 * registers itself with the application process list and as lastActivity, and fills static screen
 * metrics shared by all instances.
 */
package com.zalbera.webaischool.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.ui.listener.OnClickAvoidForceListener;
import com.zalbera.webaischool.ui.listener.OnItemClickAvoidForceListener;
import com.zalbera.webaischool.ui.listener.OnItemLongClickAvoidForceListener;
import com.zalbera.webaischool.ui.listener.OnLongClickAvoidForceListener;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Activity的父类(所有继承BaseActivity的子类需要按顺序实现方法)
 * 	1. onCreateFindView --> 初始化new对象，findViewById 
 * 	2. onCreateAddListener --> 添加事件 
 * 	3. onCreateInitData --> 初始化参数(业务不需要联网操作的地方) 
 * 	4. onCreateTaskLoadData --> 在异步中初始化参数，初始化HttpRequest请求操作以及脚本等业务(业务需要联网的操作) 
 * 	5. onCreateTaskAddView --> 在异步结束更新UI，创建便于异步中多次取用的参数(业务需要联网的操作) 
 * 	6. unifyRefreshUI --> 刷新UI的结果方法回调(业务需要联网的操作) 
 * 	7. unifyOnClick --> 按钮等Click事件(涉及联网的异步请求)
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Handler message codes; MSG_INIT goes through the same handler, so all three values must stay
	 * distinct.
	 */
	private static final int 						SHOW_PROGRESS_DIALOG			= 10;
	private static final int 						DISMISS_PROGRESS 				= 11;

	/**
	 * 对话框中按钮被点击的action
	 */
	protected final static String 					DIALOG_ACTION 					= "dialogAction";

	/**
	 * 对话框中按钮被点击的Filter类型广播
	 */
	private IntentFilter 							dialogFilter 					= null;

	/**
	 * Static, so shared by all subclasses. It is set in onCreate and again in every onResume, so
	 * it follows the most recently created or resumed instance.
	 */
	private static BaseActivity 					lastActivity 					= null;

	/**
	 * 进度条
	 */
	private ProgressDialog 							progressDialog;

	/**
	 * 进度条提示信息
	 */
	private String 									progressDialogMessage;

	/**
	 * Read once in onCreate, just after onCreateFindView. A subclass that wants no startup spinner
	 * must call setShowProgressDialog(false) before or inside onCreateFindView.
	 */
	private boolean 								isShowProgressDialog 			= true;
	/**
	 * True until the first onResume, which uses it to start PageTask once. Later resumes take the
	 * dismiss-and-onBaseResume path instead.
	 */
	private boolean 								isBaseOnCreate 					= true;

	private static final int 						MSG_INIT 						= 0;

	/**
	 * 是否在顶层界面上显示当中，用来区分子类是否最顶层Activity
	 */
	public boolean 									isShowing 						= false;

	/**
	 * 所有View的OnClick都使用此listener
	 */
	public OnClickAvoidForceListener 		onClickListener 				= new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			// Clicks that arrive while the activity is paused, stopped or leaving through
			// backToPrePage are dropped.
			if (isShowing) {
				unifyOnClick(v);
			}
		}
	};

	/**
	 * 长按事件
	 */
	public OnLongClickAvoidForceListener onLongClickListener = new OnLongClickAvoidForceListener() {

		@Override
		public void onLongClickAvoidForce(View v) {
			if (isShowing) {
				unifyOnLongClick(v);
			}
		}

	};

	/**
	 * 所有View的onItemClick都走此事件
	 */
	public OnItemClickAvoidForceListener onItemClickListener = new OnItemClickAvoidForceListener() {
		@Override
		public void onItemClickAvoidForce(AdapterView<?> parent, View v,
				int position, long id) {
			if (isShowing) {
				unifyOnItemClick(parent, v, position, id);
			}
		}

	};

	/**
	 * 每一项长按事件
	 */
	public OnItemLongClickAvoidForceListener onItemLongClickListener = new OnItemLongClickAvoidForceListener() {

		@Override
		public void onItemLongClickAvoidForce(AdapterView<?> parent, View v,
				int position, long id) {
			if (isShowing) {
				unifyOnItemLongClick(parent, v, position, id);
			}
		}

	};

	/**
	 * Created during field initialization on the thread that constructs the activity, which is the
	 * main thread, so its messages run on the UI thread.
	 */
	private final Handler 							baseHandler 				= new MyHandler(this);

	/**
	 * 子类在OnCreate的时候第一步调用onCreateFindView，让子类完成findViewById
	 * 
	 * @param bundle
	 */
	protected abstract void onCreateFindView(Bundle bundle);

	/**
	 * onCreateFindView后子类继续调用onCreateAddListener完成操作
	 */
	protected abstract void onCreateAddListener(Bundle bundle);

	/**
	 * onCreateAddListener后子类继续调用onCreateInitData完成参数初始化<br/>
	 * <br/>
	 * 这个使用说明：<br/>
	 * 1、耗时操作在onCreateTaskLoadData()放进异步进行，否则UI会卡<br/>
	 * 2、初始化数据在doInBackground()中进行，完成时调用onPostExecute()，
	 * @param bundle
	 */
	protected abstract void onCreateInitData(Bundle bundle);

	/**
	 * 业务需要联网获取数据操作放在onCreateTaskLoadData此处接口
	 */
	protected abstract void onCreateTaskLoadData();

	/**
	 * 异步结束更新UI，创建便于异步中多次取用的参数
	 */
	protected abstract void onCreateTaskAddView();

	/**
	 * 按钮等Click事件
	 */
	protected abstract void unifyOnClick(View v);

	/**
	 * 列表项点击事件
	 */
	protected abstract void unifyOnItemClick(AdapterView<?> parent, View v,
			int position, long id);

	/**
	 * 列表项长按事件
	 */
	protected abstract void unifyOnItemLongClick(AdapterView<?> parent, View v,
			int position, long id);

	/**
	 * 长按事件
	 */
	protected abstract void unifyOnLongClick(View v);

	/**
	 * 刷新UI的结果方法回调
	 * @param refreshId
	 * @param object
	 */
	protected abstract void unifyRefreshUI(final int refreshId,
			final Object object);

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * 在UI线程中回调unifyRefreshUI
	 *
	 * @param refreshId
	 * @param object
	 */
	public void refreshUI(final int refreshId, final Object object) {
		// isShowing is checked when the runnable runs, not when refreshUI is called. Results
		// delivered while paused are discarded, not held for later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowing) {
					unifyRefreshUI(refreshId, object);
				}
			}
		});
	}

	/**
	 * 显示进度条，isAutomaticDismiss为true时90秒后自动消失
	 */
	public void showProgress(boolean isAutomaticDismiss) {
		// Cancels a pending timeout so an earlier 90-second timer cannot close this new spinner
		// early. For example, calls at 0 s and 60 s keep it up until 150 s. A dismissProgress that
		// is queued but not yet handled is cancelled too.
		baseHandler.removeMessages(DISMISS_PROGRESS);
		baseHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		if (isAutomaticDismiss) {
			baseHandler.sendEmptyMessageDelayed(DISMISS_PROGRESS, 1000 * 90);
		}
	}

	public void showProgress() {
		// The message is stored on the activity and read when the handler processes
		// SHOW_PROGRESS_DIALOG. A later call made before that point wins.
		progressDialogMessage = getResources().getString(R.string.common_progress_wait_message);
		showProgress(true);
	}

	public void showProgress(String mess) {
		progressDialogMessage = mess;
		showProgress(true);
	}

	public void dismissProgress() {
		baseHandler.sendEmptyMessage(DISMISS_PROGRESS);
	}
	/**
	 * 返回上一个页面
	 */
	public void backToPrePage() {
		// Cleared before finish, so clicks and refreshes that arrive before onPause are already
		// ignored.
		isShowing = false;
		finish();
	}

	/**
	 * 设置当前栈顶界面
	 */
	public static void setLastActivity(BaseActivity baseActivity) {
		lastActivity = baseActivity;
	}

	/**
	 * 获取栈顶界面
	 */
	public static BaseActivity getLastActivity() {
		return lastActivity;
	}

	/**
	 * 获取屏幕分辨率
	 */
	private void initDisplay() {
		// The screen fields are static. Once one activity has recorded a width of 1920, 1280 or
		// 1024 together with a height, later activities skip measuring. Any other width is
		// measured again on every onCreate.
		if(widthPixels == 1280 || widthPixels == 1024 || widthPixels == 1920) {
			if(heightPixels != 0) {
				return;
			}
		}
		Log.w("initDisplay", "widthPixels="+widthPixels + "  heightPixels=" + heightPixels);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		density = metric.density;
		densityDpi = metric.densityDpi;

		// trendsNum starts as density and is scaled only for 1024-wide screens; for example,
		// density 1.0 gives 0.8.
		trendsNum = density;
		// For the three known widths the height is a fixed value, not the measured height.
		if (widthPixels == 1920) {
			heightPixels = 1200;
		} else if (widthPixels == 1280) {
			heightPixels = 800;
		} else if (widthPixels == 1024){
			trendsNum = trendsNum /1.25f;
			heightPixels = 768;
		}
		else {
			heightPixels = metric.heightPixels;
		}
	}

	/**
	 * Searches the registered activity list from the end for act, then returns the nearest earlier
	 * Activity entry, skipping other objects. For [A, x, B] and act B it returns A. If act is
	 * absent or has no earlier Activity, or the list is null or empty, act itself is returned.
	 */
	public static Activity updateBeforeActivity(Activity act) {
		List<Object> activityObjList = ApplicationProcessFactory
				.getIApplicationProcess().getActivityObject();
		if (activityObjList == null || activityObjList.isEmpty()) {
			return act;
		}
		for (int index = activityObjList.size() - 1; index >= 0; index--) {
			Object object = activityObjList.get(index);
			if (!(object instanceof Activity)) {
				continue;
			}
			if (object.equals(act)) {
				for (int i = index - 1; i >= 0; i--) {
					object = activityObjList.get(i);
					if (object instanceof Activity) {
						act = (Activity) object;
						break;
					}
				}
				break;
			}
		}

		return act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before any content is added to the window, so it runs ahead of all
		// subclass hooks.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseActivity.setLastActivity(this);
		ApplicationProcessFactory.getIApplicationProcess()
				.addActivityObject(this);	
		initDisplay();
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onCreateFindView(savedInstanceState);
		// Shown after onCreateFindView so the subclass can still opt out there; PageTask's
		// onPostExecute closes it.
		if (isShowProgressDialog) {
			showProgress();
		}
		onCreateAddListener(savedInstanceState);
		onCreateInitData(savedInstanceState);
		// Builds the IntentFilter for DIALOG_ACTION and keeps it in dialogFilter.
		registerFilter();
		isShowing = true;
	}

	/**
	 * 创建对话框按钮广播的过滤器
	 */
	private void registerFilter() {
		dialogFilter = new IntentFilter();
		dialogFilter.addAction(DIALOG_ACTION);
	}

	private boolean hasDownKeyCode = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's DOWN is consumed and only flagged, and the activity finishes on the
		// matching UP. An UP with no DOWN flagged here is passed to super. super never sees a back
		// DOWN, so the default back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (hasDownKeyCode) {
					finish();
					hasDownKeyCode = false;
					return true;
				}
				break;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键只留在基类处理
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				hasDownKeyCode = true;
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isShowing = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShowing = false;
	}

	@Override
	protected void onResume() {
		// MSG_INIT is posted rather than handled inline, so PageTask starts after onResume
		// returns.
		super.onResume();
		isShowing = true;
		BaseActivity.setLastActivity(this);
		if (this.isBaseOnCreate) {
			isBaseOnCreate = false;
			baseHandler.sendEmptyMessageDelayed(MSG_INIT, 0);
		} else {
			// On later resumes, any spinner still showing is closed before the onBaseResume hook
			// runs.
			dismissProgress();
			onBaseResume();
		}
		
	}

	/**
	 * Empty hook, called on every resume after the first.
	 */
	protected void onBaseResume() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		isShowing = false;
		// 每次界面隐藏了。就关闭进度条
		dismissProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		// Also when the system destroys the activity without finish, e.g. on a configuration change.
		ApplicationProcessFactory.getIApplicationProcess().removeActivityObject(this);
	}

	/**
	 * 结束当前进程
	 */
	public void exitRead() {
		log("exitRead ================================== ");
		try {
			// Kills the current process by pid through a shell command. If the command cannot be
			// started, the exception is only printed.
			Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toastInfor(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SingletonFactory.getInstance(ToastManager.class).showMessage(message);
			}
		});
	}

	public void toastInfor(int messageCode, String message) {
		toastInfor(message);
	}

	public void toastInfor(int message) {
		toastInfor(getString(message));
	}
	/**
	 * 打印log
	 */
	public void log(String mess) {
		Log.i(getClass().getSimpleName(), mess);
	}
	public void loge(String mess) {
		Log.e(getClass().getSimpleName(), mess);
	}

	/**
	 * Static and holding only a weak reference, so queued messages, including the 90-second
	 * delayed dismiss, do not keep the activity reachable.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<BaseActivity> weakReference;

		MyHandler(BaseActivity baseActivity) {
			weakReference = new WeakReference<BaseActivity>(baseActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity baseActivity = weakReference.get();
			// Messages that arrive after the activity is collected or finishing are ignored, except
			// a dismiss, so the spinner's window does not outlive the activity.
			if (baseActivity == null || (baseActivity.isFinishing() && msg.what != DISMISS_PROGRESS)) {
				return;
			}

			try {
				switch (msg.what) {
				// 初始化数据
				case MSG_INIT:
					// Creates a new PageTask for each MSG_INIT. Because isBaseOnCreate guards the
					// post, this happens once per activity instance.
					PageTask task = baseActivity.new PageTask(baseActivity);
					task.execute();
					break;
				case SHOW_PROGRESS_DIALOG:
					// The dialog is created on first show and reused afterwards. Back can cancel
					// it, but touching outside cannot.
					if (baseActivity.progressDialog == null) {
						baseActivity.progressDialog = new ProgressDialog(baseActivity);
						baseActivity.progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						baseActivity.progressDialog
								.setMessage(baseActivity.progressDialogMessage);
						baseActivity.progressDialog.setCancelable(true);
						baseActivity.progressDialog
								.setCanceledOnTouchOutside(false);
					}

					// The message is refreshed only when the dialog is not already visible.
					// showProgress("A") followed by showProgress("B") while A is up keeps showing
					// A.
					if (!baseActivity.progressDialog.isShowing()) {
						baseActivity.progressDialog
								.setMessage(baseActivity.progressDialogMessage);
						baseActivity.progressDialog.show();
					}
					break;
				case DISMISS_PROGRESS:
					if (baseActivity.progressDialog != null
							&& baseActivity.progressDialog.isShowing()) {
						baseActivity.progressDialog.dismiss();
					}
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化数据<br/>
	 * doInBackground 执行初始化操作<br/>
	 * onPostExecute 对结果进行回调更新界面<br/>
	 *
	 */
	protected class PageTask extends AsyncTask<String, Integer, String> {

		public PageTask(Context context) {
			super();
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on a background thread, so onCreateTaskLoadData must not touch views. It is skipped
		 * when the activity is already finishing.
		 */
		protected String doInBackground(String... params) {
			if (isFinishing()) {
				return null;
			}
			onCreateTaskLoadData();
			return null;
		}

		/**
		 * Runs on the UI thread and does nothing when finishing. Otherwise it runs
		 * onCreateTaskAddView, then closes the startup spinner unless setOnCreateDismiss(false)
		 * was called.
		 */
		protected void onPostExecute(String result) {
			if (isFinishing()) {
				return;
			}
			onCreateTaskAddView();
			if (isOnCreateDismiss) {
				dismissProgress();
			}
		}
	}

	/**
	 * Set to false to keep the startup spinner up after onCreateTaskAddView; the subclass then
	 * closes it with dismissProgress.
	 */
	private boolean isOnCreateDismiss = true;

	public void setOnCreateDismiss(boolean isOnCreateDismiss) {
		this.isOnCreateDismiss = isOnCreateDismiss;
	}

	public boolean isShowProgressDialog() {
		return isShowProgressDialog;
	}

	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Removes the activity from the process list as soon as finish is called, before onDestroy
		// removes it again.
		ApplicationProcessFactory.getIApplicationProcess().removeActivityObject(this);
	}
	
	/**
	 * Screen metrics written by initDisplay and shared by every activity. They stay 0 until a
	 * BaseActivity first runs onCreate.
	 */
	public static float trendsNum = 0f;
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	// 当前屏幕的密度数
	public static float density = 0f;
	public static float densityDpi = 0f;
}
