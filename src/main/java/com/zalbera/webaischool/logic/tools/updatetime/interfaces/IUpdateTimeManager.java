package com.zalbera.webaischool.logic.tools.updatetime.interfaces;

import android.content.Context;

/**
 * 更新时间接口(其中包含更新ui界面的时间)
 * 
 * 
 */
public interface IUpdateTimeManager {
	/**
	 * 获取平台时间
	 */
	public void getPlantFormTime(Context context,IGetSystemTimeListener listener);
	
	/**
	 * 保存时间差
	 * @param currentTime
	 */
	public void setTimeInterval(String currentTime);

	/**
	 * 更新系统时间
	 * 
	 * @param currentTime
	 */
	public void setSystemTime(String currentTime);
}
