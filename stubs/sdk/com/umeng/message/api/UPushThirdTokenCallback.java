package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's vendor channel token callback.
 */
public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
