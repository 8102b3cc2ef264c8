/*
 * Process-wide singleton. init stores the context and installs this object as the default uncaught
 * exception handler, remembering the handler it replaced. Each uncaught exception is logged and
 * then passed on to that earlier handler.
 */
package com.veltanex.spuu.common;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理：把崩溃写进日志，再交给原来的处理器（系统的处理器会结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// 重复 init 时不要把自己当成"原来的处理器"
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Repeated init keeps the first captured handler rather than storing itself, which would
		// make it call itself forever.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " ("
				+ (mContext != null ? mContext.getPackageName() : "") + ")", ex);
		// With no earlier handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
