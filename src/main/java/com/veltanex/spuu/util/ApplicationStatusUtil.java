/*
 * Android helpers that act on the package com.veltanex.spuu through system services. They start
 * its launcher activity, check whether any running task belongs to it, cancel the app's
 * notifications, and look for a running service by class name. Every method is static, takes a
 * Context only to reach the PackageManager or a system service, and keeps no state between calls.
 */
package com.veltanex.spuu.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class ApplicationStatusUtil {

	/** 
	* 开启欢迎界面.
	*/ 
	public static final void startSplash(Context mContext) {

		Intent i_getvalue = new Intent();  
		PackageManager manager = mContext.getPackageManager(); 
		
		// 每次setFlags都会覆盖之前的标志；此Intent并未被使用
		i_getvalue.setFlags(0x00800000);
		i_getvalue.setFlags(0x40000000);
		i_getvalue.setFlags(0x20000000);
		i_getvalue.setFlags(0x00008000);
		i_getvalue.setFlags(0x10000000);
		i_getvalue.setFlags(0x04000000);
		i_getvalue.setFlags(0x00200000);
		
		// The activity started is whichever one the PackageManager reports as the package's launch
		// entry, not one chosen by this code.
		mContext.startActivity(manager.getLaunchIntentForPackage("com.veltanex.spuu"));  
	}
	
	/**
	 * 判断app是否运行.
	 */
	public static boolean isAppRun( Context mContext ) {
		
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		// At most 100 tasks are examined. A task counts if either its top or its base activity
		// belongs to the package, so a task started by the app but now showing another app's
		// screen also counts.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
		
		for( ActivityManager.RunningTaskInfo temp : runningTaskInfos ) {
			if( temp.topActivity.getPackageName().equals("com.veltanex.spuu") 
					|| temp.baseActivity.getPackageName().equals("com.veltanex.spuu") ) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
	
	
	public static void clearNotification( Context context ) {
		
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// cancelAll removes every notification this app has posted, not just one ID.
		notifyMgr.cancelAll();
	}
	
	public static boolean isServiceRunning( Context context, String className ) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
		// Only the first 30 running services reported are checked, by exact fully qualified class
		// name.
		List<ActivityManager.RunningServiceInfo> service =  manager.getRunningServices(30);   
		
		if( service.size()<=0 ) {
			return false;
		}
		
		boolean isRunning = false;
		for (int i = 0; i < service.size(); i++) {  
			// Each checked service class name is logged at error level under the tag "spuu" before
			// it is compared.
			Log.e( "spuu", service.get(i).service.getClassName() );
			if (service.get(i).service.getClassName().equals( className )) {  
				isRunning = true;  
				break;
			}  		 
		}   
		return isRunning;  
	}

}
