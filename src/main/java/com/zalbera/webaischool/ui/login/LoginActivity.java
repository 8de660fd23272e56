/*
 * Runs the login screen: the user types part of a school name, picks a school from a popup list,
 * enters account and password and starts login, or a stored user is filled in and the pre-login
 * step runs at start. Callbacks from the login manager, the school search and the config request
 * post codes to mHandler rather than changing views, and mHandler enables inputs, shows errors or
 * opens the school list. After a successful login the app config is requested, then the space is
 * entered through enterWebview and this activity finishes. The fields currentSchoolInfo,
 * isAutonLogin and isInput are shared by click handling, the text watcher and the handler.
 */
package com.zalbera.webaischool.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.logic.common.listener.BaseHandler;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.appconfig.manager.AppConfigManagerImpl;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.cloudzone.GetCurrentTimeFactory;
import com.zalbera.webaischool.logic.publics.login.LoginFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGetSchoolListListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;
import com.zalbera.webaischool.logic.publics.login.model.BureauInfo;
import com.zalbera.webaischool.logic.publics.login.model.GetSchoolNameListReq;
import com.zalbera.webaischool.logic.publics.login.response.GetSchoolListRsp;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.common.window.SchoolPopdialog;
import com.zalbera.webaischool.ui.fileselect.SelectFileActivity;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.util.List;

