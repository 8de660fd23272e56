package com.zalbera.webaischool.logic.common.appprocess.interfaces;

import android.app.ActivityManager;

import java.util.List;

public interface IApplicationProcess {
	public ActivityManager getActivityManager();
	/**
	 * by processname get process id
	 */
	public int getPidByProcessName(String processName);
	
	/**
	 * maxValue caps how many running tasks are searched. processName is matched as a prefix of the
	 * top activity's package name.
	 */
	public boolean moveTaskToFront(int maxValue,String processName);
	
	/**
	 * Only the topmost task is checked, by package-name prefix.
	 */
	public boolean isRunningTasks(int max,String processName);
	
	/**
	 * kill every process whose name starts with the given process name
	 */
	public void killProcess(String processName);
	
	/**
	 * batch kill process by process name
	 */
	public void killProcessList(String[] processNameList);
	
	/**
	 * Matches by name prefix, so "com.app" also returns "com.app:remote".
	 */
	public List<Integer> getPidListByProcessName(String processName);
	
	public long getMemorySize();
	/**
	 * 每一个 Activity 调用，收集每个 Activity 对象，以便便于遍历
	 */
	public void addActivityObject(Object obj);
	
	public void removeActivityObject(Object obj);
	
	/**
	 * Returns the tracked list itself, so changes made by callers affect the tracking.
	 */
	public List<Object> getActivityObject();
	
	public void realExitProcess();
	
	public ActivityManager.RunningServiceInfo getRunningServiceInfo(String serviceName , int max);
	
	public void  finishLoaddingActivity();
}
