/*
 * Implements the login service. It checks that storage is ready, replays a saved login or asks for
 * manual entry, posts credentials to the authentication endpoint, stores the returned account as
 * the current user, and clears or moves local data on reset. Manual login runs startLogin on a
 * pool thread through inputLogin, while beforeLogin calls it on the caller's thread. Scan login
 * parses a QR payload and posts the same request with the same headers. Both login paths build a
 * User from the response and give it to UserFactory's user manager before notifying their
 * listener. Outcomes are reported only through listener callbacks.
 */
package com.zalbera.webaischool.logic.publics.login.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.encrypt.HashProcessUtil;
import com.zalbera.service.encrypt.MD5Encrypt;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.LogLevel;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.init.FileInitEngine;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGetSchoolListListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginManager;
import com.zalbera.webaischool.logic.publics.login.interfaces.IscanLoginListener;
import com.zalbera.webaischool.logic.publics.login.model.GetSchoolNameListReq;
import com.zalbera.webaischool.logic.publics.login.model.LoginReq;
import com.zalbera.webaischool.logic.publics.login.request.GetSchoolListRequest;
import com.zalbera.webaischool.logic.publics.login.response.LoginRsp;
import com.zalbera.webaischool.logic.publics.login.util.ErrorCode;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.tools.languagechange.LanguageChangeFactory;
import com.zalbera.webaischool.logic.tools.network.WifiManagerFactory;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.common.DeviceUtils;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManagerFactory;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import java.io.File;
import java.util.Map;

/**
 * <功能摘要描述>用户登录服务实现类
 * 
 *
 * 1.类功能
 * <br> 用户登录实现类
 */
public class LoginManagerImpl implements ILoginManager{	
	/**
	 * Log tag shared by every method and callback here; scanLogin also logs under a separate
	 * "scan" tag.
	 */
	private static final String TAG = LoginManagerImpl.class.getSimpleName();
	
	/** 获取用户登录信息的接口*/
	private static final String PAD_AUTO_AUTHEN = "/ClientApi/getAuthenticationInfoDirect";	
	
	private HttpParameter param = SingletonFactory.getInstance(HttpParameter.class);
	
