/*
 * Returns the shared Configurator from the service library's config package via SingletonFactory,
 * not the Configurator class declared next to this one.
 */
package com.zalbera.webaischool.services.config;

import com.zalbera.service.base.SingletonFactory;

/**
 * 
 * @ClassName: ConfiguratorFactory
 * @Description: 类配置信息服务类service工厂
 */
public class ConfiguratorFactory {

	/**
	 * 根据服务类class获取service类的对象
	 */
	public static com.zalbera.service.config.Configurator getConfigurator() {
		return SingletonFactory.getInstance(com.zalbera.service.config.Configurator.class);
	}

}
