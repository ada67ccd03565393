/*
 * Enumerates the purposes a verification code can be requested for: account login, SMS login,
 * WeChat bind-and-login, forgot-password account check, forgot-password and password change.
 */
package com.valrivel.fjwzydtfw.business.enums;

/**
 * @discripe: 枚举： 验证码类型
 */
public  enum VerficationCodeTypeEnum {
    /**登录用户名(1)*/    LoginUser(1,"LoginUser","账号登录的验证码"),
    /**登录短信(2)*/    LoginMsg(2,"LoginMsg","短信登录的验证码"),
    /**微信登录绑定(3)*/    LoginWechatAndBind(3,"LoginWechatAndBind","微信绑定并登录的验证码"),
    /**忘记密码验证账号(4)*/    VerifyAccount(4,"VerifyAccount","忘记密码账号验证的验证码"),
    /**忘记密码(5)*/    ForgetPwd(5,"ForgetPwd","忘记密码的验证码"),
    /**修改密码(6)*/    ChangePwd(6,"ChangePwd","修改密码的验证码"),

    ;

    /**
     * Held as an int, 1 through 6 in declaration order, unlike the string codes of the sibling
     * enums.
     */
    public int code;
    public String name;
    public String description;

    VerficationCodeTypeEnum(int code , String name , String describe) {
        this.code = code;
        this.name = name;
        this.description = describe;
    }
}