	/**
	 * Blocks the calling thread while it polls. If the card is not ready, the counter rises after
	 * each failed check, and the loop breaks once the counter exceeds 10. Traced from 0, that is
	 * 12 checks and 11 sleeps of 3 seconds, about 33 seconds at most, before giving up.
	 */
	@Override
	public boolean checkSdcardStatus(Context context, ILoginListener loginListener) {
		boolean isCheckSuccess = false;
		//判断Sdcard卡状态
		if(!SDCardUtils.checkSDCardOK()){
			int checkSDCardCount = 0;
			while(true) {
				Logger.i(TAG, "检查sdcard是否准备好:" + SDCardUtils.checkSDCardOK(), false);
				if(SDCardUtils.checkSDCardOK() || checkSDCardCount > 10) {
					break;
				} else {
					checkSDCardCount++;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The final check alone decides the outcome. On failure the listener gets the sdcard error
		// code and message and the method returns false. Otherwise it returns true and no callback
		// is made.
		if(!SDCardUtils.checkSDCardOK()){//sdcard卡状态不正常
			Logger.i(TAG, "存储卡未准备好！请重启机器", false);
			loginListener.onShowLoginError(ServiceExceptionCode.sdCardStatusErrorCode.getCodeValue(),context.getString(R.string.login_sdcard_not_ready));
		} else {
			isCheckSuccess = true;
		}		
		return isCheckSuccess;
	}

	/**
	 * Replays a login only when the stored user has a login name, password and school id all
	 * non-null. Any missing field shows the manual login window instead. It always returns true,
	 * so the real result arrives through the listener. startLogin is called directly here, on
	 * whatever thread calls beforeLogin.
	 */
	@Override
	public boolean beforeLogin(Context context, ILoginListener loginListener) {
		//判断是否已经登录
		User localUser = UserFactory.getUserManager().getCurrentUser();
		if(localUser != null && localUser.getLoginName() != null
				&& localUser.getPassword() != null && localUser.getSchoolId() != null){//已经登录，直接进入主页
			startLogin(context,localUser.getLoginName(), localUser.getPassword(), localUser.getSchoolId(), loginListener);
		}else{//弹出用户登录模态窗口，进行用户手工登录
			loginListener.onShowLoginWindow();
		}
		return true;
	}

	/**
	 * Shared by beforeLogin and inputLogin. It builds a LoginReq, sends it only when the network
	 * check passes, and turns each callback of the HTTP call into a listener call. On success it
	 * replaces the current user.
	 */
	private void startLogin(final Context context,final String loginName,final String pwd,final String schoolId, final ILoginListener loginListener){
		//加入注册日志组件
        try {
			// Logger setup runs on every login attempt. A failure, such as a non-numeric max size
			// in Long.valueOf, is printed and the login still goes ahead.
			Logger.initLogger(propertieConfigInfo.logRoot.getDefaultValue(),Long.valueOf(propertieConfigInfo.logFileMaxSize.getDefaultValue()), LogLevel.Info);
		} catch (Exception e1) {
			e1.printStackTrace();
		}   
		//获取用户名和加密后的密码
		LoginReq loginReq = new LoginReq();
		loginReq.setLoginName(loginName);
		// The password is sent as an MD5Encrypt hash. Saved passwords replayed by beforeLogin pass
		// through this same step.
		loginReq.setPassword(MD5Encrypt.getEncryptedPwd(pwd));
		loginReq.setSchoolId(schoolId);
		loginReq.setPackageName(AppConstants.COM_TIANWE_WEBAISCHOOL);		
		//向服务端发送登录请求
        if(CommonUtils.checkNet(context)){//连接网络成功，发起登录请求
        	// Reached only when CommonUtils.checkNet reports a connection. Without one, the else
        	// branch reports netError and no request is made.
        	AischoolHttpUtil.<LoginReq,LoginRsp>callInterface(loginReq, PAD_AUTO_AUTHEN, LoginRsp.class, new IJsonHttpCallable<LoginRsp>() {
                @Override
                public void onSuccess(LoginRsp result) {
                	// A response counts as a login only if it has user info with a non-empty user
                	// type. Anything else is reported as a data error with code -1.
                	if(result != null && result.getUserInfo() != null
                			&& !TextUtils.isEmpty(result.getUserInfo().getUserType())){
                		Logger.i(TAG, "gaby data = " + result.toString(), false);
                		User saveUser = new User();  
                		saveUser.setUserId(result.getUserInfo().getUserAccount());
                		saveUser.setDeviceId(DeviceUtils.getDeviceId());
                		// Falls back to the name the user typed when the server returns no login
                		// name.
                		if (!TextUtils.isEmpty(result.getUserInfo().getLoginName())){
                			saveUser.setLoginName(result.getUserInfo().getLoginName());
                		} else {
                			saveUser.setLoginName(loginName);
                		}
                		// The saved password is the server's static password decoded by
                		// ThreeDESUtil, not the text the user typed. beforeLogin later replays
                		// this saved value.
                		saveUser.setPassword(ThreeDESUtil.getDecodeString("<3des-key>", result.getUserInfo().getStaticPassword()));
                		saveUser.setUserName(result.getUserInfo().getUserName());
                		saveUser.setUserType(result.getUserInfo().getUserType());
                		saveUser.setSchoolId(result.getUserInfo().getSchoolId());
                		saveUser.setSchoolName(result.getUserInfo().getSchoolName());

                		//更新当前用户
                		UserFactory.getUserManager().setCurrentUser(saveUser);
                		//登录成功，显示首页
                		if(loginListener != null){
                			// The current user is replaced before this call, so the main window
                			// sees the new account.
                			loginListener.onShowMainWindow();
                		}
                	}else{
                		Logger.w(TAG, "login error,result is null");
                		loginListener.onShowLoginError(-1, context.getResources().getString(R.string.common_data_error));
                	}
                }

                @Override
                public void onHttpRequestError(int errorCode) {
                	Logger.w(TAG, "onHttpRequestError errorCode:"+errorCode);
					loginListener.onShowLoginError(errorCode, context.getResources().getString(R.string.common_net_request_error));
                }

                @Override
                public void onResponseCodeError(int responseCode) {
                	Logger.w(TAG, "onResponseCodeError errorCode:"+responseCode);
                	loginListener.onShowLoginError(responseCode, context.getResources().getString(R.string.common_net_response_error));
                }

				@Override
				public void addHttpHeader(Map<String, String> headerFields) {
					// Identifies the device on each login request: the device id, the Wi-Fi MAC, a
					// HashProcessUtil hash of the id, the listener port, language, platform and
					// app name. scanLogin builds the same set.
					headerFields.put("X-Api-Version", "1.0.0");
					headerFields.put("Content-Type", "application/json");
					String deviceId = DeviceUtils.getDeviceId();
					headerFields.put("X-Device-Id", deviceId);
					headerFields.put("X-Device-Mac", WifiManagerFactory.getWifiManager(context).getMac());
					String hash =HashProcessUtil.getHashInfo(deviceId, "<device-hash-key>");
					headerFields.put("X-Device-Hash", hash);
					headerFields.put("X-Client-Agent", "Zalbera_PAD/1.0"); 
					String pad3ListenerPort = CommonUtils.getPortNum(WebAischoolApplication.getInstance());

					headerFields.put("X-Listener-Port", pad3ListenerPort);
					// Two timestamps are taken. X-Request-Time uses DateUtil's default string, and
					// X-Uid appends a 17-digit millisecond stamp to the device id. For example,
					// device id "D1" gives a 19-character uid.
					String requestTimeFormat= DateUtil.getSystemDateTimeString();
					String format="yyyyMMddHHmmssSSS";
					String dateFormat=DateUtil.getDateString(DateUtil.getSystemDateTime(),format);
					String uid=deviceId+dateFormat;
					headerFields.put("X-Uid",  uid);
					headerFields.put("X-Request-Platform",  AppConstants.PAD_PLANTFORM_NUMBER);
					headerFields.put("X-Request-Time",  requestTimeFormat);
					headerFields.put("X-Client-Language",  LanguageChangeFactory.getLanguageChangeManager().getLanguage());
					headerFields.put("X-Request-AppName",  AppConstants.COM_TIANWE_WEBAISCHOOL);
				}	

				@Override
				public void setRequestParam(RequestParamHolder requestParamHolder) {
				}
				
				@Override
				public void onResponseHeader(Map<String, String> headerFields) {
				}
				

				@Override
				public void onResponseDataError(String errorCode, String msg, LoginRsp data) {
					// Shows the server's result message with code -1. Any exception while reading
					// that message is printed, and in that case the listener gets no callback.
					Logger.w(TAG, "errorCode = " + errorCode + "   LoginRsp :"
							+ data.toString());
						try {
							loginListener.onShowLoginError(-1, ""+data.getServerResult().getResultMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
            });
        }
        else{//网络链接出现错误
        	// The network check failed, so the listener gets ErrorCode.netError and the
        	// login_net_error text.
        	loginListener.onShowLoginError(ErrorCode.netError.getValue(), context.getResources().getString(R.string.login_net_error));
        }
	}

	/**
	 * Returns at once and runs startLogin on a ThreadUtil worker. This keeps the checks and
	 * request work off the caller's thread, and all results come back through loginListener.
	 */
	@Override	
	public void inputLogin(final Context context,final String loginName,final  String pwd,final  String schoolId, final ILoginListener loginListener) {
		ThreadUtil.execute(new IRunnableExecuteWork() {
            @Override
            public void run() {
                startLogin(context, loginName, pwd, schoolId, loginListener);
            }
        });
	}
	
	/**
	 * The order matters: deleteCloudZoneDir clears preferences and moves old directories aside,
	 * initSdcardDir(true) then rebuilds the directory layout, and only after that is the singleton
	 * cache released. isUpdate starts as true, so if an exception is thrown before initSdcardDir
	 * returns, the method still reports true.
	 */
	@Override
	public boolean updateLocalCache(Context context) {
		boolean isUpdate = true;
		
		try {
			deleteCloudZoneDir();
			Logger.i(TAG, "login start delete Chinesedictation success.", false);
			//生成cache目录结构,sdcard目录结构生成
			isUpdate = FileInitEngine.initSdcardDir(true);
			
			//清理全局缓存
			SingletonFactory.releaseCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdate;
	}

	/**
	 * Preferences are cleared first, then the webaischool_bak directory is deleted if it exists.
	 * After that, each of normallog, warnlog, errorlog, config, database and databasebak gets its
	 * matching _bak target created and is renamed onto it. Each failure is only logged, and the
	 * remaining steps still run.
	 */
	@Override
	public void deleteCloudZoneDir(){
		SharedPreferencesManagerFactory.getSharedPreferencesManager().clearAll(); // 在重置的时候清空share
		
		File desTmpFile =new File(InternalStorageFileDirectory.webaischool_bak.getValue().toString());
		if((desTmpFile !=null)&&(desTmpFile.exists())){
			if(!FileUtil.deleteFile(desTmpFile)){
				Log.e(TAG, "删除隐藏目录失败!");
			}
		}
		
		File normallogFile = new File(InternalStorageFileDirectory.normallog.getValue().toString()) ;
		File normallogFile_bak = new File(InternalStorageFileDirectory.normallog_bak.getValue().toString()) ;
		// The _bak target is made before the rename. renameTo returns false rather than throwing,
		// so a failed move leaves the source directory where it was.
		FileUtil.makeDir(normallogFile_bak);
		boolean ok = normallogFile.renameTo(normallogFile_bak);
		if(!ok){
			Log.e(TAG, "normallog目录重定向失败");
		}
		
		File warnlogFile = new File(InternalStorageFileDirectory.warnlog.getValue().toString()) ;
		File warnlogFile_bak = new File(InternalStorageFileDirectory.warnlog_bak.getValue().toString()) ;
		FileUtil.makeDir(warnlogFile_bak);
		ok = warnlogFile.renameTo(warnlogFile_bak);
		if(!ok){
			Log.e(TAG, "warnlog目录重定向失败");
		}
		
		File errorlogFile = new File(InternalStorageFileDirectory.errorlog.getValue().toString()) ;
		File errorlogFile_bak = new File(InternalStorageFileDirectory.errorlog_bak.getValue().toString()) ;
		FileUtil.makeDir(errorlogFile_bak);
		ok = errorlogFile.renameTo(errorlogFile_bak);
		if(!ok){
			Log.e(TAG, "errorlog目录重定向失败");
		}
		
		File configFile = new File(InternalStorageFileDirectory.config.getValue().toString()) ;
		File configFile_bak = new File(InternalStorageFileDirectory.config_bak.getValue().toString()) ;
		FileUtil.makeDir(configFile_bak);
		ok = configFile.renameTo(configFile_bak);
		if(!ok){
			Log.e(TAG, "config目录重定向失败");
		}
		
		File databaseFile = new File(InternalStorageFileDirectory.database.getValue().toString()) ;
		File databaseFile_bak = new File(InternalStorageFileDirectory. database_bak.getValue().toString()) ;
		FileUtil.makeDir(databaseFile_bak);
		ok = databaseFile.renameTo(databaseFile_bak);
		if(!ok){
			Log.e(TAG, "database目录重定向失败");
		}
		
		File databasebakFile = new File(InternalStorageFileDirectory.databasebak.getValue().toString()) ;
		File databasebakFile_bak = new File(InternalStorageFileDirectory.databasebak_bak.getValue().toString()) ;
		FileUtil.makeDir(databasebakFile_bak);
		ok = databasebakFile.renameTo(databasebakFile_bak);
		if(!ok){
			Log.e(TAG, "databasebak目录重定向失败");
		}
	}


	/**
	 * 拉取学校列表信息
	 */
	@Override
	public void getSchoolName(GetSchoolNameListReq req, IGetSchoolListListener listener) {
		// Delegates to GetSchoolListRequest, which sends the request. The school list and any
		// error reach the caller only through the listener.
		new GetSchoolListRequest(req, listener).send();
	}
	
	
	/**
	 * 二维码扫描登陆
	 */
	@Override
	public void scanLogin(final Context context,String scanResult,final IscanLoginListener scanListener) {
		//加入注册日志组件
        try {
			// Same logger setup as startLogin. A failure is printed and scanning goes ahead.
			Logger.initLogger(propertieConfigInfo.logRoot.getDefaultValue(),Long.valueOf(propertieConfigInfo.logFileMaxSize.getDefaultValue()), LogLevel.Info);
		} catch (Exception e1) {
			e1.printStackTrace();
		}   
		// A null scan result ends the method silently: no request is sent and scanListener gets no
		// callback.
		if(scanResult != null){
			// Expects exactly five comma-separated fields headed by "info". For example,
			// "info,a,b,c,d" gives login name a, password b, school id c, and d is stored as the
			// platform address.
			String []info = scanResult.split(",");
			LoginReq loginReq = new LoginReq();
			if(info != null){
				if(info[0].equals("info") && info.length == 5){
					loginReq.setLoginName(info[1]);
					// Unlike startLogin, the password from the code is sent as it is, without
					// MD5Encrypt.
					loginReq.setPassword(info[2]);
					loginReq.setSchoolId(info[3]);
					//移动端二维码地址
					AiSchoolConfigurator appConfigurate = SingletonFactory.getInstance(AiSchoolConfigurator.class);
					// The fifth field is saved under the platformIP key in the APP_PROPERTIES file
					// of the systemconfig directory before the request is sent.
					appConfigurate.setValue(InternalStorageFileDirectory.systemconfig.getValue()+AppConstants.APP_PROPERTIES, propertieConfigInfo.platformIP.getKey(),info[4]); 
				}else{
					// Not a login code: nothing is sent.
					scanListener.onAuthenFailed(context.getResources().getString(R.string.scan_tip_text));
					return;
				}
			}
			//向服务端发送登录请求
			Logger.i("scan", "scan req" + loginReq, true);
			// No network check is done here, so connection problems surface only through
			// onHttpRequestError.
			AischoolHttpUtil.<LoginReq,LoginRsp>callInterface(loginReq, PAD_AUTO_AUTHEN, LoginRsp.class, new IJsonHttpCallable<LoginRsp>() {
                @Override
                public void onSuccess(LoginRsp result) {
                	Logger.i("scan", "scan start success", false);
                	if(result != null && result.getUserInfo() != null
                			&& !TextUtils.isEmpty(result.getUserInfo().getUserType())){
                		Logger.i(TAG, "gaby data = " + result.toString(), false);
                		User saveUser = new User();  
                		saveUser.setUserId(result.getUserInfo().getUserAccount());
                		saveUser.setDeviceId(DeviceUtils.getDeviceId());
                		if (!TextUtils.isEmpty(result.getUserInfo().getLoginName())){
                			saveUser.setLoginName(result.getUserInfo().getLoginName());
                		} else {
                			// Falls back to the login name read from the QR code when the server
                			// returns none.
                			saveUser.setLoginName(loginReq.getLoginName());
                		}
                		saveUser.setPassword(ThreeDESUtil.getDecodeString("<3des-key>", result.getUserInfo().getStaticPassword()));
                		saveUser.setUserName(result.getUserInfo().getUserName());
                		saveUser.setUserType(result.getUserInfo().getUserType());
                		saveUser.setSchoolId(result.getUserInfo().getSchoolId());
                		saveUser.setSchoolName(result.getUserInfo().getSchoolName());
                		// Only the scan path saves the portrait URL; startLogin leaves it unset.
                		saveUser.setPortraitUrl(result.getUserInfo().getPortraitUrl());
                		//更新当前用户
                		UserFactory.getUserManager().setCurrentUser(saveUser);
                		Logger.i("scan sava user " + result, "", true);
                		if(scanListener != null){
                			// A scan login shows user info rather than the main window that a
                			// typed login opens.
                			scanListener.onShowUserInfo();
                		}
                	
                	}else{
                		// Same acceptance rule as startLogin: a response with no user info or no
                		// user type is reported as a data error.
                		scanListener.onAuthenFailed(context.getResources().getString(R.string.common_data_error));
                	}
                }

                @Override
                public void onHttpRequestError(int errorCode) {
                	Logger.w(TAG, "onHttpRequestError errorCode:"+errorCode);
                	scanListener.onAuthenFailed(context.getResources().getString(R.string.common_net_request_error));
                }

                @Override
                public void onResponseCodeError(int responseCode) {
                	Logger.w(TAG, "onResponseCodeError errorCode:"+responseCode);
                	scanListener.onAuthenFailed(context.getResources().getString(R.string.common_net_response_error));
                }

				@Override
				public void addHttpHeader(Map<String, String> headerFields) {
					// The same header set as startLogin, built again at call time, so each request
					// gets fresh timestamps and a fresh X-Uid.
					headerFields.put("X-Api-Version", "1.0.0");
					headerFields.put("Content-Type", "application/json");
					String deviceId = DeviceUtils.getDeviceId();
					headerFields.put("X-Device-Id", deviceId);
					headerFields.put("X-Device-Mac", WifiManagerFactory.getWifiManager(context).getMac());
					String hash =HashProcessUtil.getHashInfo(deviceId, "<device-hash-key>");
					headerFields.put("X-Device-Hash", hash);
					headerFields.put("X-Client-Agent", "Zalbera_PAD/1.0"); 
					String pad3ListenerPort = CommonUtils.getPortNum(WebAischoolApplication.getInstance());

					headerFields.put("X-Listener-Port", pad3ListenerPort);
					String requestTimeFormat= DateUtil.getSystemDateTimeString();
					String format="yyyyMMddHHmmssSSS";
					String dateFormat=DateUtil.getDateString(DateUtil.getSystemDateTime(),format);
					String uid=deviceId+dateFormat;
					headerFields.put("X-Uid",  uid);
					headerFields.put("X-Request-Platform",  AppConstants.PAD_PLANTFORM_NUMBER);
					headerFields.put("X-Request-Time",  requestTimeFormat);
					headerFields.put("X-Client-Language",  LanguageChangeFactory.getLanguageChangeManager().getLanguage());
					headerFields.put("X-Request-AppName",  AppConstants.COM_TIANWE_WEBAISCHOOL);
				}	

				@Override
				public void setRequestParam(RequestParamHolder requestParamHolder) {
				}
				
				@Override
				public void onResponseHeader(Map<String, String> headerFields) {
				}
				

				@Override
				public void onResponseDataError(String errorCode, String msg, LoginRsp data) {
					Logger.i("scan", "scan start errorCode", false);
					// The listener is told before logging. The raw msg is shown, and errorCode
					// goes only to the log.
					scanListener.onAuthenFailed(""+msg);
					Logger.w(TAG, "errorCode = " + errorCode + "   LoginRsp :"
							+ data.toString());
				}
			});
			
		}
	}
	
}//类结束
