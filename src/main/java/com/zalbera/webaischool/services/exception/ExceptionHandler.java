/*
 * Catches uncaught exceptions for the app, logs them, and mails a report. The mail subject is the
 * app version joined to the exception message. The body carries the current user's login name and
 * id, the version, the configured platform IP and the full stack trace. After mailing, a
 * ServiceException thrown directly or as the direct cause is passed to every registered listener;
 * one whose code maps to databaeseIsCloseCode stops here. Every other exception goes on to the
 * handler that was the default when this object was built.
 */
package com.zalbera.webaischool.services.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.mail.manager.MailSendManagerImpl;
import com.zalbera.service.utils.common.io.output.ByteArrayOutputStream;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 描述: 应用异常捕捉处理器.<br>
 * 
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = ExceptionHandler.class.getSimpleName();

    /**
     * Synchronized so adds and removes from other threads are safe, but iterating still needs a
     * lock on the list itself, as uncaughtException takes.
     */
    private List<ExceptionListener> exceptionListeners = Collections.synchronizedList(new ArrayList<ExceptionListener>());

    /**
     * Captured once at construction, so it is whatever default handler existed then; exceptions
     * not swallowed below are forwarded to it.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    private Context context;

    public ExceptionHandler() {
        // Read from the application service singleton, so that singleton must be ready before this
        // handler is constructed.
        this.context = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, ex.getLocalizedMessage(), ex);
        
        String versionName = getVersionName(context);

        // With version "1.2" and message "timeout" the subject is "1.2_timeout"; if the version
        // lookup failed it starts with "null_".
        String titleName = versionName + "_" + ex.getLocalizedMessage();
        ByteArrayOutputStream errorOs = new ByteArrayOutputStream();
        ex.printStackTrace(new PrintStream(errorOs));

        MailSendManagerImpl mailSendManagerImpl = SingletonFactory.getInstance(MailSendManagerImpl.class);
        
        StringBuilder builder = new StringBuilder();
        
        User user = UserFactory.getUserManager().getCurrentUser();
        
        builder.append("loginName = " + user.getLoginName()).append("\n");
        builder.append("userId = " + user.getUserId()).append("\n");
        builder.append("VersionName = " + versionName).append("\n");
        
        String platformIp = SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.platformIP);
        builder.append("platformIp = " + platformIp).append("\n");
        
        builder.append(errorOs.toString());
        
        // The mail goes out for every uncaught exception, before listeners run or the exception is
        // forwarded.
        mailSendManagerImpl.sendToMail(context, titleName, builder.toString());

        // Only the exception and its immediate cause are checked; a ServiceException nested deeper
        // is treated like any other exception.
        if ((ex instanceof ServiceException) || (ex.getCause() instanceof ServiceException)) {
            ServiceException exception;
            if (ex instanceof ServiceException) {
                exception = (ServiceException) ex;
            } else {
                exception = (ServiceException) ex.getCause();
            }

            synchronized (exceptionListeners) {
                for (ExceptionListener exceptionListener : exceptionListeners) {
                    if (exceptionListener != null) {
                        // Listeners get the original throwable, which may be a wrapper around the
                        // ServiceException.
                        exceptionListener.handleException(ex);

                    }
                }
            }

            switch (ServiceExceptionCode.getExceptionCode(exception.getErrorCode())) {
                // This code is only logged, and the exception is not forwarded to the previous
                // handler.
                case databaeseIsCloseCode:
                    Logger.i(TAG, "handler dao exception.", true);
                    break;
                default:
                    uncaughtExceptionHandler.uncaughtException(thread, ex);
                    break;
            }
        } else {
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns the versionName of the context's own package, or null when the lookup throws
     * NameNotFoundException.
     */
    public String getVersionName(Context context) {
        String appVersionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * @Title: addExceptionListener
     * @Description: 添加异常处理监听器
     */
    public synchronized void addExceptionListener(ExceptionListener exceptionListener) {
        // The list starts non-null and is only ever reassigned here.
        if (exceptionListeners == null) {
            exceptionListeners = Collections.synchronizedList(new ArrayList<ExceptionListener>());
        }
        // Duplicates are kept, so a listener added twice is called twice; null entries are stored
        // but skipped when notifying.
        exceptionListeners.add(exceptionListener);
    }

    /**
     * @Title: removeExceptionListener
     * @Description: 移除异常处理监听器
     */
    public synchronized void removeExceptionListener(ExceptionListener exceptionListener) {
        if (exceptionListeners != null) {
            // Removes only the first matching entry.
            exceptionListeners.remove(exceptionListener);
        }
    }

}
