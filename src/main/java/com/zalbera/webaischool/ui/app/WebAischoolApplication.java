/*
 * Sets up process-wide state when the application starts, and clears cached singletons when it
 * ends. onCreate stores the instance and gives the application context to the shared service info
 * object. It then installs the default uncaught-exception handler and, only if the SD card check
 * passes, prepares storage directories, copies the config file and creates the config singleton.
 * getInstance returns the instance stored in onCreate, and returns null before onCreate has run.
 */
package com.zalbera.webaischool.ui.app;

import android.app.ActivityManager;
import android.app.Application;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.sdcardspace.StorageServiceFactory;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.init.FileInitEngine;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.services.exception.ExceptionHandler;

public class WebAischoolApplication extends Application {
  //标签
  private static final String TAG = WebAischoolApplication.class.getSimpleName();

  //全局实例
  private static WebAischoolApplication instance;

  /**
   * Finds this process's name by matching the current pid against the running processes the
   * activity manager reports; returns null when no entry matches.
   */
  private String getCurProcessName() {
    int pid = android.os.Process.myPid();

    ActivityManager mActivityManager = ApplicationProcessFactory.getIApplicationProcess().getActivityManager();
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
      if (appProcess.pid == pid) {
        return appProcess.processName;
      }
    }
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Application#onCreate()
   */
  @Override
  public void onCreate() {
    // 全局单例只能被创建一次
    if (instance != null) {
      // A second onCreate in the same process throws here instead of replacing the stored
      // instance.
      throw new IllegalStateException("Not a singleton");
    }

    // 初始化全局对象
    instance = this;
    getCurProcessName();
    // 应用程序的信息
    ApplicationServiceInfo applicationInfo = SingletonFactory.getInstance(ApplicationServiceInfo.class);
    applicationInfo.setApplicationContext(getApplicationContext());

    // 初始化错误信息处理器
    Thread.setDefaultUncaughtExceptionHandler(SingletonFactory.getInstance(ExceptionHandler.class));
    // 初始化文件引擎
    if (SDCardUtils.checkSDCardOK()) {
      // Directory setup runs first with true; the second call, with false, happens only when the
      // storage service reports a total size other than -1.
      FileInitEngine.initSdcardDir(true);
      // 外部存储空间可用时再初始化一次
      if (StorageServiceFactory.getStorageService().getExternalTotalSpaceSize() != -1) {
        FileInitEngine.initSdcardDir(false);
      }

      // 拷贝配置文件到SD卡
      FileInitEngine.copyConfigFile(getApplicationContext());

      // 创建应用程序配置的单例
      SingletonFactory.getInstance(AppConfigUtil.class);

    }

    Logger.i(TAG, "CloudZoneApplication object create.", true);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Application#onTerminate()
   */
  @Override
  public void onTerminate() {
    Logger.d(TAG, "CloudZoneApplication is terminate", true);
    // Drops the factory's cached singletons, including those obtained in onCreate.
    SingletonFactory.releaseCache();
  }

  /**
   * 用于获取自定义的application实例
   *
   * @return WebAischoolApplication实例
   */
  public static WebAischoolApplication getInstance() {
    return instance;
  }

}
