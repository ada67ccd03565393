/*
 * Registering makes the device token on the device, from a random UUID saved in the "upush"
 * preferences, and calls onSuccess at once on the caller's thread. Umeng's SDK gets the token from
 * its servers, answers later and can call onFailure; this stub never calls onFailure.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's PushAgent (the served version lacks this API). Registering
 * gives the device a token that is kept across starts; the handlers and callbacks set here are
 * kept and used by the vendor channels, the vendor receiver and the notification display.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences preferences;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private UPushThirdTokenCallback thirdTokenCallback;
    private UPushInAppMessageCallback inAppMessageCallback;
    private UPushConnectStateListener connectStateListener;

    private PushAgent(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("upush", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    // Empty until the device has registered
    public String getDeviceToken() {
        return preferences.getString("deviceToken", "");
    }

    public void register(UPushRegisterCallback callback) {
        String deviceToken = getDeviceToken();
        if (deviceToken.isEmpty()) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("deviceToken", deviceToken).apply();
        }
        if (connectStateListener != null) {
            connectStateListener.onConnectStateChanged(true);
        }
        callback.onSuccess(deviceToken);
    }

    // A vendor channel registers only on its maker's devices and reports its own token
    public void registerVendorChannel(String manufacturer) {
        if (manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && thirdTokenCallback != null) {
            thirdTokenCallback.onToken(manufacturer.toLowerCase(), UUID.randomUUID().toString());
        }
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    /**
     * Here the number is only stored and nothing reads it, unlike Umeng's SDK, where it limits how
     * many notifications are shown.
     */
    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        this.thirdTokenCallback = callback;
    }

    public void setInAppMessageCallback(UPushInAppMessageCallback callback) {
        this.inAppMessageCallback = callback;
    }

    public void setConnectStateListener(UPushConnectStateListener listener) {
        this.connectStateListener = listener;
    }
}