/**
 * 
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * 正在使用的用户登陆名输入框
	 */
	private static final Integer USER_ACCOUNT_INPUT_TYPE = 1;

	/**
	 * 正在使用的用户登陆密码输入框
	 */
	private static final Integer USER_PASSWORD_INPUT_TYPE = 2;

	private RelativeLayout topLayout; // layout后调用,做适配用

	private EditText mSelectSchoolTv; // 学校名称

	private EditText mUserAccountEdt;// 用户名输入框

	private EditText mUserPasswordEdt; // 用户密码输入框

	private Button mUserLoginBtn; // 开始登陆按钮

	private ImageView mSettingImage; // 设置按钮

	private ImageView schoolNameDelete;//清空学校

	private ImageView setSchoolImage; // 用户选中输入学校框

	private ImageView mLogoImg; // 登陆框顶部的logo

	private ImageView backImageView; // 返回按钮

	private TextView errorMsgTextview;

	private ImageView errorMessageIcon;

	/**
	 * True when the intent asked for automatic login; while set, afterTextChanged sends no school
	 * search. Clicking the school field or the login button clears it, so later typing searches
	 * again.
	 */
	private boolean isAutonLogin = false; 	// 是否自动登陆
	
	/**
	 * One-shot guard for the text watcher: MSG_LOAD_SCHOOL_NAME sets it false before writing the
	 * chosen name, afterTextChanged sees false, skips the search and sets it back to true, so only
	 * user edits start a search.
	 */
	private boolean isInput=true;

	/**
	 * Codes for the switch in mHandler; the values only need to differ from one another.
	 */
	private final static int MSG_DISMISS_LOADDING_IMAGE = 5;

	private static final int MSG_GET_GETSCHOOL_INFO_FAIL = 6; // 获取学校列表信息失败

	private final static int MSG_LOGIN_FAIL = 7;// 登录失败

	private static final int MSG_SHOW_SCHOOLNAME_DIALOG = 9; // 显示学校下拉列表

	private static final int MSG_SHOWLOGINMESSAGE = 10; // 重置登陆输入信息

	private static final int MSG_LOAD_SCHOOL_NAME = 12; // 显示选中的学校名称

	private static final int MSG_SHOW_SELECT_SCHOOL_POP = 13;

	private static final int MSG_SOFTINPUT_SHOW = 14; //监测键盘出现

	/**
	 * School used for login; null means none is chosen. Set by onSelectName or from the stored
	 * user in onCreateInitData, cleared by the delete icon, and login refuses to start while it is
	 * null.
	 */
	private BureauInfo currentSchoolInfo;

	/**
	 * Popup of matching schools, created for the first result list and reused for later ones.
	 */
	SchoolPopdialog dialogs;

	/**
	 * Last hidden height seen by the layout listener, starting at 0, so only changes post
	 * MSG_SOFTINPUT_SHOW.
	 */
	private int oldHeightDifference;

	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		setShowProgressDialog(false);

		final  RelativeLayout mainLayout = (RelativeLayout) this
				.findViewById(R.id.login_main_layout);
		isAutonLogin = getIntent().getBooleanExtra("isAutoLogin", false);
		
		topLayout = (RelativeLayout) findViewById(R.id.logint_toplayout);
		setSchoolImage = (ImageView) findViewById(R.id.set_schoolurl);
		mLogoImg = (ImageView) findViewById(R.id.chinesedictation_logo_img);
		mSettingImage = (ImageView) findViewById(R.id.chinesedictation_login_setting);
		mSelectSchoolTv = (EditText) findViewById(R.id.chinesedictation_select_school);
		mSelectSchoolTv.setBackgroundResource(R.xml.round_blue_edittext);
		schoolNameDelete=(ImageView)findViewById(R.id.school_delete);
		mUserAccountEdt = (EditText) findViewById(R.id.chinesedictation_login_username_edit);
		mUserPasswordEdt = (EditText) findViewById(R.id.chinesedictation_login_password_edit);
		backImageView = (ImageView) findViewById(R.id.back_image);
		errorMsgTextview = (TextView) findViewById(R.id.login_tips_text);
		errorMessageIcon = (ImageView) findViewById(R.id.message_icon);
		mUserLoginBtn = (Button) findViewById(R.id.chinesedictation_login_start);

		// Needs the views found above, since it sizes each of them.
		formatLayout();

		// Tracks the soft keyboard by comparing the root view height with the visible window frame
		// on each layout pass.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mainLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = mainLayout.getRootView().getHeight();

				// Height hidden from the window; for example a root height of 1920 with a visible
				// frame from top 0 to bottom 1200 gives 720.
				int heightDifference = screenHeight - (r.bottom - r.top);
				
				// Posting only on change keeps repeated layout passes from flooding the handler;
				// the message is handled about 100 ms later.
				if (heightDifference != oldHeightDifference) {
					Logger.i(TAG, "gaby layout if in heightDifference = " + heightDifference,true);
					oldHeightDifference = heightDifference;
					mHandler.sendMessageDelayed(Message.obtain(mHandler,MSG_SOFTINPUT_SHOW, heightDifference), 100);
				}
			}
		});
	}
	
	/**
	 * 改变输入框背景色视觉引导
	 * @param currentID
	 */
	private void changeClickState(int currentID){
		// Highlights one field: the given id gets the round_edittext background and a blue icon,
		// the other two get the white style. Any other id sets all three to white. Icons use 38
		// design units.
		switch (currentID) {
			case R.id.chinesedictation_select_school:
				mSelectSchoolTv.setBackgroundResource(R.xml.round_edittext);
				mUserAccountEdt.setBackgroundResource(R.xml.round_white_edittext);
				mUserPasswordEdt.setBackgroundResource(R.xml.round_white_edittext);
				setDrableBound(mSelectSchoolTv, R.drawable.school_blue_icon, 38);
				setDrableBound(mUserAccountEdt, R.drawable.username_white_icon, 38);
				setDrableBound(mUserPasswordEdt, R.drawable.password_white_icon, 38);
				break;
			case R.id.chinesedictation_login_username_edit:
				mSelectSchoolTv.setBackgroundResource(R.xml.round_white_edittext);
				mUserAccountEdt.setBackgroundResource(R.xml.round_edittext);
				mUserPasswordEdt.setBackgroundResource(R.xml.round_white_edittext);
				setDrableBound(mSelectSchoolTv, R.drawable.school_white_image, 38);
				setDrableBound(mUserAccountEdt, R.drawable.username_blue_icon, 38);
				setDrableBound(mUserPasswordEdt, R.drawable.password_white_icon, 38);
				break;
			case R.id.chinesedictation_login_password_edit:
				mSelectSchoolTv.setBackgroundResource(R.xml.round_white_edittext);
				mUserAccountEdt.setBackgroundResource(R.xml.round_white_edittext);
				mUserPasswordEdt.setBackgroundResource(R.xml.round_edittext);
				setDrableBound(mSelectSchoolTv, R.drawable.school_white_image, 38);
				setDrableBound(mUserAccountEdt, R.drawable.username_white_icon, 38);
				setDrableBound(mUserPasswordEdt, R.drawable.password_blue_icon, 38);
				break;
			default:
				mSelectSchoolTv.setBackgroundResource(R.xml.round_white_edittext);
				mUserAccountEdt.setBackgroundResource(R.xml.round_white_edittext);
				mUserPasswordEdt.setBackgroundResource(R.xml.round_white_edittext);
				setDrableBound(mSelectSchoolTv, R.drawable.school_white_image, 38);
				setDrableBound(mUserAccountEdt, R.drawable.username_white_icon, 38);
				setDrableBound(mUserPasswordEdt, R.drawable.password_white_icon, 38);
				break;
		}
	}
	
	/**
	 * 设置相应元素的大小和字体大小
	 */
	private void formatLayout() {
		// Sizes views with design-unit values that ViewCalculateUtil scales to the screen; the
		// first two numbers are width and height, as the MATCH_PARENT and WRAP_CONTENT arguments
		// show, and the other four are passed through.
		ViewCalculateUtil.setViewLayoutParam(topLayout, LayoutParams.MATCH_PARENT,
				90, 0, 0, 0, 0);
		ViewCalculateUtil.setViewLayoutParam(backImageView, 38, 36, 0, 0, 28, 0);
		ViewCalculateUtil.setViewLayoutParam(mLogoImg,LayoutParams.MATCH_PARENT, 400, 0, 0, 0, 0);
		ViewCalculateUtil.setViewLayoutParam(mSettingImage, 88, 88, 120, 0, 0,67);
		setDrableBound(mSelectSchoolTv, R.drawable.school_white_image, 38);
		setDrableBound(mUserAccountEdt, R.drawable.username_white_icon, 38);
		setDrableBound(mUserPasswordEdt, R.drawable.password_white_icon, 38);
		ViewCalculateUtil.setViewLayoutParam(errorMsgTextview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,50, 0, 0, 0);
		ViewCalculateUtil.setViewLayoutParam(errorMessageIcon,28, 28, 60, 0, 0, 14);
		ViewCalculateUtil.setViewLayoutParam(schoolNameDelete,36,36,0,20,0,30);

		// The three inputs are looked up again with the same ids as in onCreateFindView before
		// text size and width are applied.
		mSelectSchoolTv = (EditText) findViewById(R.id.chinesedictation_select_school);
		mUserAccountEdt = (EditText) findViewById(R.id.chinesedictation_login_username_edit);
		mUserPasswordEdt = (EditText) findViewById(R.id.chinesedictation_login_password_edit);

		ViewCalculateUtil.setTextSize(mSelectSchoolTv, 24);
		ViewCalculateUtil.setTextSize(mUserAccountEdt, 24);
		ViewCalculateUtil.setTextSize(mUserPasswordEdt, 24);

		ViewCalculateUtil.setViewLayoutParam(mSelectSchoolTv, 640, 76, 40, 0, 0,0);
		ViewCalculateUtil.setViewLayoutParam(mUserAccountEdt, 640, 76, 30, 0,0, 0);
		ViewCalculateUtil.setViewLayoutParam(mUserPasswordEdt, 640, 76, 30, 0,0, 0);
		ViewCalculateUtil.setViewLayoutParam(mUserLoginBtn, 640, 76, 50, 0,0, 0);
		ViewCalculateUtil.setTextSize(mUserLoginBtn, 32);
	}

	/**
	 * 设置drawableleft的大小
	 * */
	private void setDrableBound(View view, int picPath, int width) {

		// The cast requires a bitmap resource; any other drawable type throws ClassCastException
		// here.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				picPath);
		if (drawable != null) {
			// Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
			// variant, draws with the drawable's own bounds. Passing the same design value to
			// getWidth and getHeight scales it separately on each axis.
			drawable.setBounds(
					0,
					0,
					UIUtils.getInstance(LoginActivity.this).getWidth(width),
					UIUtils.getInstance(LoginActivity.this).getHeight(width));
			((TextView) view).setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
		// Focus changes on the three inputs drive the highlight. The school field also gets the
		// text watcher that starts school searches.
		schoolNameDelete.setOnClickListener(onClickListener);
		mUserAccountEdt.setOnFocusChangeListener(focusChangeListener);
		mUserPasswordEdt.setOnFocusChangeListener(focusChangeListener);
		mSelectSchoolTv.setOnFocusChangeListener(focusChangeListener);
		mUserLoginBtn.setOnClickListener(onClickListener);
		mSettingImage.setOnClickListener(onClickListener);
		mSelectSchoolTv.setOnClickListener(onClickListener);
		mSelectSchoolTv.addTextChangedListener(new textWatcher());
		backImageView.setOnClickListener(onClickListener);
		mUserAccountEdt.setOnClickListener(onClickListener);
		mUserPasswordEdt.setOnClickListener(onClickListener);
		setSchoolImage.setOnClickListener(onClickListener);

	}

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// hasFocus is ignored: both losing and gaining focus pass the view's own id, so the
			// field whose event comes last keeps the highlight.
			changeClickState(v.getId());
		}

	};

	/**
	 * Built on the main looper, so each case below runs on the UI thread whatever thread the
	 * sending listener uses.
	 */
	@SuppressWarnings("unchecked")
	BaseHandler<LoginActivity> mHandler = new BaseHandler<LoginActivity>(
			Looper.getMainLooper(), this) {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_DISMISS_LOADDING_IMAGE:
				// 加载进度条结束，重新开放系统操作控件
				setInputElement(true);
				break;

			// isInput is cleared before setText, so the watcher call caused by setText skips the
			// search for the name just chosen.
			case MSG_LOAD_SCHOOL_NAME:
				BureauInfo vo = (BureauInfo) msg.obj;
				if (vo != null) {
					isInput =false; 
					mSelectSchoolTv.setText(vo.getName());
				}
				break;

			case MSG_GET_GETSCHOOL_INFO_FAIL:
				setInputElement(true);
				break;

			// For later lists the existing popup gets the new data and is dismissed before show,
			// so it reopens with the refreshed rows.
			case MSG_SHOW_SCHOOLNAME_DIALOG:
				List<BureauInfo> schoolList = (List<BureauInfo>) msg.obj;
				if(dialogs==null){
					dialogs = new SchoolPopdialog(LoginActivity.this, mSelectSchoolTv, schoolList,selectSchoolListener);
				}else{
					dialogs.refreshData(schoolList);
					dialogs.dismiss();
				}
				dialogs.show();
				break;

			// A null or empty message, as sent from the config onFailed path, only re-enables the
			// inputs. setInputElement(true) hides the tip first, so a non-empty message then
			// replaces it.
			case MSG_LOGIN_FAIL:
				setInputElement(true);
				String errorMessage = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMessage)) {
					errorMsgTextview.setVisibility(View.VISIBLE);
					errorMessageIcon.setVisibility(View.VISIBLE);
					errorMsgTextview.setText(errorMessage);
				}
				break;

			case MSG_SHOWLOGINMESSAGE:
				setInputElement(true);
				// Refills the account and password fields from the current user after the inputs
				// are enabled.
				resetInputElement();
				break;

			case MSG_SHOW_SELECT_SCHOOL_POP:
				showSelectSchoolPop();
				break;
				
			case MSG_SOFTINPUT_SHOW:
				int heightDifference = (Integer)msg.obj;
				// A difference above 0 means the keyboard is taking space; show is called again
				// only on a popup that is already open.
				if (heightDifference > 0 && dialogs != null && dialogs.isShowing()) {  //判断学校下拉列表是否展示出来
					dialogs.show();
				}
				break;

			}

		};

	};
	
	private void showSelectSchoolPop() {
	}

	/**
	 * Stores the chosen school and writes its server address to the app properties file under the
	 * platformIP key. enterWebview later reads that key, so the address chosen here is the one
	 * used to enter the space. The name reaches the field through the handler.
	 */
	private ISelectSchoolNameListener selectSchoolListener= new ISelectSchoolNameListener() {
		@Override
		public void onSelectName(BureauInfo schoolVo) {
			// 赋值当前学校信息变量
			currentSchoolInfo = schoolVo;
			//　设置平台地址
			SingletonFactory.getInstance(AiSchoolConfigurator.class).
			setValue(InternalStorageFileDirectory.systemconfig.getValue()+AppConstants.APP_PROPERTIES, propertieConfigInfo.platformIP.getKey(), schoolVo.getServerUrl());
			mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_SCHOOL_NAME,currentSchoolInfo));
		}
	} ;

	@Override
	protected void unifyOnClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.back_image:
			super.onBackPressed();
			break;
			
		case R.id.chinesedictation_login_setting:
			final Intent intent = new Intent(LoginActivity.this,SelectFileActivity.class);
			startActivity(intent);
			break;
				
		case R.id.chinesedictation_select_school:
				// Clicking the school field clears auto login so that later edits start searches.
				changeClickState(R.id.chinesedictation_select_school);
				isAutonLogin = false;
				break;
				
		case R.id.school_delete:
			// Clearing the field also fires afterTextChanged, which sends a search with an empty
			// name unless auto login is active or isInput is false. The cleared school is no
			// longer selected.
			currentSchoolInfo = null;
			mSelectSchoolTv.setText(""); 
			break;

		case R.id.chinesedictation_login_username_edit:
			changeClickState(R.id.chinesedictation_login_username_edit);
			break;
			
		case R.id.chinesedictation_login_password_edit:
			changeClickState(R.id.chinesedictation_login_password_edit);
			break;
			
		case R.id.chinesedictation_login_start:
			isAutonLogin=false;
			try {
				// Checks run in order school, account, password; the first failure shows its
				// message, moves focus to that field and returns without logging in.
				if (currentSchoolInfo == null) {
					errorMsgTextview.setVisibility(View.VISIBLE);
					errorMessageIcon.setVisibility(View.VISIBLE);
					mSelectSchoolTv.requestFocus();
					errorMsgTextview.setText(getResources().getString(R.string.login_select_school_hint));
					return;
				}
				if (!checkInputContent(USER_ACCOUNT_INPUT_TYPE)) {

					errorMsgTextview.setVisibility(View.VISIBLE);
					errorMessageIcon.setVisibility(View.VISIBLE);
					mUserAccountEdt.requestFocus();
					errorMsgTextview.setText(getResources().getString(R.string.login_username_not_null));
					return;
				}
				if (!checkInputContent(USER_PASSWORD_INPUT_TYPE)) {

					errorMsgTextview.setVisibility(View.VISIBLE);
					errorMessageIcon.setVisibility(View.VISIBLE);
					mUserPasswordEdt.requestFocus();
					errorMsgTextview.setText(getResources().getString(R.string.login_password_not_null));
					return;
				}

				String loginName = mUserAccountEdt.getText().toString();
				String loginPassword = mUserPasswordEdt.getText().toString();
				if (currentSchoolInfo == null) {
					SingletonFactory.getInstance(ToastManager.class).showMessage(getResources().getString(R.string.login_select_school_hint));
					return;
				}
				// Inputs stay disabled with the logging-in tip until a listener posts a message
				// that re-enables them, or the activity finishes.
				setInputElement(false);
				LoginFactory.getLoginManager().inputLogin(getApplicationContext(), 
						loginName, loginPassword, currentSchoolInfo.getId(), loginListener);
			} catch (Exception e) {
				// Any exception from validation or the login call is only logged; the inputs stay
				// as they were when it was thrown.
				e.printStackTrace();
				Logger.e(TAG, "schoolVO is null !");
			}
			break;

		default:
			break;
		}

}

	@Override
	protected void unifyOnLongClick(View v) {

	}

	@Override
	protected void unifyOnItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
	}

	@Override
	protected void unifyOnItemLongClick(AdapterView<?> arg0, View v,
			int position, long arg3) {

	}

	/**
	 * Runs the storage check and, when it passes, the pre-login step off the main thread. Results
	 * come back only through loginListener, so onPostExecute does nothing.
	 */
	private class OnCreateTask extends AsyncTask<Context, Object, Object> {

		@Override
		protected Object doInBackground(Context... arg0) {
			boolean sdcardReady = LoginFactory.getLoginManager()
					.checkSdcardStatus(LoginActivity.this.getApplicationContext(),
							loginListener);
			// 若SD卡挂载就绪则去请求初始化接口
			if (sdcardReady) {
				LoginFactory.getLoginManager().beforeLogin(
						LoginActivity.this
								.getApplicationContext(),loginListener);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {

		}
	}

	/**
	 * Callbacks from the login manager; each one posts to mHandler or starts a further request
	 * instead of changing views itself.
	 */
	private final ILoginListener loginListener = new ILoginListener() {

		@Override
		public void onShowLoginWindow() {
			// The login window is ready, so the inputs disabled in onCreateInitData are enabled
			// again.
			mHandler.sendEmptyMessage(MSG_DISMISS_LOADDING_IMAGE);
		}

		@Override
		public void refreshLoginTip(int strId) {

		}

		@Override
		public void refreshLoginTip(int strId, int colorId) {

		}

		@Override
		public void onShowMainWindow() {
			// Login succeeded: the app config is requested first. The space is entered on success,
			// or on failure when a non-empty address is still stored.
			SingletonFactory.getInstance(AppConfigManagerImpl.class).sendAppconfigRequest(LoginActivity.this,new IUpdataConfigListener(){

				@Override
				public void onSuccess() {
					enterWebview();
				}

				@Override
				public void onFailed() {
					// A null or empty stored address means there is nowhere to go, so a toast is
					// shown and the inputs are enabled again for another try.
					String maischoolUrl = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.maischool_ssi);
					if (maischoolUrl != null && !maischoolUrl.isEmpty()) {
						enterWebview();
					}else {
						SingletonFactory.getInstance(ToastManager.class).showMessage(getResources().getString(R.string.login_get_shcool_serverurl_error));
						mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
				}
				
			});
		}

		@Override
		public void onShowLoginError(int resultCode, String errorMessage) {
			// resultCode travels in arg1, but the handler reads only the message text.
			Message msg = new Message();
			msg.what = MSG_LOGIN_FAIL;
			msg.arg1 = resultCode;
			msg.obj = errorMessage;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 进入主页
	 */
	private void enterWebview() {
			Logger.i(TAG,"gaby login 进入主页!",false);
			// Enters the space at the platform address stored in AiSchoolConfigurator. On success
			// the loading activity and this one are finished; on failure a fixed error text goes
			// through MSG_LOGIN_FAIL.
			GetCurrentTimeFactory.getCurrentTimeManager().entrySpace(LoginActivity.this,SingletonFactory.getInstance(AiSchoolConfigurator.class).
			getValue(propertieConfigInfo.platformIP),new IGotoWebviewListener() {
				
				@Override
				public void gotoWebviewSuccess() {
					IApplicationProcess iApplicationProcess = ApplicationProcessFactory
							.getIApplicationProcess();
					iApplicationProcess.finishLoaddingActivity();
					LoginActivity.this.finish();
				}
				
				@Override
				public void gotoWebviewFailed() {
					Message msg = new Message();
					msg.what = MSG_LOGIN_FAIL;
					msg.arg1 = -1;
					msg.obj = getResources().getString(R.string.homepage_donot_entry_space);
					mHandler.sendMessage(msg);
				}
			});
	}

	// 获取学校列表信息的监听器
	private IGetSchoolListListener getSchoolListener = new IGetSchoolListListener() {
			@Override
			public void onScuess(GetSchoolListRsp rsp) {
				// A null response or an empty list posts nothing, so an open popup keeps its
				// previous rows.
				if (null != rsp && null != rsp.getBureauList()
						&& !rsp.getBureauList().isEmpty()) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_SCHOOLNAME_DIALOG, rsp.getBureauList()));
				}
			}
			
			//获取失败
			@Override
			public void onFailed() {
				// Shows a toast and re-enables the inputs; the popup is left as it was.
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.login_get_school_error);
				mHandler.sendEmptyMessage(MSG_GET_GETSCHOOL_INFO_FAIL);
			}
		};

	private class textWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// While auto login is off, each edit sends the whole current text as a school search,
			// including an empty text after the field is cleared.
			if(!isAutonLogin){
				String inputText = s.toString();
				if(!isInput){
					isInput =true;
				}else if (inputText != null) {
					GetSchoolNameListReq req = new GetSchoolNameListReq();
					req.setBureauName(inputText);
					LoginFactory.getLoginManager().getSchoolName(req, getSchoolListener);
				}
			}
		}

	}
	
	/**
	 * 输入用户名，密码时的设置
	 * */
	private void setInputElement(boolean isEnable) {
		// The school field and its delete icon are not part of this toggle, so they stay usable
		// while logging in.
		mUserAccountEdt.setEnabled(isEnable);
		mUserPasswordEdt.setEnabled(isEnable);
		mUserLoginBtn.setEnabled(isEnable);
		mSettingImage.setEnabled(isEnable);
		if (isEnable) {
			errorMsgTextview.setVisibility(View.INVISIBLE);
			errorMessageIcon.setVisibility(View.INVISIBLE);
		} else {
			errorMsgTextview.setVisibility(View.VISIBLE);
			errorMessageIcon.setVisibility(View.VISIBLE);
			errorMsgTextview.setText(getResources().getString(R.string.login_logining));
		}
	}
	
	/**
	 * 用解密后的当前用户账户和密码回填输入框
	 */
	private void resetInputElement() {
		// The stored login name and password are decoded with the transport key before being
		// shown; nothing changes when there is no current user.
		User user = UserFactory.getUserManager().getCurrentUser();
		if (user != null) {
			String userName = ThreeDESUtil.getDecodeString(
					ThreeDESUtil.getTransportKey(), user.getLoginName());
			String passWord = ThreeDESUtil.getDecodeString(
					ThreeDESUtil.getTransportKey(), user.getPassword());

			mUserAccountEdt.setText(userName);
			mUserPasswordEdt.setText(passWord);
		}
	}
	
	
	/**
	 * 检查用户输入用户名和密码的合法性
	 * 
	 * @param currentUserInputType
	 *            当前正在使用的页面
	 * @return 检查是否合法，true表示合法
	 */
	private boolean checkInputContent(int currentUserInputType) {
		// 判断用户是否输入了用户名
		String content = "";
		// Text is trimmed, so input of only spaces counts as empty; an unknown type leaves content
		// empty and returns false.
		if (USER_ACCOUNT_INPUT_TYPE.intValue() == currentUserInputType) {
			content = mUserAccountEdt.getText().toString().trim();
		} else if (USER_PASSWORD_INPUT_TYPE.intValue() == currentUserInputType) {
			content = mUserPasswordEdt.getText().toString().trim();
		}

		if (content.equals("")) {
			return false;
		}

		return true;
	}

	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
		/** 学校名 学校ID */
		User currentUser = UserFactory.getUserManager().getCurrentUser();
		// Only a user with login name, password and school id all present is filled in. The inputs
		// are then disabled as if logging in, until the pre-login result from OnCreateTask
		// arrives.
		if (currentUser != null
				&& !StringUtil.isNull(currentUser.getLoginName())
				&& !StringUtil.isNull(currentUser.getPassword())
				&& !StringUtil.isNull(currentUser.getSchoolId())) {
			mUserAccountEdt.setText(currentUser.getLoginName());
			mUserPasswordEdt.setText(currentUser.getPassword());
			mSelectSchoolTv.setText(currentUser.getSchoolName());
			// The school is rebuilt from the stored id and name only, without a server address.
			currentSchoolInfo = new BureauInfo();
			currentSchoolInfo.setId(currentUser.getSchoolId());
			currentSchoolInfo.setName(currentUser.getSchoolName());
			setInputElement(false);
		}
		// Started in every case, so the storage check and pre-login run even when there is no
		// stored user.
		new OnCreateTask().execute(this.getApplicationContext());

	}

	@Override
	protected void onCreateTaskLoadData() {

	}

	@Override
	protected void onCreateTaskAddView() {

	}

	@Override
	protected void unifyRefreshUI(int refreshId, Object data) {

	}
}
