package com.umeng.message.api;

/**
 * Stand-in for the Umeng push SDK's connection state listener.
 */
public interface UPushConnectStateListener {
    void onConnectStateChanged(boolean connected);
}
