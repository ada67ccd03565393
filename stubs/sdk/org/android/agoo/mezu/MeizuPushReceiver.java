package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Umeng's Meizu channel receiver (not served): hands the message it receives
 * (payload in the umeng_message extra) to the push handlers kept by PushAgent; a clicked
 * notification (extra "clicked") goes to the click handler.
 */
public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(UmengNotifyClick.EXTRA_MESSAGE);
        if (payload == null) {
            return;
        }
        try {
            UMessage message = new UMessage(new JSONObject(payload));
            PushAgent pushAgent = PushAgent.getInstance(context);
            if (intent.getBooleanExtra("clicked", false)) {
                pushAgent.getNotificationClickHandler().handleMessage(context, message);
            } else {
                pushAgent.getMessageHandler().handleMessage(context, message);
            }
        } catch (JSONException e) {
            Log.e("MeizuPushReceiver", "bad payload", e);
        }
    }
}
