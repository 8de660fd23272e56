/*
 * Android Handler that refers to its owner only through a weak reference, so pending or delayed
 * messages never keep the owner alive. Once the owner has been garbage collected, each incoming
 * message is dropped with a log line instead of being handled. While the owner lives, messages
 * reach handleMessage or the Callback in the usual way.
 */
package com.zalbera.webaischool.logic.common.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalbera.service.log.Logger;

import java.lang.ref.WeakReference;

/**
 * @Title:BaseHandler
 * @Description: 消息处理基类
 */
public class BaseHandler<T> extends Handler {

	private WeakReference<T> weekReference;

	private static final String TAG = BaseHandler.class.getSimpleName();

	public BaseHandler(T t) {
		super();
		this.weekReference = new WeakReference<T>(t);
	}

	public BaseHandler(Looper looper, T t) {
		super(looper);
		this.weekReference = new WeakReference<T>(t);
	}

	public BaseHandler(Handler.Callback callback, T t) {
		super(callback);
		this.weekReference = new WeakReference<T>(t);
	}

	public BaseHandler(Looper looper, Handler.Callback callback, T t) {
		super(looper, callback);
		this.weekReference = new WeakReference<T>(t);
	}

	@Override
	public final void dispatchMessage(Message msg) {
		T t = null;
		// 持有对象已被回收时不再分发消息
		if ((t = weekReference.get()) == null) {
			Logger.i(TAG, "t is null.", true);
			return;
		}
		// Reached only while the owner is still reachable; dispatchMessage is final, so subclasses
		// cannot skip this check.
		super.dispatchMessage(msg);
	}

}
