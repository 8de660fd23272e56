/*
 * Gives callers the IApplicationProcess implementation through SingletonFactory for
 * ApplicationProcessImpl, so callers depend only on the interface.
 */
package com.zalbera.webaischool.logic.common.appprocess;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.logic.common.appprocess.manager.ApplicationProcessImpl;

public class ApplicationProcessFactory {

	public static IApplicationProcess getIApplicationProcess(){
		return SingletonFactory.getInstance(ApplicationProcessImpl.class);
	}
}
