/*
 * Syncs the device clock with the server's time. getPlantFormTime starts a GetSystemTimeRequest,
 * whose success handler calls setSystemTime. That method changes the system clock only when it
 * differs from the server by five seconds or more. It then stores the server-minus-local offset in
 * shared preferences through setTimeInterval. DateUtil parses the time strings.
 */
package com.zalbera.webaischool.logic.tools.updatetime.manager;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.webaischool.logic.tools.updatetime.UpdateTimeFactory;
import com.zalbera.webaischool.logic.tools.updatetime.interfaces.IGetSystemTimeListener;
import com.zalbera.webaischool.logic.tools.updatetime.interfaces.IUpdateTimeManager;
import com.zalbera.webaischool.logic.tools.updatetime.request.GetSystemTimeRequest;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesKeyInfo;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManager;

import java.util.Date;

/**
 * 更新时间接口实现类
 * 
 * 
 */
public class UpdateTimeManager implements IUpdateTimeManager {
	
	private static final String TAG = UpdateTimeManager.class.getSimpleName();

	@Override
	public void getPlantFormTime(Context context,IGetSystemTimeListener listener) {
		GetSystemTimeRequest getSystemTimeRequest = new GetSystemTimeRequest(context,listener);
		getSystemTimeRequest.send();
	}

	@Override
	public void setTimeInterval(String currentTime) {
		// A null or blank time leaves the offset stored earlier unchanged.
		if (currentTime==null || "".equals(currentTime.trim())) {
			return;
		}
		// 服务器当前时间
		Date currentServerTime = DateUtil.getSimpleDateByParse(currentTime);
		// 计算时间差
		long timeInterval = currentServerTime.getTime()-System.currentTimeMillis();
		SharedPreferencesManager sharedPreferencesManager = SingletonFactory.getInstance(SharedPreferencesManager.class);
		// The offset is stored in milliseconds as a decimal string; for example, a server time of
		// 10:00:05 against a local 10:00:02 stores "3000".
		sharedPreferencesManager.setValue(SharedPreferencesKeyInfo.timeInterval, String.valueOf(timeInterval));
	}

	@Override
	public void setSystemTime(String currentTime) {
		Logger.i(TAG, "时间更新成功:" + currentTime, false);
		// A null time is only logged and changes nothing.
		if (currentTime!=null) {
			long temp_intervel = 5 * 1000;//设置时间偏差值
			//判断本地时间和服务器时间的偏差情况
			long intervel = DateUtil.getSimpleDateByParse(currentTime).getTime() - DateUtil.getDate().getTime();
			// Example: a server time of 10:00:08 against a local 10:00:00 gives 8000 ms, which
			// reaches the 5000 ms limit, so the clock is set; a 3000 ms gap is left alone and the
			// stored offset is not refreshed. The offset is saved after the clock is set, so it
			// measures whatever gap remains after that change.
			if (Math.abs(intervel) >= temp_intervel) {
				//修改系统时间
				DateUtil.setSystemDateTime(DateUtil.getSimpleDateByParse(currentTime));
				//设置时间间隔
				UpdateTimeFactory.getUpdateTimeManager().setTimeInterval(currentTime);
			}
		}
	}

}
