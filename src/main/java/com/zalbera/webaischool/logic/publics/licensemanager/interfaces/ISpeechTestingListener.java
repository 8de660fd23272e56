package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

import com.zalbera.webaischool.logic.common.interfaces.IBaseUIListener;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechTestingRsp;

/**
 * 语音测评请求的监听
 */
public interface ISpeechTestingListener extends IBaseUIListener<SpeechTestingRsp> {
}
