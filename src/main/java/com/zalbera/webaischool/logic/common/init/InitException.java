/*
 * Carries a numeric code with an optional message and cause up to ServiceException. FileInitEngine
 * throws it without declaring it, so it is an unchecked exception.
 */
package com.zalbera.webaischool.logic.common.init;

import com.zalbera.service.exception.ServiceException;

public class InitException extends ServiceException{
	
	private static final long serialVersionUID = 1L;

	public InitException() {
		super();
	}
	
	public InitException(int code,String msg,Throwable throwable){
		super(code,msg,throwable);
	}
	
	public InitException(int code,String msg) {
		super(code,msg);
	}
	
	public InitException(int code,Throwable throwable) {
		super(code,throwable);
	}
}
