package org.android.agoo.xiaomi;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's XIAOMI push channel (not served): registers the channel on XIAOMI devices.
 */
public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
        PushAgent.getInstance(context).registerVendorChannel("XIAOMI");
    }
}
