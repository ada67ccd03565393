/*
 * Holds the app IDs and keys for each phone maker's push channel and for the Umeng push service.
 * PushHelper.registerDevicePush reads the Xiaomi, Meizu and OPPO pairs. The Umeng key and message
 * secret here point to values defined in Constant.
 */
package com.valrivel.fjwzydtfw.push;

import com.valrivel.fjwzydtfw.application.Constant;

/**
 * Description:推送服务相关常量类
 */
public class PushConstants {

    /**
     * 小米PUSH
     */
    public static final String MI_ID = "YOUR_MI_APP_ID";
    public static final String MI_KEY = "YOUR_MI_APP_KEY";

    /**
     * 华为PUSH
     */
    public static final String HUAWEI_ID = "YOUR_HUAWEI_APP_ID";
    public static final String HUAWEI_SECRET = "YOUR_HUAWEI_APP_SECRET";

    /**
     * 魅族PUSH
     */
    public static final String MEI_ZU_ID = "YOUR_MEIZU_APP_ID";
    public static final String MEI_ZU_KEY = "YOUR_MEIZU_APP_KEY";

    /**
     * OPPOPUSH
     */
    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * U-M
     */
    public static final String APP_KEY = Constant.APP_KEY_UMENG;
    /**
     * Both names give the same value as Constant; PushHelper reads the Constant fields directly.
     */
    public static final String MESSAGE_SECRET = Constant.APP_SECRET_UMENG;
    public static final String APP_MASTER_SECRET = "YOUR_UMENG_MASTER_SECRET";
    public static final String CHANNEL = "Umeng"; //友盟PUSH营销渠道
}
