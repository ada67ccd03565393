package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's UmengNotifyClick: reads the payload that a clicked vendor
 * notification put into the launching intent and hands it to onMessage.
 */
public abstract class UmengNotifyClick {

    public static final String EXTRA_MESSAGE = "umeng_message";

    public void onCreate(Activity activity, Intent intent) {
        handle(intent);
    }

    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        String payload = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        if (payload == null) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(payload)));
        } catch (JSONException e) {
            Log.e("UmengNotifyClick", "bad payload", e);
        }
    }

    public abstract void onMessage(UMessage message);
}
