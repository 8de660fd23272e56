/*
 * Holds the connection details for an XMPP login: server address with port, account and password,
 * each a plain string set and read through its own accessors.
 */
package com.zalbera.webaischool.logic.publics.login.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * xmpp信息
 */
public class XmppInfo extends BaseEntity<XmppInfo>{

    /**
     * Fixed serial version, so serialized instances stay readable while the set of fields is
     * unchanged.
     */
    private static final long serialVersionUID = -5850681889296921208L;

    /**
     * xmpp服务地址，包含端口号，例如：im.example:5222
     */
    private String xmppServer;
    
    /**
     * xmpp帐号
     */
    private String xmppAccount;
    
    /**
     * xmpp密码
     */
    private String xmppPassword;
    
    public String getXmppServer() {
        return xmppServer;
    }
    
    public void setXmppServer(String xmppServer) {
        this.xmppServer = xmppServer;
    }    
    
    public String getXmppAccount() {
        return xmppAccount;
    }    
    public void setXmppAccount(String xmppAccount) {
        this.xmppAccount = xmppAccount;
    }
   
    public String getXmppPassword() {
        return xmppPassword;
    }    
    public void setXmppPassword(String xmppPassword) {
        this.xmppPassword = xmppPassword;
    }

}
