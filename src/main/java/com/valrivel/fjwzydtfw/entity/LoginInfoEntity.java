/*
 * Plain holder for the logged-in user's name, display name and password-set type, filled by
 * AnalysisManager.getLoginInfo from stored JSON. No field is validated, and passwordSetType stays
 * 0 unless set.
 */
package com.valrivel.fjwzydtfw.entity;

/**
 * Description: 登录用户信息
 */
public class LoginInfoEntity {
    private String username;
    private String displayName;
    private int passwordSetType;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // 1：仍为初始密码
    public int getPasswordSetType() {
        return passwordSetType;
    }

    public void setPasswordSetType(int passwordSetType) {
        this.passwordSetType = passwordSetType;
    }
}
