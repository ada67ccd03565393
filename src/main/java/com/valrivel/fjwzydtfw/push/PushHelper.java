/*
 * Starts Umeng statistics and push. initUmengSDK calls preInit, then, only in the main process,
 * runs init on a new thread. init sets up the base SDK, configures the PushAgent through setting,
 * and registers. The phone makers' channels are registered only after Umeng registration succeeds.
 * The handlers set in setting keep the SDK's default behaviour and add logging. The click handler
 * also saves the raw payload in MyApplication when the payload contains "body".
 */
package com.valrivel.fjwzydtfw.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Description:推送服务帮助类
 */
public class PushHelper {

    public static final String TAG = "PushHelper";

    //初始化运营统计英盟
    public static void initUmengSDK(final Context context) {
        UMConfigure.setLogEnabled(false);
        // preInit runs in every process and on the calling thread; the full init below is limited
        // to the main process.
        UMConfigure.preInit(context, Constant.APP_KEY_UMENG,Constant.CHANNEL_UMENG);
        // 仅在主进程中于子线程完成初始化
        if (UMUtils.isMainProgress(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread, so initUmengSDK returns without waiting for
                    // init.
                    init(context);
                }
            }).start();
        }
    }

    /**
     * Must run after preInit. The base SDK is set up before PushAgent is used, and the handlers
     * are set before register.
     */
    public static void init(final Context context) {
        /*初始化组件化基础库
         *1.context上下文
         *2.appkey,在umeng后台申请的应用appkey
         *3.channel渠道名称
         *4.设备类型
         *5.message secret在umeng注册的应用message secret
         * */
        UMConfigure.init(context, Constant.APP_KEY_UMENG,Constant.CHANNEL_UMENG, UMConfigure.DEVICE_TYPE_PHONE, Constant.APP_SECRET_UMENG);

        UPushNotificationChannel.getDefaultMode(context);
        UPushNotificationChannel.getSilenceMode(context);

        /*必须先初始化组件化基础库， 再进行其他组件初始化操作*/
        PushAgent pushAgent = PushAgent.getInstance(context);

        // Sets the handlers before register, so they are in place once registration begins.
        setting(pushAgent);

        pushAgent.register(new UPushRegisterCallback() {
            // The phone makers' channels are registered only after a device token comes back; if
            // registration fails, they are not registered at all.
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken: " + deviceToken);
                //注册各厂商推送通道
                registerDevicePush(context);
            }
            @Override
            public void onFailure(String code, String desc) {
                // Failure is only logged; nothing here tries again.
                Log.e(TAG, "register failed! code:" + code + ",desc:" + desc);
            }
        });
    }

    public static void setting(PushAgent pushAgent) {

        // Fixed string, so it has to change if the package that holds the app's resources changes.
        pushAgent.setResourcePackageName("com.valrivel.fjwzydtfw");

        pushAgent.setDisplayNotificationNumber(0);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // Each override calls super first, so the SDK's default handling still happens and
                // the override only adds logging.
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:" + "\n" + uMessage.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                return super.getNotification(context, uMessage);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:" + "\n" + uMessage.getRaw().toString());
            }

        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.i(TAG, "click open activity:" + "\n" + msg.getRaw().toString());
                // The check looks for "body" anywhere in the raw message text, so it passes
                // whether the word appears as a key or inside a value.
                String push = msg.getRaw().toString();
                if (!TextUtils.isEmpty(push) && push.contains("body")){
                    // Kept on the application singleton; each later matching click replaces the
                    // value stored before.
                    MyApplication.getInstance().setNotificationInfo(push);
                }
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Log.i(TAG, "click launch app:" + "\n" + msg.getRaw().toString());
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                Log.i(TAG, "click open deeplink:" + "\n" + msg.getRaw().toString());
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Log.i(TAG, "click with custom action:" + "\n" + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i(TAG, "dismissNotification:" + "\n" + msg.getRaw().toString());
            }

        });
        pushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String type, String token) {
                // Tokens from the phone makers' channels arrive here after registerDevicePush;
                // they are only logged.
                Log.i(TAG, "push type:" + type + " token:" + token);
            }
        });
        pushAgent.setInAppMessageCallback(new UPushInAppMessageCallback() {
            @Override
            public void onShow(Context context, UMessage uMessage) {
                Log.i(TAG, "inapp message show:" + uMessage.getRaw().toString());
            }

            @Override
            public void onClick(Context context, UMessage uMessage) {
                Log.i(TAG, "inapp message click:" + uMessage.getRaw().toString());
            }

            @Override
            public void onDismiss(Context context, UMessage uMessage) {
                Log.i(TAG, "inapp message dismiss:" + uMessage.getRaw().toString());
            }
        });
        pushAgent.setConnectStateListener(new UPushConnectStateListener() {
            @Override
            public void onConnectStateChanged(boolean connectStatus) {
                Log.i(TAG, "connect state changed: " + connectStatus);
            }
        });

    }

    /*
    注册各厂商 Push Token
     */
    public static void registerDevicePush(Context context) {
        // Xiaomi, Meizu and OPPO take their pairs from PushConstants; Huawei gets the application
        // context, and Vivo and Honor take only the context.
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY); // 初始化小米辅助推送
        HuaWeiRegister.register(context.getApplicationContext()); // 初始化华为HMS辅助推送
        MeizuRegister.register(context, PushConstants.MEI_ZU_ID, PushConstants.MEI_ZU_KEY); //初始化魅族辅助推送
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET); //初始化OPPO辅助推送
        VivoRegister.register(context); //初始化VIVO辅助推送
        HonorRegister.register(context); //初始化荣耀辅助推送
    }
}
