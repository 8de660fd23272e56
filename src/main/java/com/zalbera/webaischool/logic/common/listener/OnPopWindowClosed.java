package com.zalbera.webaischool.logic.common.listener;

/**
 * @ClassName: OnPopWindowClosed
 * @Description: 提供PopupWindow关闭的自定义事件，供调用者使用 
 */
public abstract   class OnPopWindowClosed {
	/**
	 * PopupWindow关闭的自定义事件
	 */
	public abstract void popWindowClose();
}
