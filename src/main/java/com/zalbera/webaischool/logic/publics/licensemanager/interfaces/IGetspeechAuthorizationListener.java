package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

import com.zalbera.webaischool.logic.common.interfaces.IBaseUIListener;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechLicenceManagerRsp;

/**
 * 语音授权请求的监听
 */
public interface IGetspeechAuthorizationListener extends IBaseUIListener<SpeechLicenceManagerRsp> {
}
