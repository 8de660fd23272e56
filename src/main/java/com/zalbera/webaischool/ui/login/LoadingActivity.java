/*
 * Welcome screen that first decides where to route the user, then lays out a logo, a welcome text
 * and two login buttons. A guide flag is stored in the "my_pref" shared preferences under the
 * GuidActivity class name, and any value other than "true" opens GuidActivity. Otherwise, if the
 * current user has a non-null login name, password and school id, LoginActivity is started with
 * isAutoLogin set to true. Either way the welcome layout is still built. The scan and manual-input
 * buttons both route their clicks through unifyOnClick.
 */
package com.zalbera.webaischool.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.guide.GuidActivity;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.scan.CaptureActivity;

/**
 * @ClassName: LoadingActivity
 * @Description: 加载页面
 */
public class LoadingActivity extends BaseActivity {
	// 欢迎页顶上的图标
	private ImageView topImage;
	// 欢迎页面中的文字
	private TextView welcomeText;
	// 欢迎页面中的扫描按钮
	private Button scanBt;
	// 欢迎页面中的手动输入按钮
	private Button inputBt;
	private RelativeLayout loadingLayout;

	@Override
	protected void unifyOnClick(View v) {
		// Only the two button ids are handled here; any other view id falls through to default and
		// is ignored.
		switch (v.getId()) {
		case R.id.scan_bt:
			// 扫描登录
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			this.startActivity(intent);
			break;
		case R.id.inputlogin_bt:
			// 手动输入登录
			Intent intents = new Intent();
			// Sends isAutoLogin=false, in contrast with the stored-credentials path in
			// onCreateFindView, which sends true.
			intents.putExtra("isAutoLogin", false);
			intents.setClass(LoadingActivity.this, LoginActivity.class);
			this.startActivity(intents);
			break;
		default:
			break;
		}

	}

	@Override
	protected void unifyOnLongClick(View v) {

	}

	@Override
	protected void unifyOnItemClick(AdapterView<?> parent, View v, int position,
			long id) {

	}

	@Override
	protected void unifyOnItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {

	}

	@Override
	protected void unifyRefreshUI(int refreshId, Object data) {

	}

	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {
		setProgressBarVisibility(false);
		// 当前用户不为空
		User user = UserFactory.getUserManager().getCurrentUser();
		// The guide check runs before the credential check, so a user who has stored credentials
		// but no guide flag is still sent to the guide.
		if(isNeedGuide()){
			Intent in = new Intent();
			in.setClass(this, GuidActivity.class);
			startActivity(in);
		}else if (user != null && user.getLoginName() != null
				&& user.getPassword() != null && user.getSchoolId() != null) {

			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, LoginActivity.class);
			intent.putExtra("isAutoLogin", true);
			this.startActivity(intent);

		}
		// The layout is inflated whichever branch ran above, and this activity is not finished, so
		// it stays underneath any activity launched there.
		setContentView(R.layout.loadding_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_main_layout);
		ViewCalculateUtil.setViewFrameLayoutParam(loadingLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, 0,
				0);

		topImage = (ImageView) findViewById(R.id.logo_image);
		ViewCalculateUtil.setViewLayoutParam(topImage,
				LayoutParams.MATCH_PARENT, 712, 0, 0, 0, 0);

		welcomeText = (TextView) findViewById(R.id.logo_text);
		ViewCalculateUtil.setViewLayoutParam(welcomeText,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100, 0,
				40, 0);

		scanBt = (Button) findViewById(R.id.scan_bt);
		ViewCalculateUtil.setViewLayoutParam(scanBt, 640, 76, 32, 0, 0, 0);
		ViewCalculateUtil.setTextSize(scanBt, 32);

		inputBt = (Button) findViewById(R.id.inputlogin_bt);
		ViewCalculateUtil.setViewLayoutParam(inputBt, 640, 76, 42, 0, 0, 0);
		ViewCalculateUtil.setTextSize(inputBt, 32);

	}

	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
		// scanBt and inputBt are only assigned in onCreateFindView, so that method must have run
		// first, or these calls throw a NullPointerException.
		scanBt.setOnClickListener(onClickListener);
		inputBt.setOnClickListener(onClickListener);
	}

	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
		setProgressBarVisibility(false);
	}

	@Override
	protected void onCreateTaskLoadData() {

	}

	@Override
	protected void onCreateTaskAddView() {

	}
	
	/**
	 * Returns true unless the stored flag is exactly "true". A missing key yields the "" default
	 * and so needs the guide, and a value of "TRUE" also needs the guide because equals is
	 * case-sensitive.
	 */
	private boolean isNeedGuide(){
		String SHAREDPREFERENCES_NAME = "my_pref";
		String KEY_GUIDE_ACTIVITY = GuidActivity.class.getName();
		SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		String isNot =settings.getString(KEY_GUIDE_ACTIVITY, "");
		// The literal is placed first so that a null returned by getString counts as "not shown"
		// instead of throwing.
		if(!"true".equals(isNot)){
			return true;
		}
		return false;
	}
}
