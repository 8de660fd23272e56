/*
 * Wraps the system ActivityManager to find processes, tasks and services by name, bring a task
 * forward, kill processes, report available memory, and keep a shared list of registered Activity
 * and Dialog objects. The pid and kill methods share getPidListByProcessName, and killProcessList
 * builds on killProcess. The tracked list is filled by addActivityObject and emptied by
 * removeActivityObject, and finishLoaddingActivity and realExitProcess walk it. The constructor
 * fetches the ActivityManager once from the application context held by ApplicationServiceInfo, so
 * that context must exist before the first instance is built.
 */
package com.zalbera.webaischool.logic.common.appprocess.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.command.CommandUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.ui.login.LoadingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the app's processes, tasks and tracked activities.
 */
public class ApplicationProcessImpl implements IApplicationProcess{
	
	private static final String TAG = ApplicationProcessImpl.class.getSimpleName();
	
	/**
	 * Field initializers run before this body even though they appear later in the source, so
	 * their null defaults do not overwrite the values set here.
	 */
	public ApplicationProcessImpl(){
		activityManager = (ActivityManager)SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		//在服务启动时候 把所有Activity 对象保存起来
		activityList = new CopyOnWriteArrayList<Object>();
	}
	
	private ActivityManager activityManager = null;
	
	/**
	 * A CopyOnWriteArrayList lets objects be added or removed while another loop walks the list
	 * without a ConcurrentModificationException.
	 */
	private List<Object> activityList = null;
	
	/**
	 * Number of services requested from getRunningServices when getRunningServiceInfo gets a max
	 * of zero or less.
	 */
	public final static int MAX_SERVICE_NUM = 10000;
	
	@Override
	public ActivityManager getActivityManager() {
		return activityManager;
	}
	
	
	/**
	 * Returns the pid of the first running process whose name equals processName exactly, or -1
	 * when none matches or the system returns a null or empty list.
	 */
	public int getPidByProcessName(String processName) {
		
		int pid = -1;
		
		List<RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
		
		if (runningAppProcessList != null && ! runningAppProcessList.isEmpty()) {
			
			for (RunningAppProcessInfo appProcessInfo : runningAppProcessList) {
				
				if (processName.equals(appProcessInfo.processName)) {
					pid = appProcessInfo.pid;
					break;
				}
			}
		}
		
		return pid;
	}

	@Override
	public List<Integer> getPidListByProcessName(String processName) {
		
		List<Integer> pidList = new ArrayList<Integer>();
		
		List<RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
		
		if (runningAppProcessList != null && ! runningAppProcessList.isEmpty()) {
			
			for (RunningAppProcessInfo appProcessInfo : runningAppProcessList) {
				
				// Prefix match: the name "app" also matches "app:push" and "apps", so one name can
				// yield several pids.
				if (appProcessInfo.processName.startsWith(processName)) {
					pidList.add(appProcessInfo.pid);
				}
			}
		}
		
		return pidList;
	}
	
