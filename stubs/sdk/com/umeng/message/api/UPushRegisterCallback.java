package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's register callback.
 */
public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
