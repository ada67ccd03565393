/*
 * Holds fixed values and addresses resolved when the class initialises. The gateway base is read
 * once from the campus.gateway system property, and the OAuth addresses are built from it by
 * concatenation. A gateway G gives G/oauth, and a notification authorize address whose
 * redirect_uri is G/rhmhmobile/notification. Setting the property after the class has loaded does
 * not change any of these values.
 */
package com.valrivel.fjwzydtfw.application;

import com.valrivel.fjwzydtfw.business.enums.AddressEnum;

/**
 * Description: 常量类
 */
public class Constant {

    /**
     * 网关地址：默认为正式地址，系统属性 campus.gateway 可指向其它网关（如本机的测试服务）
     */
    public static final String IPAddress = System.getProperty("campus.gateway", AddressEnum.AddressOfficial.name);

    /**
     * 统一认证地址
     */
    public static final String OauthUrl = IPAddress + "/oauth";

    /**
     * 推送待办的统一认证地址，调用方追加 &state=
     */
    public static final String OauthUrlNotification = OauthUrl + "/authz/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=" + IPAddress + "/rhmhmobile/notification";

    /**
     * 微信开放平台 AppID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 当前安装包版本，与服务器版本号比较
     */
    public static final String APK_VERSION = "1.0";

    /**
     * 应用代码、客户端类型（1：Android）
     */
    public static final String REQUESTER = "fjwzydtfw";
    public static final String CLIENT_TYPE = "1";

    /**
     * 登录时记住我
     */
    public static final String RememberMe = "true";

    /**
     * 友盟
     */
    public static final String APP_KEY_UMENG = "YOUR_UMENG_APP_KEY";
    public static final String APP_SECRET_UMENG = "YOUR_UMENG_MESSAGE_SECRET";
    public static final String CHANNEL_UMENG = "Umeng";
}