	@Override
	public boolean isRunningTasks(int max,String processName){
		
		boolean flag = false;
		List<RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(max);
		if(runningTaskList != null && ! runningTaskList.isEmpty()){
			// Only the first entry is checked, which getRunningTasks lists as the most recent
			// task, so a matching task further down gives false.
			RunningTaskInfo taskInfo = runningTaskList.get(0);
			if(taskInfo.topActivity.getPackageName().startsWith(processName)){
				flag = true;
			}
		}
		
		return flag;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean moveTaskToFront(int maxValue,String processName) {
		
		boolean flag = false;
		
		List<RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(maxValue);
		
		if (runningTaskList != null && ! runningTaskList.isEmpty()) {
			
			for (RunningTaskInfo runningTaskInfo : runningTaskList) {
				
				// Only the first task whose top activity's package starts with processName is
				// moved forward, and 0 means no extra move flags.
				if (runningTaskInfo.topActivity.getPackageName().startsWith(processName)) {
					
					activityManager.moveTaskToFront(runningTaskInfo.id, 0);
				
					flag = true;
					
					Logger.i(TAG, "Move Task To Front : taskid = "+runningTaskInfo.id+" , processName = "+processName, false);
				
					break;
				}
			
			}
		}
		
		return flag;
	}
	

	@Override
	public void killProcess(String processName) {
		
		List<Integer> pidList = getPidListByProcessName(processName);
		
		if (pidList != null && ! pidList.isEmpty()) {
			
			for (Integer pid : pidList) {
				
				// Each pid found by the prefix match gets its own "kill -9" command string through
				// CommandUtil. Nothing is run when no process matches.
				CommandUtil.command("kill -9 "+pid.intValue());
				
				Logger.i(TAG, " kill -9  pid = "+pid.intValue()+" , processName = "+processName, false);
			}
		}
	}

	@Override
	public void killProcessList(String[] processNameList) {
		
		// A null or empty array does nothing, and each entry is treated as a prefix, as in
		// killProcess.
		if (processNameList != null && processNameList.length > 0) {
			for (String processName : processNameList) {
				
				killProcess(processName);
			}	
		}
	}

	
	@Override
	public long getMemorySize() {
		
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is the system-wide available memory in bytes, logged on every call.
		long memorySize = memoryInfo.availMem;
		Logger.i(TAG, " memory size : "+memorySize, false);
		
		return memorySize;
	}

	@Override
	public void addActivityObject(Object obj) {
		
		activityList.add(obj);
	}

	@Override
	public void removeActivityObject(Object obj) {
		
		activityList.remove(obj);
		
	}
	

	@Override
	public List<Object> getActivityObject() {
		// Returns the live tracked list, not a copy, so a caller's changes alter what the exit and
		// finish loops see.
		return activityList;
	}
	
	@Override
	public void realExitProcess() {
		
		if(activityList != null && !activityList.isEmpty()){
			// Walks from the newest entry to the oldest. Only unfinished activities are finished
			// and only showing dialogs are dismissed, and other object types are skipped.
			for (int i = activityList.size()-1; i>=0; i--) {
				try{
					Object obj = activityList.get(i);
					if(obj instanceof Activity){
						if(!((Activity)obj).isFinishing()) {
							((Activity)obj).finish();
						}
					}else if(obj instanceof Dialog){
						if(((Dialog)obj).isShowing()){
							((Dialog)obj).dismiss();
						}
					}
				}catch(Exception e){}
			}
		}
		// After the tracked objects are closed, the current process kills its own pid and then
		// calls System.exit(0).
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public RunningServiceInfo getRunningServiceInfo(String serviceName,
			int max) {
		
		RunningServiceInfo serviceinfo = null;
		int serviceNum = 0;
		// Example: a max of 0 or -3 requests 10000 services, while a max of 5 requests 5.
		if(max <= 0) {
			// using default
			serviceNum = MAX_SERVICE_NUM;
		} else {
			serviceNum = max;
		}
		
		List<RunningServiceInfo> list = activityManager.getRunningServices(serviceNum);
		for (RunningServiceInfo runningServiceInfo : list) {
			// The short class name can start with a dot when the service class lies in its
			// component's package, so serviceName must use the same form. Every name checked is
			// logged.
			String itemSeriviceName = runningServiceInfo.service.getShortClassName();
			Logger.i(TAG, "itemSeriviceName = "+itemSeriviceName, true);
			if(itemSeriviceName.equals(serviceName)) {
				serviceinfo = runningServiceInfo;
				break;
			} 
		}
		
		// Null when no running service's short class name equals serviceName.
		return serviceinfo;
	}

	@Override
	public void finishLoaddingActivity() {
		
		if (activityList != null && ! activityList.isEmpty()) {
			
			for (int i = activityList.size()-1; i>=0;--i) {
			
				try {
					// Only LoadingActivity instances that are not already finishing are finished.
					// Failures are printed and the loop continues.
					Object obj = activityList.get(i);
					
					if (obj instanceof Activity) {
					
						if (obj instanceof LoadingActivity) {
							
							if (! ((Activity)obj).isFinishing()) {
								
								((Activity)obj).finish();
								
							}
						}
					}
					
				}catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
			
		}
		
	}

}
