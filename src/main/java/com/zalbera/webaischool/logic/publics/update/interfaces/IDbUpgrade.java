/*
 * Contract for upgrading the local database from an old to a new version string, using the list of
 * changed actions.
 */
package com.zalbera.webaischool.logic.publics.update.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.update.vo.ChangedActionInfo;

import java.util.List;

public interface IDbUpgrade {
    
    void updateDb(Context context,String oldVersion,String newVersion,List<ChangedActionInfo> changedActionList);

}
