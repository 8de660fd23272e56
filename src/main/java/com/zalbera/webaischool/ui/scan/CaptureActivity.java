/*
 * Runs a camera barcode scanner that turns a decoded code into a scan login and then shows the
 * logged-in user's details. onResume opens the camera through initCamera once the preview surface
 * exists, either at once or later from surfaceCreated, and initCamera creates the
 * CaptureActivityHandler that decodes frames. handleDecode pulls an "info" payload out of the
 * text, starts the scan login and an app-config request, and then schedules the preview to
 * restart. The login, config and portrait-download listeners post message codes to mhandler, which
 * updates the views on the main looper. onPause stops the decode handler, unregisters the portrait
 * callable and closes the camera; onDestroy shuts the inactivity timer and frees the beep player.
 */
package com.zalbera.webaischool.ui.scan;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.bitmap.BitmapUtilFactory;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.logic.common.listener.BaseHandler;
import com.zalbera.webaischool.logic.publics.appconfig.manager.AppConfigManagerImpl;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.cloudzone.GetCurrentTimeFactory;
import com.zalbera.webaischool.logic.publics.login.LoginFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IscanLoginListener;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;
import com.zalbera.webaischool.logic.tools.scan.decoding.CaptureActivityHandler;
import com.zalbera.webaischool.logic.tools.scan.decoding.InactivityTimer;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesKeyInfo;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManagerFactory;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.scan.view.ViewfinderView;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.IOException;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly
 * and logs in with the scanned code when a scan is successful.
 * 
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{
	/**
	 * Message codes for mhandler: SHOW_USERINFO comes from scanListener, REFRESH_PORTRAIT from
	 * portraitCallable and SHOW_LOGINBT from updataConfigListener.
	 */
	private final int SHOW_USERINFO = 100;
	private final int REFRESH_PORTRAIT = 200;
	private final int SHOW_LOGINBT = 300;
	/**
	 * Set only by initCamera after the camera opens, and cleared in onPause; it stays null
	 * whenever opening the camera failed.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether it can open the camera now or must wait for surfaceCreated;
	 * surfaceDestroyed resets it.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null in every onResume, so CaptureActivityHandler is always built with
	 * null formats and charset here.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode, which also stops initBeepSound
	 * from creating a player.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private TextView scanTips;
	private RelativeLayout topLayout;
	private ImageView backImageView;
	private RelativeLayout bottomLayout;
	private ImageView warningImage;
	private ImageView portrait;
	private TextView userName;
	private TextView schoolInfo;
	private TextView aimTips;
	private TextView loginBt;
	/** 读取appconfig的监听响应 */
	private IUpdataConfigListener updataConfigListener = new IUpdataConfigListener()
	{

		// Success and failure both post SHOW_LOGINBT, so whether the login button appears depends
		// only on a current user existing, not on the config result.
		@Override
		public void onSuccess()
		{
			Logger.i("TAG", "updata appconfig onSuccess 2", false);
			mhandler.sendEmptyMessage(SHOW_LOGINBT);

		}

		@Override
		public void onFailed()
		{
			Logger.i("TAG", "updata appconfig onSuccess 2", false);
			mhandler.sendEmptyMessage(SHOW_LOGINBT);
		}

	};

	/**
	 * Handed to checkDownloadPortrait when user info is shown, and removed from the download
	 * manager in onPause.
	 */
	private IDownloadCallable portraitCallable = new IDownloadCallable()
	{

		@Override
		public void onTotalLengthReceived(int downloadId, long size)
		{

		}

		@Override
		public void onDownloadSuccess(int downloadId)
		{
			// Compares against the download id kept in shared preferences, so completions of other
			// downloads do not refresh the portrait; the null check comes first because unboxing a
			// null Integer would throw.
			Integer saveDownloadId = SharedPreferencesManagerFactory.getSharedPreferencesManager().getValue(SharedPreferencesKeyInfo.downloadPortraitId, Integer.class);
			if (saveDownloadId != null && saveDownloadId == downloadId)
			{
				mhandler.sendEmptyMessage(REFRESH_PORTRAIT);
			}

		}

		@Override
		public void onDownloadStatusChanged(int downloadId, DownloadStatus newStatus)
		{

		}

		@Override
		public void onDownloadInfoRemove(int downloadId)
		{

		}

		@Override
		public void onDownloadInfoAdd(int downloadId)
		{

		}

		@Override
		public void onDownloadError(int downloadId, int errorType, String errorMsg)
		{

		}

		@Override
		public void onCurrentSizeChanged(int downloadId, double downloadPercent, long speed)
		{

		}
	};

	/**
	 * Bound to the main looper so that view updates run on the UI thread whichever thread the
	 * listeners are called on.
	 */
	BaseHandler<CaptureActivity> mhandler = new BaseHandler<CaptureActivity>(Looper.getMainLooper(), this)
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case SHOW_USERINFO:
					User user = UserFactory.getUserManager().getCurrentUser();
					Logger.i("scan show user", String.valueOf(user), false);
					if (user != null)
					{
						userName.setText(user.getUserName() + getResources().getString(R.string.login_welcome_text));
						schoolInfo.setText(user.getSchoolName());
						scanTips.setVisibility(View.INVISIBLE);
						warningImage.setVisibility(View.INVISIBLE);
						portrait.setImageResource(R.drawable.portrait_image);
						// The placeholder image is set first; a non-null path is loaded right
						// away, otherwise the placeholder stays until portraitCallable posts
						// REFRESH_PORTRAIT.
						String portraitPath = UserFactory.getUserManager().checkDownloadPortrait(user.getPortraitUrl(), portraitCallable);
						if (portraitPath != null)
						{
							setPortrait(portraitPath);
						}
					}
					break;
				case REFRESH_PORTRAIT:
					// Reads a fixed file name, portrait.jpg, from the portail directory, and
					// setPortrait falls back to the placeholder if it is missing.
					String localPath = InternalStorageFileDirectory.portail.getValue() + "portrait.jpg";
					setPortrait(localPath);
					break;
				case SHOW_LOGINBT:
					Logger.i("TAG", "updata appconfig onSuccess 2", false);
					// Reuses the user variable declared in the SHOW_USERINFO case, since all cases
					// share one switch scope.
					user = UserFactory.getUserManager().getCurrentUser();
					if (user != null)
					{
						loginBt.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	public void handleDecode(Result result, Bitmap barcode)
	{
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String url = result.getText();
		Logger.i("scanresult", "url:" + url, true);
		// Only the text after the first '=' is kept: "x?k=info,a,b,c,d" gives "info,a,b,c,d", and
		// text with no '=' is used whole. When '=' is the first character, newurl stays empty.
		int s = url.indexOf("=");
		String newurl = "";
		if (s > 0)
		{
			newurl = url.substring(s + 1);
		}
		else if (s == -1)
		{
			newurl = url;
		}
		Logger.i("scanresult", "newurl:" + newurl + "__" + s, true);
		String[] info = newurl.split(",");
		// Login starts only for exactly five comma-separated fields whose first is "info", e.g.
		// "info,a,b,c,d"; the whole string, not the parts, goes to scanLogin, and the config
		// request runs beside it.
		if (info != null && info[0].equals("info") && info.length == 5)
		{
			playBeepSoundAndVibrate();
			Logger.i("scanresult", "newurl:" + newurl, true);
			LoginFactory.getLoginManager().scanLogin(this, newurl,scanListener);
			SingletonFactory.getInstance(AppConfigManagerImpl.class).sendAppconfigRequest(this, updataConfigListener);
		}
		
		// The preview restart is scheduled 2000 ms later whether or not a login was started, so
		// scanning resumes after any decode.
		handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		
	}

	@Override
	protected void onCreateFindView(Bundle bundle)
	{
		setContentView(R.layout.scan_layout);
		// CameraManager must be initialised before onResume and onPause call CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		aimTips = (TextView) findViewById(R.id.scan_aim_text);
		topLayout = (RelativeLayout) findViewById(R.id.scan_top_layout);
		ViewCalculateUtil.setViewLayoutParam(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 90, 0, 0, 0, 0);
		backImageView = (ImageView) findViewById(R.id.back_image);
		ViewCalculateUtil.setViewLayoutParam(backImageView, 38, 36, 0, 0, 28, 0);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		ViewCalculateUtil.setViewLayoutParam(bottomLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 600, 0, 0, 0);
		warningImage = (ImageView) findViewById(R.id.scan_warning);
		ViewCalculateUtil.setViewLayoutParam(warningImage, 28, 28, 30, 0, 0, 0);
		scanTips = (TextView) findViewById(R.id.scan_tips);
		ViewCalculateUtil.setTextSize(scanTips, 30);
		portrait = (ImageView) findViewById(R.id.scan_portrait);
		ViewCalculateUtil.setViewLayoutParam(portrait, 125, 125, 60, 0, 112, 0);
		userName = (TextView) findViewById(R.id.scan_name);
		ViewCalculateUtil.setViewLayoutParam(userName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 90, 0, 30, 0);
		schoolInfo = (TextView) findViewById(R.id.scan_school_info);
		ViewCalculateUtil.setViewLayoutParam(schoolInfo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 15, 0, 0, 0);
		loginBt = (TextView) findViewById(R.id.scan_login_bt);
		ViewCalculateUtil.setViewLayoutParam(loginBt, 640, 76, 30, 0, 0, 0);
	}

	/**
	 * Decodes the file using the portrait view's width for both target dimensions, or shows the
	 * placeholder when the file does not exist.
	 */
	private void setPortrait(String path)
	{
		if (FileUtil.isFileExist(path))
		{
			Bitmap bitmap = BitmapUtilFactory.getInstance().getImage(path, portrait.getWidth(), portrait.getWidth(), 100);
			portrait.setImageBitmap(bitmap);
		}
		else
		{
			portrait.setImageResource(R.drawable.portrait_image);
		}
	}

	/**
	 * Only onShowUserInfo and onAuthenFailed act; the login button is shown through
	 * updataConfigListener instead of onShowLoginBt.
	 */
	IscanLoginListener scanListener = new IscanLoginListener()
	{

		@Override
		public void onShowUserInfo()
		{
			mhandler.sendEmptyMessage(SHOW_USERINFO);

		}

		@Override
		public void onShowLoginBt()
		{

		}

		@Override
		public void onAuthenFailed(String msg)
		{
			// A null or empty message shows no toast.
			if (msg != null && !"".equals(msg)){
				ToastManager manager =  SingletonFactory.getInstance(ToastManager.class);
				manager.showMessage(msg);
			}
		}

	
		
	};

	@Override
	protected void onCreateAddListener(Bundle bundle)
	{
		// unifyOnClick has cases for the back_image and scan_login_bt ids; the aim text's id falls
		// to its default branch.
		loginBt.setOnClickListener(this.onClickListener);
		aimTips.setOnClickListener(this.onClickListener);
		backImageView.setOnClickListener(this.onClickListener);
	}

	@Override
	protected void onCreateInitData(Bundle bundle)
	{

	}

	@Override
	protected void unifyRefreshUI(int dataId, Object data)
	{

	}

	@Override
	protected void onCreateTaskAddView()
	{

	}

	@Override
	protected void onCreateTaskLoadData()
	{

	}

	@Override
	protected void unifyOnClick(View v)
	{
		switch (v.getId())
		{
		
			case R.id.back_image:
				super.onBackPressed();
				break;
			case R.id.scan_login_bt:
				// An empty school server value stops here with a toast, before the space is
				// entered.
				String maischoolUrl = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.maischool_ssi);
				if(StringUtil.isNull(maischoolUrl))
				{
					ToastManager manager = SingletonFactory.getInstance(ToastManager.class);
					manager.showMessage(getResources().getString(R.string.login_get_shcool_serverurl_error));
					return;
				}
				// Enters the space at the configured platform IP; on success both the loading
				// activity and this one are finished, while failure leaves the scanner open.
				GetCurrentTimeFactory.getCurrentTimeManager().entrySpace(this, SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.platformIP),
																			new IGotoWebviewListener()
				{

					@Override
					public void gotoWebviewSuccess()
					{
						IApplicationProcess iApplicationProcess = ApplicationProcessFactory.getIApplicationProcess();
						iApplicationProcess.finishLoaddingActivity();
						finish();
					}

					@Override
					public void gotoWebviewFailed()
					{
					}
				});
				break;
			default:
				break;
		}

	}

	@Override
	protected void unifyOnItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	protected void unifyOnLongClick(View v)
	{

	}

	@Override
	protected void unifyOnItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a surface kept from before, the camera opens at once; otherwise this activity waits
		// for surfaceCreated to do it.
		if (hasSurface)
		{
			initCamera(surfaceHolder);
		}
		else
		{
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on older Android versions; newer
			// ones set this type themselves.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		// Beep sound is off in silent or vibrate ringer mode, while vibration stays on in every
		// mode.
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (handler != null)
		{
			// Decoding is stopped before the camera driver closes, and the handler is nulled so
			// the next initCamera builds a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		DownloadManagerFactory.getDownloadManager().removeDownloadCallable(portraitCallable);
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy()
	{
		// Timer and player are released here rather than in onPause, so they live across pause and
		// resume.
		inactivityTimer.shutdown();
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * An IOException or RuntimeException from opening the camera returns quietly, leaving handler
	 * null and no decoding running.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			CameraManager.get().openDriver(surfaceHolder);
		}
		catch (IOException ioe)
		{
			return;
		}
		catch (RuntimeException e)
		{
			return;
		}
		// Keeps a single decode handler if both onResume and surfaceCreated reach this point.
		if (handler == null)
		{
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The flag keeps the camera from being opened twice for the same surface.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Forces the next onResume to wait for surfaceCreated again.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView()
	{
		return viewfinderView;
	}

	public Handler getHandler()
	{
		return handler;
	}

	public void drawViewfinder()
	{
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound()
	{
		// The player is built once and kept across resumes; it is never built while playBeep is
		// false.
		if (playBeep && mediaPlayer == null)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has read the file details.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				// After a load error the player is dropped, so playBeepSoundAndVibrate only
				// vibrates.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate()
	{
		if (playBeep && mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			// Rewinds after each play so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

}
