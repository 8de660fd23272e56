/*
 * Callback interface through which a chosen school, passed as a BureauInfo, is reported.
 */
package com.zalbera.webaischool.ui.login;

import com.zalbera.webaischool.logic.publics.login.model.BureauInfo;

public interface ISelectSchoolNameListener {

	public void onSelectName(BureauInfo schoolVo);
}
