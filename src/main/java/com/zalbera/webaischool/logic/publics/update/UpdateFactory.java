/*
 * Hands callers the update manager through the IUpdateManager interface, obtained from
 * SingletonFactory as an UpdateManager.
 */
package com.zalbera.webaischool.logic.publics.update;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateManager;
import com.zalbera.webaischool.logic.publics.update.manager.UpdateManager;

public final class UpdateFactory {
    
    public static IUpdateManager getUpdateManager(){
        return SingletonFactory.getInstance(UpdateManager.class);
    }

}
