package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's notification click handler: a click is dispatched on the
 * message's after_open (go_app, go_activity, go_url, go_custom).
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage message) {
        if ("go_activity".equals(message.after_open)) {
            openActivity(context, message);
        } else if ("go_url".equals(message.after_open)) {
            openUrl(context, message);
        } else if ("go_custom".equals(message.after_open)) {
            dealWithCustomAction(context, message);
        } else {
            launchApp(context, message);
        }
        dismissNotification(context, message);
    }

    // Starts the app with the payload, which its launcher activity reads with UmengNotifyClick
    public void launchApp(Context context, UMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra(UmengNotifyClick.EXTRA_MESSAGE, message.getRaw().toString());
            start(context, intent);
        }
    }

    public void openActivity(Context context, UMessage message) {
        if (!TextUtils.isEmpty(message.activity)) {
            Intent intent = new Intent().setClassName(context, message.activity);
            intent.putExtra(UmengNotifyClick.EXTRA_MESSAGE, message.getRaw().toString());
            start(context, intent);
        }
    }

    public void openUrl(Context context, UMessage message) {
        if (!TextUtils.isEmpty(message.url)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(message.url)));
        }
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }

    public void dismissNotification(Context context, UMessage message) {
    }

    private void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
