/*
 * Callback for the version check, adding onCheckEnd to the base UI listener typed to
 * CheckUpgradeInfoRsp.
 */
package com.zalbera.webaischool.logic.publics.update.interfaces;

import com.zalbera.webaischool.logic.common.interfaces.IBaseUIListener;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoRsp;

public interface IUpdateCheckListener extends IBaseUIListener<CheckUpgradeInfoRsp> {
    
    void onCheckEnd(boolean isNeedUpdate);
}
