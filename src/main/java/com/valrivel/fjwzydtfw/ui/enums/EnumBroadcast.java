/*
 * Defines a fixed set of constants, each with a code string, a name string that matches the
 * constant's identifier, and a Chinese description. Codes run from "1" to "24" in declaration
 * order, with no gaps or repeats.
 */
package com.valrivel.fjwzydtfw.ui.enums;

public enum EnumBroadcast {

    ActionGetVersionInfoSucceed("1", "ActionGetVersionInfoSucceed", "获取版本信息成功"),
    ActionUpgrade("2", "ActionUpgrade", "版本升级"),
    ActionGetVerificationCodeSucceed("3", "ActionGetVerificationCodeSucceed", "获取验证码信息成功"),
    ActionLoginUserSucceed("4", "ActionLoginUserSucceed", "账号登录成功"),
    ActionLoginUserFailed("5", "ActionLoginUserFailed", "账号登录失败"),
    ActionLoginMsgSucceed("6", "ActionLoginMsgSucceed", "短信登录成功"),
    ActionLoginMsgFailed("7", "ActionLoginMsgFailed", "短信登录失败"),
    ActionSendMsgCodeSucceed("8", "ActionSendMsgCodeSucceed", "发送短信验证码成功"),
    ActionGetWechatBindInfoSucceed("9", "ActionGetWechatBindInfoSucceed", "获取微信绑定信息成功"),
    ActionLoginWechatAndBindSucceed("10", "ActionLoginWechatAndBindSucceed", "微信绑定并登录成功"),
    /**
     * This has the same description as ActionLoginWechatAndBindSucceed, so compare by constant or
     * code instead.
     */
    ActionLoginWechatSucceed("11", "ActionLoginWechatSucceed", "微信绑定并登录成功"),
    ActionVerifyAccountSucceed("12", "ActionVerifyAccountSucceed", "验证账号是否有效成功"),
    ActionVerifyAccountFailed("13", "ActionVerifyAccountFailed", "验证账号是否有效失败"),
    ActionValidIdCardNoSucceed("14", "ActionValidIdCardNoSucceed", "验证账号身份证信息是否有效成功"),
    ActionValidMobileSucceed("15", "ActionValidMobileSucceed", "验证账号手机号是否有效成功"),
    ActionValidMobileSendMsgCodeSucceed("16", "ActionValidMobileSendMsgCodeSucceed", "发送短信验证码成功（验证账号手机号）"),
    ActionForgetPwdChangePwdSucceed("17", "ActionForgetPwdChangePwdSucceed", "修改密码成功"),
    /**
     * This has the same description as ActionForgetPwdChangePwdSucceed, so compare by constant or
     * code instead.
     */
    ActionChangePwdSucceed("18", "ActionChangePwdSucceed", "修改密码成功"),
    ActionChangePwdFailed("19", "ActionChangePwdFailed", "修改密码失败"),
    ActionBindDeviceSucceed("20", "ActionBindDeviceSucceed", "提交用户移动设备绑定成功"),
    ActionBindDeviceRemoveSucceed("21", "ActionBindDeviceRemoveSucceed", "提交用户移动设备移除绑定成功"),
    ActionBindDeviceRemoveFailed("22", "ActionBindDeviceRemoveFailed", "提交用户移动设备移除绑定失败"),
    ActionSendLocationSucceed("23", "ActionSendLocationSucceed", "提交定位信息成功"),
    ActionSetPermission("24", "ActionSetPermission", "设置权限");

    /**
     * These fields are public and not final, so callers read them directly and can reassign them.
     * The name field holds the same text that Enum.name() returns.
     */
    public String code;
    public String name;
    public String description;

    EnumBroadcast(String code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }
}
