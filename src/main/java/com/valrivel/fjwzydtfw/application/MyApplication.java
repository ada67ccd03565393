/*
 * Keeps one process-wide Application instance and a private SharedPreferences file named
 * fjwzydtfw, with typed getters and setters over fixed keys. Both the static instance and the
 * preferences are assigned only in onCreate, so getInstance returns null until the Application has
 * been created. Stored strings default to empty text when absent. Booleans default to false,
 * except the first-permission flag, which defaults to true.
 */
package com.valrivel.fjwzydtfw.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 应用程序类，保存在应用的 SharedPreferences 中的全局数据，重启后仍然有效
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate. Other classes reach the stored data only through this static
     * reference.
     */
    private static MyApplication instance;

    private SharedPreferences preferences;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("fjwzydtfw", Context.MODE_PRIVATE);
    }

    /**
     * A missing key returns empty text, never null, and callers such as AnalysisManager treat that
     * as no data.
     */
    private String getValue(String key) {
        return preferences.getString(key, "");
    }

    private void setValue(String key, String value) {
        // apply writes to disk asynchronously, but the in-memory value changes immediately, so a
        // following get in this process returns it.
        preferences.edit().putString(key, value).apply();
    }

    // 隐私政策是否已同意
    public boolean getAgreeStatus() {
        return preferences.getBoolean("agreeStatus", false);
    }

    public void setAgreeStatus(boolean agreeStatus) {
        preferences.edit().putBoolean("agreeStatus", agreeStatus).apply();
    }

    // 设备是否已绑定
    public boolean getIsBind() {
        return preferences.getBoolean("isBind", false);
    }

    public void setIsBind(boolean isBind) {
        preferences.edit().putBoolean("isBind", isBind).apply();
    }

    // 是否首次进行权限引导
    public boolean isFirstSetPermission() {
        // Defaults to true, so the guidance counts as pending until false has been stored.
        return preferences.getBoolean("isFirstSetPermission", true);
    }

    public void setIsFirstSetPermission(boolean isFirstSetPermission) {
        preferences.edit().putBoolean("isFirstSetPermission", isFirstSetPermission).apply();
    }

    // 登录信息（JSON）
    public String getLoginInfo() {
        return getValue("loginInfo");
    }

    public void setLoginInfo(String loginInfo) {
        setValue("loginInfo", loginInfo);
    }

    // 登录日期 yyyy-MM-dd
    public String getLoginDate() {
        return getValue("loginDate");
    }

    public void setLoginDate(String loginDate) {
        setValue("loginDate", loginDate);
    }

    // 微信绑定信息（JSON）
    public String getWechatBindInfo() {
        return getValue("wechatBindInfo");
    }

    public void setWechatBindInfo(String wechatBindInfo) {
        setValue("wechatBindInfo", wechatBindInfo);
    }

    public String getAccessToken() {
        // ChangePwdActListener reads this and passes it to the change-password task.
        return getValue("accessToken");
    }

    public void setAccessToken(String accessToken) {
        setValue("accessToken", accessToken);
    }

    // 推送消息（JSON）
    public String getNotificationInfo() {
        return getValue("notificationInfo");
    }

    public void setNotificationInfo(String notificationInfo) {
        setValue("notificationInfo", notificationInfo);
    }

    // 版本信息（JSON）
    public String getVersionInfo() {
        return getValue("versionInfo");
    }

    public void setVersionInfo(String versionInfo) {
        setValue("versionInfo", versionInfo);
    }

    // 各类验证码信息（JSON：image、state）
    public String getVerificationCodeUser() {
        // Each captcha type has its own key, so a record stored for one screen does not overwrite
        // another's. AnalysisManager.getCodeInfo picks the key by type code.
        return getValue("verificationCodeUser");
    }

    public void setVerificationCodeUser(String verificationCode) {
        setValue("verificationCodeUser", verificationCode);
    }

    public String getVerificationCodeMsg() {
        return getValue("verificationCodeMsg");
    }

    public void setVerificationCodeMsg(String verificationCode) {
        setValue("verificationCodeMsg", verificationCode);
    }

    public String getVerificationCodeBind() {
        return getValue("verificationCodeBind");
    }

    public void setVerificationCodeBind(String verificationCode) {
        setValue("verificationCodeBind", verificationCode);
    }

    public String getVerificationCodeVerifyAccount() {
        return getValue("verificationCodeVerifyAccount");
    }

    public void setVerificationCodeVerifyAccount(String verificationCode) {
        setValue("verificationCodeVerifyAccount", verificationCode);
    }

    public String getVerificationCodeForgetPwd() {
        return getValue("verificationCodeForgetPwd");
    }

    public void setVerificationCodeForgetPwd(String verificationCode) {
        setValue("verificationCodeForgetPwd", verificationCode);
    }

    public String getVerificationCodeChangePwd() {
        return getValue("verificationCodeChangePwd");
    }

    public void setVerificationCodeChangePwd(String verificationCode) {
        setValue("verificationCodeChangePwd", verificationCode);
    }
}
