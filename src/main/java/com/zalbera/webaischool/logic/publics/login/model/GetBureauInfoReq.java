/*
 * Request entity that carries one bureau name, set by the caller and read back through the getter
 * when the request is built.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

public class GetBureauInfoReq extends BaseEntity<GetBureauInfoReq> {
    private static final long serialVersionUID = 1L;
    private String bureauName;

    public String getBureauName() {
        return bureauName;
    }

    public void setBureauName(String bureauName) {
        this.bureauName = bureauName;
    }

}
