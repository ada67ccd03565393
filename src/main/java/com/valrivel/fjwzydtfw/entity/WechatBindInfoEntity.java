/*
 * Plain holder for four WeChat binding strings, each set separately with no validation. Getters
 * exist only for uuidOpen and bindWechat.
 */
package com.valrivel.fjwzydtfw.entity;

/**
 * Description: 微信绑定信息
 */
public class WechatBindInfoEntity {
    private String uuidOpen;
    private String bindWechat;
    private String ticket;
    private String token;

    public String getUuidOpen() {
        return uuidOpen;
    }

    public void setUuidOpen(String uuidOpen) {
        this.uuidOpen = uuidOpen;
    }

    public String getBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(String bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
